package adapterbase;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;

/**
 * Pages of fragments made on demand: a subclass makes each page in createFragment (or
 * createItem). The pages' states can be kept in a fragment's saved state.
 */
public abstract class ClassifyPagerAdapter extends FragmentStatePagerAdapter {
    private static final String KEY_STATES = "classify_pager_states";

    public ClassifyPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** The page at position; by default the one createFragment makes. */
    public BaseKuwoFragment createItem(int position) {
        return createFragment(position);
    }

    /** Subclasses that do not override createItem make their pages here. */
    public BaseKuwoFragment createFragment(int position) {
        throw new UnsupportedOperationException("no page for " + position);
    }

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    public void saveFragmentStates(Bundle outState) {
        outState.putParcelable(KEY_STATES, saveState());
    }

    public void restoreFragmentStates(Bundle savedState) {
        Parcelable states = savedState == null ? null : savedState.getParcelable(KEY_STATES);
        if (states != null) {
            restoreState(states, getClass().getClassLoader());
        }
    }
}
