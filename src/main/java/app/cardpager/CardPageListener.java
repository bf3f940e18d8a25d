/*
 * Applied to every page of the theme ViewPager as it scrolls. The base elevation is read from the
 * adapter on each call, so a change there shows on the next transform.
 */
package app.cardpager;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapters.ThemeCardPagerAdapter;

import com.dalterix.pytch.R;

/**
 * Page transformer of the theme pager. The nearer a card is to the centre, the higher its
 * elevation, from the adapter's resting value up to eight times it, and, while scaleEnabled, the
 * larger its scale, up to 1.1.
 */
public class CardPageListener implements ViewPager.PageTransformer {

    public final ViewPager viewPager;
    public final ThemeCardPagerAdapter adapter;
    public boolean scaleEnabled;

    public CardPageListener(ViewPager viewPager, ThemeCardPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    @Override
    public void transformPage(View page, float position) {
        CardView cardView = page.findViewById(R.id.cardView);
        // Pages without a cardView are left untouched.
        if (cardView == null) {
            return;
        }
        // 1 for the centred card, falling to 0 one page away
        float closeness = 1f - Math.min(Math.abs(position), 1f);
        // With scaleEnabled off, the scale is not reset, so cards keep the scale they were last
        // given.
        if (scaleEnabled) {
            cardView.setScaleX(1f + 0.1f * closeness);
            cardView.setScaleY(1f + 0.1f * closeness);
        }
        cardView.setCardElevation(adapter.cardElevation * (1f + 7f * closeness));
    }
}
