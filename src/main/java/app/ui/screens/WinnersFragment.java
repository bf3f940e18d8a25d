package app.ui.screens;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalterix.pytch.R;

/**
 * Fragment to allow users click/go-to proceed button
 */
public class WinnersFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    //Global button references
    public View proceedButton;

    /**
     * Sound played when clicking on buttons
     */
    public SoundPool soundPool;
    /**
     * load() is asynchronous, so a click before loading finishes plays nothing.
     */
    public int clickSoundId;


    //================================== Android lifecycle overrides ==================================


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_full_winners, container, false);
    }


    //================================== View initialization ==================================


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //Initialize global variables
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        // With one stream, at most one click sound plays at a time.
        clickSoundId = soundPool.load(getContext(), R.raw.click1, 1);

        proceedButton = view.findViewById(R.id.winners_proceed);

        //Initialize button click listener
        proceedButton.setOnClickListener(this);

        //Initialize button on touch listeners
        proceedButton.setOnTouchListener(this);
    }


    //================================== Button click listeners ==================================


    /**
     * Perform action based on button clicked
     * @param view Clicked view
     */
    @Override
    public void onClick(View view) {

        //Play click sound
        soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 0.0f);

        // The sound plays before the id check, so any view given this listener clicks even with no
        // case below.
        switch(view.getId()) {
            case R.id.winners_proceed: {

                //Go to winners page
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on an https URI is handed to whichever app handles web links.
                browserIntent.setData(Uri.parse("https://app.studio.example/winners"));
                startActivity(browserIntent);
                break;
            }
        }
    }

    /**
     * Animate scaling when button is clicked
     * @param view Clicked view
     * @param motionEvent Action by motion
     * @return If false subsequent listeners receive event
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Press adds 0.05 to the scale (1.0 to 1.05 over 200 ms); release animates to a fixed
        // 0.95.
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                //On press increase button size
                view.animate().scaleXBy(0.05f).setDuration(200).start();
                view.animate().scaleYBy(0.05f).setDuration(200).start();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                //Cancel action
                view.animate().cancel();
                break;
            }
            case MotionEvent.ACTION_UP: {

                //Cancel current action and set back to normal
                view.animate().cancel();
                view.animate().scaleX(0.95f).setDuration(200).start();
                view.animate().scaleY(0.95f).setDuration(200).start();
                break;
            }
        }
        // False lets the click listener run after this, so the proceed action still fires.
        return false;
    }


    //================================== Clean up overrides ==================================


    @Override
    public void onDestroyView() {
        soundPool.release();
        super.onDestroyView();
    }
}
