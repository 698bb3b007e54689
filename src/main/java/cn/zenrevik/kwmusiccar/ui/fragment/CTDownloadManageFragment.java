/*
 * Hosts a two-page download manager: a horizontal RecyclerView tab strip driven by IndexAdapter
 * sits above a ViewPager holding a finished-downloads page and an in-progress page, and tab taps
 * and pager swipes keep the two in step. Each page gets arguments built from its tab title and a
 * source type rooted at this fragment's own. When the download cache config reports limited space,
 * a text view shows cache-size strings pushed from a DownloadCacheMgrViewMode LiveData. That
 * observer is wired up in initViews and torn down in onDestroyView, and day or night colors are
 * applied through updateLoginState once the views exist.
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
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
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

/**
 * 我的-CT下载管理目录
 */
public class CTDownloadManageFragment extends BaseKuwoFragment implements Observer<String> {
    private RecyclerView tabBar;
    private IndexAdapter tabAdapter;
    private ViewPager viewPager;
    /**
     * Built in initViews before createFragments runs; createFragments indexes its page list by
     * this array, so the array and the page list must keep the same length and order.
     */
    public String[] tabTitles;
    private DownloadCacheMgrViewMode cacheMgrViewModel;
    /**
     * Stays null unless cache space is limited, which is why updateLoginState checks it before
     * coloring.
     */
    private TextView limitSpaceView;
    private View contentView;

    public CTDownloadManageFragment() {
        this.setContentLayoutId(R.layout.fragment_download_music);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view helper and its source type are set up only when the screen is not vertical;
        // portrait skips them.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        initViews(view);
        // Runs after initViews so contentView and limitSpaceView are already bound when colors are
        // applied.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.ll_content);

        tabTitles = new String[]{
                getString(R.string.mine_downloaded), getString(R.string.mine_downloading)
        };
        tabBar = view.findViewById(R.id.sliderBar);
        final LinearLayoutManager layoutManager = new KwLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tabBar.setLayoutManager(layoutManager);
        tabAdapter = new IndexAdapter(tabTitles, true);
        tabBar.setAdapter(tabAdapter);

        viewPager = view.findViewById(R.id.viewpager);
        List<BaseKuwoFragment> fragments = createFragments();
        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so with two pages neither page is torn down when it is
        // off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CTDownloadManageFragment.this.tabAdapter.setSelectedIndex(position);
                if (tabBar == null) return;
                try {
                    pageIndex = position;
                    // scroll the slider bar so the selected tab moves toward the middle
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Picks the child for the selected tab and its mirror counted from the other
                    // end, then scrolls by half the gap between their left edges; for example,
                    // with firstPos 0, lastPos 1 and position 1, lefts of 200 and 0 give a scroll
                    // of 100 pixels.
                    View firstView = tabBar.getChildAt(position - firstPos);
                    View lastView = tabBar.getChildAt(lastPos - position);

                    int firstLeft = firstView.getLeft();
                    int lastLeft = lastView.getLeft();

                    int newLeft = (firstLeft - lastLeft) / 2;
                    tabBar.smoothScrollBy(newLeft, 0);

                } catch (Exception e) {
                    // Any failure, such as a child that is not laid out and so is null, falls back
                    // to scrolling the selected position into view.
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
                // Changing the page fires onPageSelected, which then highlights the tab and
                // scrolls the strip.
                viewPager.setCurrentItem(position);
            }
        });


        if (ModuleFacade.impl.getDownloadCacheConfig().isSpaceLimited()) {
            limitSpaceView = view.findViewById(R.id.tv_limit_space);
            ViewUtils.setVisibility(View.VISIBLE, limitSpaceView);
            // The ViewModel is scoped to this fragment, while its LiveData is observed with the
            // view lifecycle so updates stop once the view is gone.
            cacheMgrViewModel = new ViewModelProvider(this).get(DownloadCacheMgrViewMode.class);
            cacheMgrViewModel.getCacheSize().observe(getViewLifecycleOwner(), this);
            // Paired with detachMsgs in onDestroyView.
            cacheMgrViewModel.attachMsgs();
        }

    }


    private List<BaseKuwoFragment> createFragments() {
        List<BaseKuwoFragment> fragments = new ArrayList<>();
        // List order must match tabTitles: index 0 is the finished page and index 1 the
        // downloading page.
        CTDownLoadFinishFragment finishFragment = new CTDownLoadFinishFragment();
        finishFragment.setHasBottomPadding(true);
        fragments.add(finishFragment);
        fragments.add(new CTDownLoadingFragment());

        SourceType sourceType = getSourceType();
        for (int i = 0; i < tabTitles.length; ++i) {
            String text = tabTitles[i];
            // Each page receives its title and a source type that appends that title as a child
            // under this fragment's source type.
            Bundle args = BaseKuwoFragment.createArguments(text, SourceType.makeSourceTypeWithRoot(sourceType).appendChild(text));
            fragments.get(i).setArguments(args);
        }
        return fragments;
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (isNightMode) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
            if (limitSpaceView != null) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), limitSpaceView);
            }
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
            if (limitSpaceView != null) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), limitSpaceView);
            }
        }
        if (tabAdapter != null) {
            // Rebinds the tab items so they redraw in the current mode.
            tabAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onChanged(String limitInfo) {
        // Receives each cache-size string from the ViewModel; it is registered only when space is
        // limited and limitSpaceView was looked up.
        ViewUtils.setText(limitInfo, limitSpaceView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cacheMgrViewModel is null when space is not limited, so there is nothing to detach in
        // that case.
        if (cacheMgrViewModel != null) {
            cacheMgrViewModel.detachMsgs();
            cacheMgrViewModel.getCacheSize().removeObserver(this);
        }
    }
}
