// Stand-in for Sneaker: a bar with a title and a message shown over the top of the activity's content.
package com.irozon.sneaker;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.i.a.e.a_2;
import b.i.a.e.b_2;

public class Sneaker {

    public static final Companion z = new Companion();

    public final Activity activity;
    public String title, message;
    public int titleColor, messageColor, duration, height, cornerRadius, margin;
    public boolean autoHide;
    public Typeface typeface;
    public a_2 clickListener;
    public b_2 dismissListener;
    public View view;

    public Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static class Companion {

        /**
         * with.
         */
        public Sneaker a(Activity activity) {
            return new Sneaker(activity);
        }
    }

    /**
     * setTitle, with a colour resource.
     */
    public Sneaker b(String title, int color) {
        this.title = title;
        titleColor = color;
        return this;
    }

    /**
     * setMessage, with a colour resource.
     */
    public Sneaker a(String message, int color) {
        this.message = message;
        messageColor = color;
        return this;
    }

    /**
     * setDuration, in ms.
     */
    public Sneaker a(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * autoHide.
     */
    public Sneaker a(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    /**
     * setHeight, in px or a layout constant.
     */
    public Sneaker b(int height) {
        this.height = height;
        return this;
    }

    /**
     * setTypeface.
     */
    public Sneaker a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /**
     * setOnSneakerClickListener.
     */
    public Sneaker a(a_2 listener) {
        clickListener = listener;
        return this;
    }

    /**
     * setOnSneakerDismissListener.
     */
    public Sneaker a(b_2 listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * setCornerRadius, with the margin around the bar.
     */
    public Sneaker a(int radius, int margin) {
        cornerRadius = radius;
        this.margin = margin;
        return this;
    }

    /**
     * sneak: shows the bar on a background colour resource; with autoHide it hides after the
     * duration.
     */
    public void c(int backgroundColor) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(margin, margin, margin, margin);
        GradientDrawable background = new GradientDrawable();
        background.setColor(activity.getColor(backgroundColor));
        background.setCornerRadius(cornerRadius);
        bar.setBackground(background);
        bar.addView(text(title, titleColor));
        bar.addView(text(message, messageColor));
        bar.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onSneakerClick(v);
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, params);
        view = bar;
        if (autoHide) new Handler(Looper.getMainLooper()).postDelayed(this::hide, duration);
    }

    public TextView text(String text, int color) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(activity.getColor(color));
        textView.setTypeface(typeface);
        return textView;
    }

    /**
     * Takes the bar away and tells the dismiss listener.
     */
    public void hide() {
        ((ViewGroup) view.getParent()).removeView(view);
        if (dismissListener != null) dismissListener.onDismiss();
    }
}
