/*
 * Runs the onboarding pager: a ViewPager filled by InstructionPagerAdapter with a linked step
 * indicator, plus skip and next buttons. Next advances one page, and once the pager reaches index
 * 5 the following press ends onboarding; skip and back end it at once. Ending onboarding stores
 * the instructions-shown flag and replaces this screen with MainActivity.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.activities.callbacks.BaseMusicActivity;
import app.ui.adapters.InstructionPagerAdapter;

import com.badoualy.stepperindicator.StepperIndicator;
import com.dalterix.pytch.R;

public class InstructionsActivity extends BaseMusicActivity implements View.OnTouchListener, View.OnClickListener {
    public SharedPreferences preferences;

    public ViewPager pager;
    public View skipButton;
    public View nextButton;
    public StepperIndicator pagerIndicator;

    /**
     * Becomes true when the pager shows page index 5, the sixth page.
     */
    public boolean onLastPage = false;

    /**
     * Makes a bitmap background tile in both directions. mutate() comes first so the change does
     * not spread to other drawables sharing the same bitmap state; any other background type is
     * left unchanged.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null && bg instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) bg;
            bmp.mutate();

            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public final void finishOnboarding(){
        // The flag is saved before MainActivity starts, so the next screen already sees onboarding
        // as done.
        preferences.edit().putBoolean(getString(R.string.prefs_instructions_shown), true).apply();
        startActivity(new Intent(InstructionsActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.skip:
                finishOnboarding();
                break;

            case R.id.next:
                if (onLastPage) finishOnboarding();

                pager.setCurrentItem(pager.getCurrentItem()+1);
                // From index 4, next moves to 5 and sets onLastPage, and the press after that
                // finishes onboarding.
                onLastPage = pager.getCurrentItem() == 5;

                // The shown flag is written on every next press, so leaving after a single page
                // still counts the instructions as shown.
                preferences.edit().putBoolean(getString(R.string.prefs_instructions_shown), true).apply();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finishOnboarding();
        SessionCleaner.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        preferences = getSharedPreferences(getString(R.string.prefs_name), 0);

        pager = findViewById(R.id.instructions_pager);
        skipButton = findViewById(R.id.skip);
        nextButton = findViewById(R.id.next);
        pagerIndicator = findViewById(R.id.pager_indicator);

        pager.setAdapter(new InstructionPagerAdapter(this));
        pagerIndicator.setViewPager(pager);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        skipButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                v.animate().cancel();
                break;

            case MotionEvent.ACTION_DOWN:
                v.animate().scaleXBy(0.05f).setDuration(200).start();
                v.animate().scaleYBy(0.05f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_UP:
                v.animate().cancel();
                v.animate().scaleX(0.95f).setDuration(200).start();
                v.animate().scaleY(0.95f).setDuration(200).start();
                break;
        }
        return false;
    }
}
