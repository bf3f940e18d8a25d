/*
 * Pages through theme cards, filling each card's active marker, purchase label and screenshot from
 * a MatchResult. Live card views are kept by position in cardViews so getCardView can reach them,
 * and the first card's elevation sets the maximum elevation for every card.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import app.leaderboard.MatchResult;

import com.dalterix.pytch.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeCardPagerAdapter extends PagerAdapter {

  public List<MatchResult> themes;
  public List<CardView> cardViews;
  // Resting elevation of the card
  public float cardElevation;

  public ThemeCardPagerAdapter() {
    this.themes = new ArrayList<>();
    cardViews = new ArrayList<>();
  }

  @Override
  public int getCount() {
    return themes.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    View view = inflater.inflate(R.layout.item_theme_card, container, false);
    container.addView(view);
    MatchResult theme = themes.get(position);
    ImageView themeShot = view.findViewById(R.id.themeShot);
    ImageView activeIndicator = view.findViewById(R.id.activeIndicator);
    TextView unlockTheme = view.findViewById(R.id.unlockTheme);

    if (theme.active) {
      activeIndicator.setVisibility(View.VISIBLE);
    } else {
      activeIndicator.setVisibility(View.INVISIBLE);
    }

    if (theme.purchased) {
      unlockTheme.setText("Purchased");
    } else {
      unlockTheme.setText("Purchase");
    }

    // theme.screenshot must hold a drawable resource id.
    themeShot.setImageResource(theme.screenshot);

    CardView cardView = view.findViewById(R.id.cardView);
    // Zero means not read yet, so the resting elevation is taken once from the first inflated
    // card, e.g. 4 gives a maximum of 32.
    if (cardElevation == 0.0f) {
      cardElevation = cardView.getCardElevation();
    }
    cardView.setMaxCardElevation(cardElevation * 8.0f);
    // set replaces an existing slot, so cardViews must already hold one entry per theme before
    // pages are built.
    cardViews.set(position, cardView);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    // Nulling the slot rather than removing it keeps later positions aligned; getCardView returns
    // null for a page not currently built.
    cardViews.set(position, null);
  }

  public CardView getCardView(int position) {
    return cardViews.get(position);
  }
}
