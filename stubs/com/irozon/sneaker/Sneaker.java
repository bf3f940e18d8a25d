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

import com.irozon.sneaker.interfaces.OnSneakerClickListener;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;

public class Sneaker {

    public final Activity activity;
    public String title, message;
    public int titleColor, messageColor, duration, height, cornerRadius, margin;
    public boolean autoHide;
    public Typeface typeface;
    public OnSneakerClickListener clickListener;
    public OnSneakerDismissListener dismissListener;
    public View view;

    public Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    /**
     * The title, with a colour resource.
     */
    public Sneaker setTitle(String title, int color) {
        this.title = title;
        titleColor = color;
        return this;
    }

    /**
     * The message, with a colour resource.
     */
    public Sneaker setMessage(String message, int color) {
        this.message = message;
        messageColor = color;
        return this;
    }

    /**
     * In ms.
     */
    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Sneaker autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    /**
     * In px or a layout constant.
     */
    public Sneaker setHeight(int height) {
        this.height = height;
        return this;
    }

    public Sneaker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public Sneaker setOnSneakerClickListener(OnSneakerClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Sneaker setOnSneakerDismissListener(OnSneakerDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * The corner radius, with the margin around the bar.
     */
    public Sneaker setCornerRadius(int radius, int margin) {
        cornerRadius = radius;
        this.margin = margin;
        return this;
    }

    /**
     * Shows the bar on a background colour resource; with autoHide it hides after the duration.
     */
    public void sneak(int backgroundColor) {
        // Builds the bar and adds it at once, with none of the slide-in animation Sneaker plays,
        // and hide() removes it at once too.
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
