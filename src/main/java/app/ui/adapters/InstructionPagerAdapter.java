/*
 * Builds one instruction page per InfoTopic constant, in declaration order, inflating a layout
 * with the topic's title and body. The inflated view itself is the page key, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.leaderboard.InfoTopic;

import com.dalterix.pytch.R;

public class InstructionPagerAdapter extends PagerAdapter {

  public Context context;

  public InstructionPagerAdapter(Context context) {
    this.context = context;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Position indexes the enum directly, so getCount must stay equal to its length.
    InfoTopic instructionTopic = InfoTopic.values()[position];
    LayoutInflater inflater = LayoutInflater.from(context);
    ViewGroup layout =
        (ViewGroup) inflater.inflate(R.layout.item_instruction_pager, container, false);
    TextView title = layout.findViewById(R.id.page_title);
    title.setText(instructionTopic.title);
    TextView desc = layout.findViewById(R.id.page_desc);
    desc.setText(instructionTopic.body);
    // A PagerAdapter must attach the page itself; inflate was told not to attach it.
    container.addView(layout);
    return layout;
  }

  @Override
  public int getCount() {
    return InfoTopic.values().length;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    InfoTopic instructionTopic = InfoTopic.values()[position];
    return instructionTopic.title;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
