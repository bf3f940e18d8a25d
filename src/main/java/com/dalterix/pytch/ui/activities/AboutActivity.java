/*
 * Inflates the about layout and sends the close button through the base onClick, so the click
 * sound plays before the screen finishes itself.
 */
package com.dalterix.pytch.ui.activities;

import android.os.Bundle;
import android.view.View;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;

/**
 * About screen opened from the home menu; the close button returns to the menu's screen.
 */
public class AboutActivity extends BaseMusicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.close_btn) finish();
    }
}
