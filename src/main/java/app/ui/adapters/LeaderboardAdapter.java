/*
 * Fills leaderboard rows from a list of player stats, reusing recycled row views through a
 * tag-held ViewHolder. Each row shows name and score, then either the token-derived label or the
 * numeric rank depending on showRank, and local players get red styling.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.leaderboard.PlayerStats;
import app.util.MessageBuilder;

import com.dalterix.pytch.R;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {

  public Context context;
  public ArrayList<PlayerStats> entries;
  public boolean showRank;

  public LeaderboardAdapter(Context context) {
    this.context = context;
    this.entries = new ArrayList<>();
    this.showRank = false;
  }

  @Override
  public int getCount() {
    return entries.size();
  }

  @Override
  public Object getItem(int i) {
    return entries.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    ViewHolder holder;

    // A new row is inflated and its subviews looked up once; a recycled row reuses the holder
    // stored in its tag.
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.item_leaderboard, viewGroup, false);

      holder = new ViewHolder();
      holder.usernameView = (TextView) view.findViewById(R.id.item_username);
      holder.scoreView = (TextView) view.findViewById(R.id.item_score);
      holder.rankView = (TextView) view.findViewById(R.id.item_rank);
      holder.container = (View) view.findViewById(R.id.item_container);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    PlayerStats playerStats = entries.get(i);

    holder.usernameView.setText(playerStats.name);
    // Building a String keeps setText from treating the number as a resource id, which it would do
    // with a bare int.
    holder.scoreView.setText(MessageBuilder.of("").append(playerStats.score).toString());

    if (showRank) {
      // Drops the first two characters, e.g. "ab12" shows "12"; the token needs at least two
      // characters or substring throws.
      String rankStr = playerStats.token.substring(2);
      holder.rankView.setText(rankStr);
    } else {
      // A zero or negative rank is shown as 999.
      if (playerStats.rank <= 0) {
        holder.rankView.setText("999");
      } else {
        holder.rankView.setText(MessageBuilder.of("").append(playerStats.rank).toString());
      }
    }

    // Both branches set the background and all three colors because recycled rows keep the styling
    // of whatever player they last showed.
    if (playerStats.isLocal) {
      holder.container.setBackground(context.getDrawable(R.drawable.square_btn_red_border));
      holder.usernameView.setTextColor(context.getResources().getColor(R.color.perfectRed));
      holder.rankView.setTextColor(context.getResources().getColor(R.color.perfectRed));
      holder.scoreView.setTextColor(context.getResources().getColor(R.color.perfectRed));
    } else {
      holder.container.setBackground(context.getDrawable(R.drawable.square_btn_white_border));
      holder.usernameView.setTextColor(context.getResources().getColor(R.color.impureWhite));
      holder.rankView.setTextColor(context.getResources().getColor(R.color.impureWhite));
      holder.scoreView.setTextColor(context.getResources().getColor(R.color.impureWhite));
    }

    return view;
  }

  /**
   * Caches the row's subviews so findViewById runs only when a row is first inflated.
   */
  public static class ViewHolder {
    public TextView usernameView;
    public TextView scoreView;
    public TextView rankView;
    public View container;
  }
}
