/*
 * Pager adapter backed by two parallel lists kept aligned by addFragment, so position i gives both
 * the fragment and its tab title.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Adapter to display tabbed fragments */
public class FragmentTabsAdapter extends FragmentPagerAdapter {

  public final List<Fragment> fragments = new ArrayList<>();
  public final List<String> titles = new ArrayList<>();

  public FragmentTabsAdapter(FragmentManager fragmentManager) {
    // Only the selected fragment is resumed; the others are held at the started state.
    super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  /**
   * Adding to only one list breaks the pairing that getPageTitle relies on.
   */
  public void addFragment(Fragment item, String title) {
    fragments.add(item);
    titles.add(title);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
