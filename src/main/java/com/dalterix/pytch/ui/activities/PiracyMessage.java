/*
 * Shows the static activity_piracy_message layout; it has no input, state or handlers.
 */
package com.dalterix.pytch.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

import com.dalterix.pytch.R;

public class PiracyMessage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_piracy_message);
    }
}
