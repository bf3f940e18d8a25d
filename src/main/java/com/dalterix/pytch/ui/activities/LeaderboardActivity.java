/*
 * Runs the leaderboard screen. It is a three-page ViewPager holding top-ten, leaderboard and
 * previous-winners fragments, with three tab buttons that move the pager, and each page change
 * highlights the matching button and sets the title. onCreate wires the views and adds two
 * Firebase realtime-database listeners: one tracks totalCount, and one fills the signed-in user's
 * score, rank and username from leaderboard/<uid>. onDestroy removes both listeners from the same
 * references, so a signed-in Firebase user must exist at both points. A background thread drives a
 * seconds countdown in a ticker view, and a connectivity subscription shows or hides a snackbar
 * view.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapters.FragmentTabsAdapter;
import app.activities.callbacks.BaseMusicActivity;
import app.ui.screens.LeaderboardFragment;
import app.ui.screens.TopTenFragment;
import app.ui.screens.WinnersFragment;
import app.connectivity.ConnectivityChecker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.robinhood.ticker.TickerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.TimeZone;

public class LeaderboardActivity extends BaseMusicActivity
        implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    public int currentPage = 0;
    /**
     * Starts at 10 and is replaced by each value the totalCount listener delivers.
     */
    public int totalCount = 10;
    public TextView localScore;
    public TextView localUsername;
    public TextView localRank;
    public ViewPager viewPager;
    public ImageView topTenButton, relativeButton, winnersButton, leaderboardBackground;
    public View contentContainer, loadingContainer, backButton;
    public FragmentTabsAdapter pagerAdapter;
    public TopTenFragment topTenFragment;
    public WinnersFragment previousWinnersFragment;
    public LeaderboardFragment leaderboardFragment;
    public FirebaseDatabase database;
    public DatabaseReference leaderboardRef;
    /**
     * Kept so onDestroy can detach them, since addValueEventListener returns the listener it was
     * given.
     */
    public ValueEventListener totalCountListener, localEntryListener;
    public String username;
    public SharedPreferences prefs2;
    /**
     * Created while the activity is built on the main thread, so the delayed snackbar hide posted
     * through it runs on the UI thread.
     */
    public Handler handler = new Handler();

    public TextView titleText;
    public TickerView countdownView;
    /**
     * Shared with countdownThread, which resets its time on every loop pass. It is assigned in
     * onCreate before the thread starts.
     */
    public Calendar calendar;
    // Shows the seconds left in the current minute, updated whenever the second changes, until
    // onDestroy interrupts it
    public Thread countdownThread = new Thread() {
        // Both seconds start at 0, so if the thread starts during second 0 the first update waits
        // until second 1.
        public int currentSecond;
        public int lastSecond;
        @Override
        public void run() {
            lastSecond = currentSecond;
            // Polls the clock continuously without sleeping, and posts to the UI only when the
            // second value changes, at most about once per second.
            while (!isInterrupted()) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                currentSecond = calendar.get(Calendar.SECOND);
                if (currentSecond != lastSecond) {
                    lastSecond = currentSecond;
                    // Counts 60 down to 1: at second 0 this shows 60, at second 45 it shows 15,
                    // and at second 59 it shows 1.
                    final int remaining = 60 - calendar.get(Calendar.SECOND);
                    // The ticker is a view, so its text is set on the UI thread, not on this
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            countdownView.setText(String.valueOf(remaining));
                        }
                    });
                }
            }
        }
    };

    public TextView snackbarText;
    public View snackbarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_leaderboard);


        localUsername = findViewById(R.id.local_username);
        localRank = findViewById(R.id.local_rank);
        localScore = findViewById(R.id.local_score);
        backButton = findViewById(R.id.back);
        leaderboardBackground = findViewById(R.id.leaderboard_bg);
        viewPager = findViewById(R.id.leaderboard_viewpager);
        topTenButton = findViewById(R.id.top_ten_btn);
        relativeButton = findViewById(R.id.relative_btn);
        winnersButton = findViewById(R.id.winners_btn);
        titleText = findViewById(R.id.leaderboard_title);
        loadingContainer = findViewById(R.id.leaderboard_loading_container);
        contentContainer = findViewById(R.id.leaderboard_content_container);
        countdownView = findViewById(R.id.countdownView);

        snackbarView = findViewById(R.id.custom_snackbar_view);
        snackbarText = snackbarView.findViewById(R.id.custom_snackbar_text);

        // Checks run on the io scheduler and results arrive on the main thread, where the snackbar
        // views are touched, and each result also updates the shared PytchCricket.initialized
        // flag.
        connectivity = ConnectivityChecker.checkConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    PytchCricket.initialized = connected;
                    if (connected) {
                        snackbarText.setText(R.string.snack_back_online);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.boringTeal));
                        // Back online: teal text is shown and the snackbar fades out 3000 ms
                        // later. Offline: red text fades it in and it stays until the next online
                        // result.
                        handler.postDelayed(() -> setViewVisibility(snackbarView, false), 3000);
                    } else {
                        snackbarText.setText(R.string.snack_no_internet);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.perfectRed));
                        setViewVisibility(snackbarView, true);
                    }
                });

        // Limits the ticker's character list to digits, the only characters the countdown
        // produces.
        countdownView.setCharacterLists("0123456789");

        calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));

        // Started only after calendar is assigned, because the thread's first loop pass reads it.
        countdownThread.start();
        prefs2 = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);

        // Null when no username is stored. The leaderboard listener overwrites this field with the
        // database value.
        username = prefs2.getString("username", null);

        leaderboardBackground.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The rounded rectangle starts 50 dp above the view, so its top corners
                        // fall outside the view and only the bottom corners appear rounded, with a
                        // 35 dp radius.
                        outline.setRoundRect(0, dpToPx(-50), view.getWidth(), view.getHeight(), dpToPx(35));
                    }
                });
        // The outline clips drawing only while clipToOutline is on.
        leaderboardBackground.setClipToOutline(true);


        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
        topTenFragment = new TopTenFragment();
        leaderboardFragment = new LeaderboardFragment();
        previousWinnersFragment = new WinnersFragment();

        // Insertion order fixes page indexes 0, 1 and 2, which onClick and onPageSelected use, and
        // the title list that onPageSelected reads shares the same indexes.
        pagerAdapter.addFragment(topTenFragment, "Top 10 Players");
        pagerAdapter.addFragment(leaderboardFragment, "Leaderboard");
        pagerAdapter.addFragment(previousWinnersFragment, "Previous Winners");

        // With three pages, a limit of 2 keeps every page's fragment alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pagerAdapter);
        topTenButton.setOnClickListener(this);
        relativeButton.setOnClickListener(this);
        winnersButton.setOnClickListener(this);
        findViewById(R.id.back_two).setOnClickListener(this);

        // onTouch returns false, so these views still receive their click events after the press
        // animation.
        topTenButton.setOnTouchListener(this);
        relativeButton.setOnTouchListener(this);
        winnersButton.setOnTouchListener(this);
        backButton.setOnTouchListener(this);
        findViewById(R.id.back_two).setOnTouchListener(this);

        viewPager.addOnPageChangeListener(this);
        backButton.setOnClickListener(this);

        database = FirebaseDatabase.getInstance();
        leaderboardRef = database.getReference("leaderboard");

        totalCountListener = database.getReference().child("totalCount")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Unboxes the stored value into the int field. Reads of totalCount see
                        // whatever value last arrived.
                        totalCount = dataSnapshot.getValue(Integer.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Listens on leaderboard/<uid> of the current Firebase user. onDestroy rebuilds the same
        // path to remove this listener.
        localEntryListener = leaderboardRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Score is shown as the stored value's string form, whatever its type.
                localScore.setText(dataSnapshot.child("score").getValue().toString());
                int rank = dataSnapshot.child("rank").getValue(Integer.class);
                // A rank of zero or below is shown as 999. For example, rank 0 shows "999" and
                // rank 7 shows "7".
                if (rank <= 0) {
                    localRank.setText("999");
                } else {
                    localRank.setText("" + rank);
                }

                // Replaces the username read from preferences with the leaderboard's value.
                username = dataSnapshot.child("username").getValue(String.class);
                localUsername.setText(username);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline. For example, at 320 xdpi
     * the factor is 2, so 35 dp becomes 70 px and -50 dp becomes -100 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        int px = Math.round(dp * density);
        return px;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks the selected page's button yellow and the other two white, then shows that page's
        // title. Positions outside 0 to 2 change nothing.
        switch (position) {
            case 0:
                topTenButton.setBackground(getDrawable(R.drawable.square_btn_yellow));
                relativeButton.setBackground(getDrawable(R.drawable.square_btn_white));
                winnersButton.setBackground(getDrawable(R.drawable.square_btn_white));

                titleText.setText(pagerAdapter.titles.get(position));
                break;
            case 1:
                relativeButton.setBackground(getDrawable(R.drawable.square_btn_yellow));
                topTenButton.setBackground(getDrawable(R.drawable.square_btn_white));
                winnersButton.setBackground(getDrawable(R.drawable.square_btn_white));

                titleText.setText(pagerAdapter.titles.get(position));
                break;
            case 2:
                winnersButton.setBackground(getDrawable(R.drawable.square_btn_yellow));
                relativeButton.setBackground(getDrawable(R.drawable.square_btn_white));
                topTenButton.setBackground(getDrawable(R.drawable.square_btn_white));

                titleText.setText(pagerAdapter.titles.get(position));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onClick(View v) {
        // Lets the base activity handle the click before the tab and back buttons are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_ten_btn:
                // Moving the pager triggers onPageSelected, which updates the button styles and
                // title.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.relative_btn:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.winners_btn:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.back:
            // Both back views close the activity.
            case R.id.back_two:
                finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown loop, whose next isInterrupted check ends it.
        countdownThread.interrupt();
        database.getReference().child("totalCount").removeEventListener(totalCountListener);
        leaderboardRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeEventListener(localEntryListener);
        // Calls each fragment's onDestroyView directly before the activity's own teardown.
        leaderboardFragment.onDestroyView();
        topTenFragment.onDestroyView();
        previousWinnersFragment.onDestroyView();

        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view grows by 0.05 from its current scale. For example, 1.0 becomes
                // 1.05, and release then animates to an absolute 0.95.
                v.animate().scaleXBy(0.05f)
                        .setDuration(200)
                        .start();
                v.animate().scaleYBy(0.05f)
                        .setDuration(200)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                v.animate().cancel();
                v.animate().scaleX(0.95f)
                        .setDuration(200)
                        .start();
                v.animate().scaleY(0.95f)
                        .setDuration(200)
                        .start();
                break;
            case MotionEvent.ACTION_CANCEL:
                v.animate().cancel();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }

    public void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the loading view's layout space while hiding it.
        loadingContainer.setVisibility(View.INVISIBLE);
    }

    public final void setViewVisibility(View viewToAnimate, boolean visible) {
        Transition transition = new Fade();
        transition.setDuration(600);
        // The fade targets the view by id, so the view needs an id for the transition to apply.
        transition.addTarget(viewToAnimate.getId());

        // The parent must be a ViewGroup. The delayed transition animates the visibility change
        // made on the next line.
        TransitionManager.beginDelayedTransition((ViewGroup) viewToAnimate.getParent(), transition);
        viewToAnimate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
