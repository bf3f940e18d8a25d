package app.ui.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.activities.callbacks.BaseMusicActivity;
import app.callbacks.StateCallbacks;

import com.dalterix.pytch.R;

import java.util.Objects;

/**
 * Dialog for displaying paused menu
 */
public class PausedDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener, View.OnTouchListener {

    //Listener for handling actions
    public StateCallbacks pauseHandler;

    //Paused buttons
    public View closeButton;
    /**
     * Null until the view-created callback assigns them; the listeners are attached in the same
     * place.
     */
    public View resumeButton;
    public View homeButton;
    public ImageView musicButton;
    public View shareButton;


    //================================== Android lifecycle overrides ==================================


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        //Set background as transparent
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Remove focus on the window so that hiding navbar works
        Objects.requireNonNull(getDialog().getWindow()).setFlags(8, 8);

        //Copy system UI flags from the activity to hide status bar, navigation bar and make fullscreen
        getDialog().getWindow().getDecorView().setSystemUiVisibility(Objects.requireNonNull(getActivity()).getWindow().getDecorView().getSystemUiVisibility());

        //Set listener for when the dialog is shown to re-enable focus on window
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            /**
             * Callback executed when the dialog is shown
             * @param dialogInterface Dialog UI element
             */
            @Override
            public void onShow(DialogInterface dialogInterface) {

                //Re-enable focus for the window
                Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).clearFlags(8);

                //Re-apply view layout with the dialog window's attributes
                Objects.requireNonNull((WindowManager) Objects.requireNonNull(getActivity()).getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(Objects.requireNonNull(getDialog().getWindow()).getDecorView(), getDialog().getWindow().getAttributes());
            }
        });
        // Window setup mirrors the main menu: focus is removed before the dialog shows and
        // restored in the show listener, and requireNonNull throws if the dialog or the host
        // activity is missing.
        return inflater.inflate(R.layout.fragment_paused, container, false);
    }


    //================================== Setters and overrides ==================================

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // setPauseHandler must run before the dialog closes; a null handler throws here and the
        // inherited dismiss never runs. onHide is called before it.
        pauseHandler.onHide();
        super.onDismiss(dialog);
    }

    /**
     * Initialize handler for pause state
     * @param pauseHandler Pause handler instance
     */
    public void setPauseHandler(StateCallbacks pauseHandler) {

        //Initialize handler from caller
        this.pauseHandler = pauseHandler;
    }


    //================================== Button click listeners ==================================

    /**
     * Perform action based on button clicked
     * @param v Clicked view
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            //Close menu
            case R.id.menu_resume:
            // Resume and close share one branch and never call the handler directly; any notice
            // reaches it through onDismiss.
            case R.id.menu_close: {
                dismiss();
                break;
            }
            //Go to main menu
            case R.id.menu_home: {

                //Request restart and return to main menu
                pauseHandler.onReset();
                // The dialog is not closed in this branch; what follows the reset is up to the
                // handler.
                break;
            }
            //Share score
            case R.id.menu_share: {
                pauseHandler.onShare();
                break;
            }
            //Toggle music
            case R.id.menu_music: {

                //If the music is enabled
                if(BaseMusicActivity.musicEnabled) {
                    //Make it as disabled and update music button
                    musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_off));

                    //Disable music and update global music flag
                    pauseHandler.setEnabled(false);
                    // Playback goes through the handler rather than the host activity; the static
                    // flag must still follow so the main menu shows the same state.
                    BaseMusicActivity.musicEnabled = false;
                } else {
                    //Make music enabled since it is disabled now
                    musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_on));

                    //Enable music and update global music flag
                    pauseHandler.setEnabled(true);
                    BaseMusicActivity.musicEnabled = true;
                }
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
        // Same scaling as the menu buttons: +0.05 on down, a fixed 0.95 on up, and cancel stops
        // mid-animation.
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
        // False keeps onClick firing after the touch handling.
        return false;
    }

    /**
     * Every id below must exist in the paused layout, or findViewById gives null and the setters
     * throw.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //Update global variables
        closeButton = view.findViewById(R.id.menu_close);
        resumeButton = view.findViewById(R.id.menu_resume);
        homeButton = view.findViewById(R.id.menu_home);
        musicButton = view.findViewById(R.id.menu_music);
        shareButton = view.findViewById(R.id.menu_share);

        //Initialize click listeners
        closeButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        //Initialize on touch listeners
        closeButton.setOnTouchListener(this);
        resumeButton.setOnTouchListener(this);
        homeButton.setOnTouchListener(this);
        musicButton.setOnTouchListener(this);
        shareButton.setOnTouchListener(this);

        //Update music button
        if(!BaseMusicActivity.musicEnabled) {
            // Only the off icon is applied; with music on the layout's image stays.
            musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_off));
        }
    }
}
