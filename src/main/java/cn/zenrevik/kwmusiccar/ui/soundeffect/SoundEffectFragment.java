/*
 * Hosts three effect pages in a ViewPager2 under tabs whose titles come from TITLES. open builds
 * the navigation path by appending the page name to the caller's path and asks NavManager to show
 * this fragment. Each tab gets a centred TextView as its custom view.
 */
package cn.zenrevik.kwmusiccar.ui.soundeffect;

import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.TabViewPaperFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import navigation.NavManager;

/**
 * The sound effect page: tabs for the car effects, the super sound (galaxy) effects and the head
 * unit's own effects.
 */
public class SoundEffectFragment extends TabViewPaperFragment {
    /**
     * The order must match createFragment: 0 is the car page, 1 the galaxy page, 2 the head unit
     * page. The array length is also the page count.
     */
    private static final int[] TITLES = {R.string.car_sound_effect, R.string.galaxy_sound_effect, R.string.sound_effect_text};

    /** Opens the page, with the path of the page it was opened from. */
    public static void open(SourceType from) {
        String name = KwApp.getInstance().getString(R.string.sound_effect_text);
        // A null source is treated as SourceType.ROOT, so the path is never built on null.
        SourceType path = new SourceType(from == null ? SourceType.ROOT : from).appendChild(name);
        NavManager.navigateToFragmentWithArgs(SoundEffectFragment.class, BaseKuwoFragment.createArguments(name, path));
    }

    /**
     * Does the same as open.
     */
    public static void show(SourceType from) {
        open(from);
    }

    @Override
    protected void configureTab(@NonNull TabLayout.Tab tab, int position) {
        TextView title = new TextView(tab.view.getContext());
        title.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) takes scaled pixels, so this is 22sp.
        title.setTextSize(22);
        title.setText(TITLES[position]);
        tab.setCustomView(title);
    }

    @Override
    protected void onPageSelectedTab(TabLayout tabLayout, int position) {
    }

    @Override
    protected FragmentStateAdapter createAdapter() {
        return new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return new CarSoundEffectFragment();
                }
                // Any position other than 0 and 1 gets the head unit effect page.
                return position == 1 ? new GalaxySoundEffectFragment() : new SnakeSoundEffectFragment();
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        };
    }
}
