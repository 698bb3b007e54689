/*
 * Builds a two-tab screen for downloaded and in-progress music: a horizontal RecyclerView of tab
 * titles sits above a ViewPager that holds one child fragment per tab. Page changes and tab clicks
 * drive each other, so choosing either one updates the other. When the download config enables a
 * cache limit, a ViewModel supplies a cache-size string. This fragment observes that string as an
 * Observer<String> and shows it in a text view, attaching the ViewModel's messages when the view
 * is built and detaching them in onDestroyView. updateLoginState switches the content area and
 * that text between two colour palettes.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.IndexAdapter;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccar.viewmodel.DownloadCacheMgrViewMode;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import baseadapter.BaseListAdapter;
import baseadapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicManageFragment extends BaseKuwoFragment implements Observer<String> {
    private RecyclerView tabBar;
    private ViewPager viewPager;
    private IndexAdapter tabAdapter;
    public String[] tabTitles;
    private View contentView;
    private TextView limitSpaceView;
    /**
     * Created only when the cache limit is enabled and otherwise stays null, which onDestroyView
     * checks before detaching.
     */
    private DownloadCacheMgrViewMode viewModel;

    public DownloadMusicManageFragment() {
        setContentLayoutId(R.layout.fragment_download_music);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        initViews(root);

        // The flag passed here is the skin manager's night-mode state; in updateLoginState true
        // selects the deep palette.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void initViews(View root) {
        // Filled before anything else because createPages() reads it to name each page and build
        // its arguments.
        tabTitles = new String[]{getString(R.string.mine_downloaded), getString(R.string.mine_downloading)};
        tabBar = root.findViewById(R.id.sliderBar);
        final LinearLayoutManager layoutManager = new KwLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tabBar.setLayoutManager(layoutManager);
        tabAdapter = new IndexAdapter(tabTitles, true);
        tabBar.setAdapter(tabAdapter);

        contentView = root.findViewById(R.id.ll_content);

        viewPager = root.findViewById(R.id.viewpager);
        FragmentTabAdapter pageAdapter = new FragmentTabAdapter(getChildFragmentManager(), createPages());
        viewPager.setAdapter(pageAdapter);
        // With two pages, a limit equal to the page count keeps both child fragments alive instead
        // of destroying the one off screen.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The tab highlight is updated even when the bar is gone; only the scrolling below
                // needs tabBar.
                tabAdapter.setSelectedIndex(position);

                if (tabBar == null) {
                    return;
                }

                try {
                    pageIndex = position;

                    // Takes two tab views by their offset from the visible range and scrolls by
                    // half the gap between their left edges. With both tabs visible (first 0, last
                    // 1), selecting page 1 compares child 1 with child 0 and scrolls right by half
                    // their distance; selecting page 0 swaps them and scrolls left.
                    int firstVisiablePos = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiablePos = layoutManager.findLastVisibleItemPosition();
                    View firstTargetView = tabBar.getChildAt(position - firstVisiablePos);
                    int firstLeft = firstTargetView.getLeft();
                    View lastTargetView = tabBar.getChildAt(lastVisiablePos - position);
                    int secondLeft = lastTargetView.getLeft();
                    tabBar.smoothScrollBy((firstLeft - secondLeft) / 2, 0);
                } catch (Exception exception) {
                    if (tabBar != null) {
                        tabBar.smoothScrollToPosition(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // A tab click only moves the pager; the highlight follows through onPageSelected.
                viewPager.setCurrentItem(position);
            }
        });

        if (ModuleFacade.impl.getDownloadConfig().isCacheLimitEnabled()) {
            limitSpaceView = root.findViewById(R.id.tv_limit_space);
            ViewUtils.setVisibility(View.VISIBLE, limitSpaceView);
            viewModel = new ViewModelProvider(this).get(DownloadCacheMgrViewMode.class);
            // Observing with the view lifecycle owner ties updates to this view; onChanged writes
            // each emitted string into limitSpaceView.
            viewModel.getCacheSize().observe(getViewLifecycleOwner(), this);
            viewModel.attachMsgs();
        }
    }

    private List<BaseKuwoFragment> createPages() {
        List<BaseKuwoFragment> fragments = new ArrayList<>();

        // 已下载页面
        MusicListFragment localMusicFragment = new MusicListFragment();
        localMusicFragment.setTopPaddingEnabled(true);
        localMusicFragment.setVisibleListener(new LazyLoadFragment.OnVisibleListener() {
            @Override
            public void onVisible(int newState) {
            }
        });
        fragments.add(localMusicFragment);

        // 下载中页面
        fragments.add(new DownloadingMusicFragment());

        // Pairs title i with page i, so the page list must be at least as long as tabTitles. Each
        // page gets a bundle holding its title, a source type rooted at this fragment's own and
        // extended by the title, and list type 12.
        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            Bundle arguments = createArguments(title,
                    SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title));
            arguments.putInt("key_musiclist_type", 12);
            fragments.get(i).setArguments(arguments);
        }

        return fragments;
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        if (isLogin) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
            // limitSpaceView is null unless the cache limit is enabled, hence both null checks.
            if (limitSpaceView != null) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), limitSpaceView);
            }
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
            if (limitSpaceView != null) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), limitSpaceView);
            }
        }

        // Rebinds the tab items so they pick up the new colours; tabAdapter is still null if this
        // runs before initViews.
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }

        // After the local views are recoloured, the same flag goes on to the module-wide skin
        // observer.
        ModuleFacade.impl.getSkinObserver().onSkinChanged(this, isLogin);
    }

    @Override
    public void onChanged(String text) {
        ViewUtils.setText(text, limitSpaceView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes attachMsgs and the observe call from initViews; skipped when the cache limit was
        // off and no ViewModel was made.
        if (viewModel != null) {
            viewModel.detachMsgs();
            viewModel.getCacheSize().removeObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
