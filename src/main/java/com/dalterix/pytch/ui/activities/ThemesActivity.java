/*
 * Lets the player browse three theme cards in a ViewPager and apply one, storing the choice as a
 * string in shared preferences. onCreate reads the stored string and works out which of the three
 * known strings it equals. It then adds one adapter entry per theme carrying that active flag, and
 * installs a CardPageListener as the pager's transformer. Pressing apply maps the current page to
 * its string, moves the active indicator and flags to that card, saves the string and calls into
 * the inherited musicService. The back and apply buttons use a scale-on-touch animation.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.activities.callbacks.BaseMusicActivity;
import app.ui.adapters.ThemeCardPagerAdapter;
import app.cardpager.CardPageListener;
import app.leaderboard.MatchResult;

import com.dalterix.pytch.R;

public class ThemesActivity extends BaseMusicActivity implements View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {

    public View backButton;
    public ViewPager themeViewPager;
    public ThemeCardPagerAdapter themesAdapter;

    public View applyButton;

    public CardPageListener pageChangeListener;

    public ImageView background;

    public SharedPreferences prefs7;

    /**
     * Replaced in onCreate by the stored value, so this initializer only matters before onCreate
     * runs.
     */
    public String activeTheme = "javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')";

    /**
     * Converts dp to pixels using the screen's horizontal physical dpi divided by 160. For
     * example, 35 dp at an xdpi of 320 gives round(35 * 2.0) = 70 px.
     */
    public int dpToPx(int dp) {
        float r = getResources().getDisplayMetrics().xdpi;
        return Math.round(dp*(r/160f));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView so that the inflated layout uses AppTheme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_themes);

        // Slot i becomes true when the stored theme equals card i's string; all three stay false
        // for any other stored value.
        boolean[] themeActivityWise = new boolean[] {false, false, false};

        backButton = findViewById(R.id.back);
        themeViewPager = findViewById(R.id.themeViewPager);
        applyButton = findViewById(R.id.apply_theme);
        background = findViewById(R.id.themes_bg);
        background.setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // The outline starts 50 dp above the view, so its top corners lie outside the
                // visible area. Only the bottom corners show the 35 dp rounding.
                outline.setRoundRect(0, dpToPx(-50), view.getWidth(), view.getHeight(), dpToPx(35));
            }
        });
        // Without clipping, the outline would only shape the shadow; this makes the background
        // itself draw inside the rounded shape.
        background.setClipToOutline(true);

        prefs7 = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // When no theme is stored yet, the default is the third card's string, so on a first
        // launch the third card is marked active.
        activeTheme = prefs7.getString(getString(R.string.prefs_current_active_theme),
                "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')");

        // Case-insensitive equality against the exact full string; any change in a color or in
        // spacing makes none of the three match.
        if (activeTheme.equalsIgnoreCase("javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')")) {
            themeActivityWise[0] = true;
        } else if (activeTheme.equalsIgnoreCase("javascript:lT('birds-dark-theme.svg', '#011339', '#003463', '#0b87bd', '#8b8422', '#aea62b', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#003463', '#FCE4C7', '#FFFFFF', '#424d21', '#DDDDDD', '#003463', '#011339', \"#00BDA6 #00BDD0 #8C73D0 #EBCF57 #EB57D2 #EB6A6A\", '#a67f49')")) {
            themeActivityWise[1] = true;
        } else if (activeTheme.equalsIgnoreCase("javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')")) {
            themeActivityWise[2] = true;
        }

        themesAdapter = new ThemeCardPagerAdapter();

        // Each theme adds a MatchResult built from its drawable and active flag, plus a null
        // placeholder in cardViews. This keeps both lists the same length and in page order.
        MatchResult lightTheme = new MatchResult(R.drawable.t01, true, themeActivityWise[0]);
        themesAdapter.cardViews.add(null);
        themesAdapter.themes.add(lightTheme);
        MatchResult darkTheme = new MatchResult(R.drawable.t02, true, themeActivityWise[1]);
        themesAdapter.cardViews.add(null);
        themesAdapter.themes.add(darkTheme);
        MatchResult xmasTheme = new MatchResult(R.drawable.t03, true, themeActivityWise[2]);
        themesAdapter.cardViews.add(null);
        themesAdapter.themes.add(xmasTheme);

        // The listener keeps references to both the pager and the adapter; onCheckedChanged
        // reaches the current card through them.
        pageChangeListener = new CardPageListener(themeViewPager, themesAdapter);

        themeViewPager.setAdapter(themesAdapter);
        themeViewPager.setPageTransformer(false, pageChangeListener);
        // Keeps pages up to three positions away attached, which covers all three cards from any
        // position.
        themeViewPager.setOffscreenPageLimit(3);

        backButton.setOnTouchListener(this);
        applyButton.setOnTouchListener(this);

        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int currentItem;
        CardView cardView;
        MatchResult selectedTheme;

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.apply_theme:
                // The pager's current page index is used directly as an index into themes and into
                // the adapter's card views.
                currentItem = themeViewPager.getCurrentItem();
                selectedTheme = themesAdapter.themes.get(currentItem);
                cardView = themesAdapter.getCardView(currentItem);

                View activeIndicator;

                activeIndicator = cardView.findViewById(R.id.activeIndicator);
                // Hides the indicator on every card first, so only the card chosen below ends up
                // showing it.
                for(CardView cardV : themesAdapter.cardViews) {
                    cardV.findViewById(R.id.activeIndicator)
                            .setVisibility(View.INVISIBLE);
                }

                // Clears every theme's flag so that exactly one is set again in the switch.
                for(MatchResult theme : themesAdapter.themes) {
                    theme.active = false;
                }

                // Turns the zero-based page index into a case number: pages 0, 1 and 2 map to
                // cases 1, 2 and 3, so the third card (index 2) selects case 3.
                currentItem += 1;
                switch (currentItem) {
                    case 1:
                        // Reapplying the theme that is already active only adds a toast; the
                        // indicator, flag and saved string are still set again.
                        if(activeTheme.equalsIgnoreCase("javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')")) {
                            Toast.makeText(this, "This theme is already active",
                                    Toast.LENGTH_SHORT).show();
                        }
                        activeIndicator.setVisibility(View.VISIBLE);
                        selectedTheme.active = true;
                        activeTheme = "javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')";
                        break;

                    case 2:
                        // Same as case 1, for the second card and its string.
                        if(activeTheme.equalsIgnoreCase("javascript:lT('birds-dark-theme.svg', '#011339', '#003463', '#0b87bd', '#8b8422', '#aea62b', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#003463', '#FCE4C7', '#FFFFFF', '#424d21', '#DDDDDD', '#003463', '#011339', \"#00BDA6 #00BDD0 #8C73D0 #EBCF57 #EB57D2 #EB6A6A\", '#a67f49')")) {
                            Toast.makeText(this, "This theme is already active",
                                    Toast.LENGTH_SHORT).show();
                        }
                        activeIndicator.setVisibility(View.VISIBLE);
                        selectedTheme.active = true;
                        activeTheme = "javascript:lT('birds-dark-theme.svg', '#011339', '#003463', '#0b87bd', '#8b8422', '#aea62b', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#003463', '#FCE4C7', '#FFFFFF', '#424d21', '#DDDDDD', '#003463', '#011339', \"#00BDA6 #00BDD0 #8C73D0 #EBCF57 #EB57D2 #EB6A6A\", '#a67f49')";
                        break;

                    case 3:
                        // Same as case 1, for the third card and its string.
                        if(activeTheme.equalsIgnoreCase("javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')")) {
                            Toast.makeText(this, "This theme is already active",
                                    Toast.LENGTH_SHORT).show();
                        }
                        activeIndicator.setVisibility(View.VISIBLE);
                        selectedTheme.active = true;
                        activeTheme = "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')";
                        break;
                }
                // Saved under the same key onCreate reads, so reopening the screen marks this card
                // active.
                prefs7.edit().putString(getString(R.string.prefs_current_active_theme), activeTheme).apply();
                // The new string is stored before musicService.preparePlayer and then
                // onStartCommand with a null intent and zero flags are called.
                musicService.preparePlayer();
                musicService.onStartCommand(null, 0, 0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same behavior as the terms screen: grow by 0.05 on press, settle at 0.95 on release, and
     * return false so the click still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                v.animate().scaleXBy(0.05f).setDuration(200).start();
                v.animate().scaleYBy(0.05f).setDuration(200).start();
                break;
            }

            case MotionEvent.ACTION_UP: {
                v.animate().cancel();
                v.animate().scaleX(0.95f).setDuration(200).start();
                v.animate().scaleY(0.95f).setDuration(200).start();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                v.animate().cancel();
                break;
            }
        }
        return false;
    }

    /**
     * Acts only when the option actually changes: turning it off returns the current card to 1x,
     * and turning it on enlarges it to 1.1x. After either case the new state is stored in the
     * listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (pageChangeListener.scaleEnabled && !isChecked) {
            FrameLayout cardView = pageChangeListener.adapter.getCardView(pageChangeListener.viewPager.getCurrentItem());
            // The adapter can return null for the current position, so the animation is skipped in
            // that case.
            if (cardView != null) {
                cardView.animate().scaleY(1f);
                cardView.animate().scaleX(1f);
            }
        } else if (!pageChangeListener.scaleEnabled && isChecked) {
            FrameLayout cardView = pageChangeListener.adapter.getCardView(pageChangeListener.viewPager.getCurrentItem());
            if (cardView != null) {
                cardView.animate().scaleY(1.1f);
                cardView.animate().scaleX(1.1f);
            }
        }
        pageChangeListener.scaleEnabled = isChecked;
    }
}
