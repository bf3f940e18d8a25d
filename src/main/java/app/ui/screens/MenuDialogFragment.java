package app.ui.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.AboutActivity;
import com.dalterix.pytch.ui.activities.MainActivity;

import java.util.Objects;

/**
 * Dialog for displaying main menu
 */
public class MenuDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener, View.OnTouchListener {

    //Menu buttons
    public View closeButton;
    /**
     * These stay null until the view-created callback assigns them, and the listeners are attached
     * there too, so no handler sees them unset.
     */
    public View aboutButton;
    public View websiteButton;
    public ImageView musicButton;
    public View shareButton;
    public View policiesButton;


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
        // The window is prepared before inflation and needs both the dialog and the host activity;
        // each requireNonNull throws rather than skipping a step. Focus, removed here, is restored
        // only in the show listener, so the copied system UI flags apply first.
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }


    //================================== Utility overrides ==================================


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Adds nothing to the inherited dismiss; no callback learns that the menu closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    //================================== Button click listeners ==================================


    /**
     * Perform action based on button clicked
     * @param v Clicked view
     */
    @Override
    public void onClick(View v) {
        // All buttons share this listener and are told apart by id; any other id does nothing.
        switch(v.getId()) {
            //Close menu
            case R.id.menu_close: {
                dismiss();
                break;
            }
            //Show about page
            case R.id.menu_about: {
                Intent full = new Intent(getActivity(), AboutActivity.class);
                startActivity(full);
                // overridePendingTransition only affects the transition requested just before it,
                // so it must stay right after the previous line.
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            }
            //Open website
            case R.id.menu_website: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://games.studio.example"));
                startActivity(browserIntent);
                break;
            }
            //Toggle music
            case R.id.menu_music: {

                //Play/pause based on current state of the app
                if(BaseMusicActivity.musicEnabled) {
                    // The icon, the playback and the static flag change together; the flag is what
                    // both menus read to pick this branch and the starting icon. The cast assumes
                    // a MainActivity host and throws ClassCastException for any other.
                    musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_off));

                    //Pause background music
                    ((MainActivity)Objects.requireNonNull(getActivity())).stopMusic();

                    //Update global music flag
                    BaseMusicActivity.musicEnabled = false;
                } else {
                    musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_on));

                    //Resume background music
                    ((MainActivity)Objects.requireNonNull(getActivity())).startMusic();
                    BaseMusicActivity.musicEnabled = true;
                }
                break;
            }
            //Share app
            case R.id.menu_share: {
                ((MainActivity)Objects.requireNonNull(getActivity())).shareApp();
                break;
            }
            //Show privacy policy
            case R.id.menu_policies: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://app.studio.example/privacy"));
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
        // Down adds 0.05 to the current scale, so 1.0 becomes 1.05 over 200 ms; up animates to a
        // fixed 0.95, and cancel just stops where it is, leaving any added scale in place.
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
        // Returning false lets the click listener still get the tap, so the animation and onClick
        // both run.
        return false;
    }

    /**
     * Every id below must be in the menu layout; a missing one gives null and the setter calls
     * throw.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //Update global variables
        closeButton = view.findViewById(R.id.menu_close);
        aboutButton = view.findViewById(R.id.menu_about);
        websiteButton = view.findViewById(R.id.menu_website);
        musicButton = view.findViewById(R.id.menu_music);
        shareButton = view.findViewById(R.id.menu_share);
        policiesButton = view.findViewById(R.id.menu_policies);

        //Initialize button click listeners
        closeButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        policiesButton.setOnClickListener(this);

        //Initialize button on touch listeners
        closeButton.setOnTouchListener(this);
        aboutButton.setOnTouchListener(this);
        websiteButton.setOnTouchListener(this);
        musicButton.setOnTouchListener(this);
        shareButton.setOnTouchListener(this);
        policiesButton.setOnTouchListener(this);

        //Update music button
        if(!BaseMusicActivity.musicEnabled) {
            // With music on, the layout's own image is kept; only the off icon is applied here.
            musicButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_music_off));
        }
    }
}
