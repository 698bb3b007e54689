/*
 * Serves a ViewPager2 from a list of ready-made fragments. setFragments replaces the whole list
 * and notifies the pager, and each page's id is its fragment's identity hash, so the state adapter
 * can tell which pages survive a replace.
 */
package d4;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the daily recommendation screen, one fragment a page.
 */
public class DailyFragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public DailyFragmentAdapter(Fragment host) {
        super(host);
    }

    public void setFragments(List<? extends Fragment> list) {
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id belongs to the fragment object, not to the position, so a page that moves keeps
        // its id. containsItem must follow the same rule, or saved page state would be kept or
        // dropped for the wrong pages.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (System.identityHashCode(fragment) == itemId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
