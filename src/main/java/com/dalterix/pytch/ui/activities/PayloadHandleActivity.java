/*
 * Shows a message passed in the launching intent and, when the proceed button is clicked, opens
 * the link from the same intent with an ACTION_VIEW intent and then closes. onCreate reads the
 * "LINK" and "MESSAGE" extras into fields that onClick uses later, and it finishes at once if
 * there are no extras or either string is empty. A touch handler scales a pressed view up slightly
 * and settles it at 0.95 on release.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;

public class PayloadHandleActivity extends BaseMusicActivity implements View.OnClickListener, View.OnTouchListener {
    public TextView messageView;

    public String messageText, linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payload_handle);

        messageView = (TextView) findViewById(R.id.message_textview);
        findViewById(R.id.proceed_btn).setOnClickListener(this);

        if(getIntent().getExtras() != null) {
            // The link is kept in a field because onClick parses it later and does not read the
            // intent again.
            linkUrl = getIntent().getStringExtra("LINK");
            messageText = getIntent().getStringExtra("MESSAGE");

            // A missing extra surfaces as an exception here and closes the screen
            try {
                // Both strings must be non-empty, so a present LINK with an empty MESSAGE still
                // finishes without showing anything.
                if(!linkUrl.isEmpty() && !messageText.isEmpty())
                    messageView.setText(messageText);
                else
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        else
            finish();
    }



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // scaleXBy adds to the current scale, so a view at 1.0 grows to 1.05 over 200 ms.
                view.animate().scaleXBy(0.05f).setDuration(200).start();
                view.animate().scaleYBy(0.05f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_UP:
                view.animate().cancel();
                // Release goes to an absolute 0.95 rather than back to 1.0, whatever the pressed
                // scale was.
                view.animate().scaleX(0.95f).setDuration(200).start();
                view.animate().scaleY(0.95f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_CANCEL:
                view.animate().cancel();
                break;
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.proceed_btn:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not validate; startActivity throws ActivityNotFoundException if
                // no installed app can handle the resulting URI.
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
                // Finishing after the launch means back navigation does not return to this screen.
                finish();
                break;

        }
    }
}
