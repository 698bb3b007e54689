/*
 * Pairs a horizontal index bar with a ViewPager. Each of the 27 entries in letters, a first tab
 * followed by A to Z, gets a page built as an ArtistChildDetailFragment. Each page receives this
 * fragment's category "id" and its entry as "mIndex". Selection runs both ways: tapping an entry
 * switches the page, and a page change marks the entry as selected and scrolls the bar to bring it
 * toward the middle.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.IndexAdapter;
import app.delegate.ModuleFacade;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;
import adapterbase.ClassifyPagerAdapter;

public class ArtistChildFragment extends LazyLoadFragment {
    private RecyclerView sliderBar;
    /**
     * Index labels in page order. Each label is passed unchanged as its page's index tag and as
     * its source-path child.
     */
    public String[] letters = {"热", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R","S", "T",
            "U", "V", "W", "X", "Y", "Z"};
    private IndexAdapter sliderAdapter;
    private ViewPager viewPager;
    /**
     * From the "id" argument; getInt yields 0 when the key is absent.
     */
    private int categoryId;

    public ArtistChildFragment() {
        this.setContentLayoutId(R.layout.fragment_child_artist);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (sliderAdapter != null) {
            sliderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.debug("kuwolog", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.debug("kuwolog", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sliderBar = view.findViewById(R.id.sliderBar);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("id");
        }
        final LinearLayoutManager layoutManager = new KwLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        sliderBar.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = ModuleFacade.impl.getUserInfoProvider().getItemDecoration(4, DeviceUtils.isVerticalScreen());
        if (itemDecoration != null) {
            sliderBar.addItemDecoration(itemDecoration);
        }
        sliderAdapter = new IndexAdapter(letters);
        sliderBar.setAdapter(sliderAdapter);
        viewPager = view.findViewById(R.id.viewpager);
        // One page per label; each page's source path is this fragment's path plus the label.
        ClassifyPagerAdapter adapter = new ClassifyPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return letters.length;
            }

            @Override
            public BaseKuwoFragment createFragment(int position) {
                ArtistChildDetailFragment fragment = new ArtistChildDetailFragment();
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(letters[position]);
                Bundle bundle = BaseKuwoFragment.createArguments(letters[position], sourceType);
                bundle.putInt("id", categoryId);
                bundle.putString("mIndex", letters[position]);
                fragment.setArguments(bundle);
                return fragment;
            }
        };
        viewPager.setAdapter(adapter);
        // Page 0 is current right after setAdapter, so the bar starts with the first entry
        // selected to match.
        sliderAdapter.setSelectedIndex(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                sliderAdapter.setSelectedIndex(position);
                if (sliderBar == null) return;
                try {
                    pageIndex = position;
                    //那当前view枸算偏差
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // Takes the selected child's left edge and that of the child mirrored across
                    // the visible range, then scrolls by half their difference. For example, with
                    // items 0 to 8 visible and position 2, children 2 and 6 at 200 and 600 give a
                    // scroll of -200. Child 2 then lands at 400, the midpoint of the pair.
                    int left1 = sliderBar.getChildAt(position - firstItem).getLeft();
                    int left2 = sliderBar.getChildAt(lastItem - position).getLeft();
                    int nextItem = (left1 - left2) / 2;
                    sliderBar.smoothScrollBy(nextItem, 0);
                } catch (Exception e) {
                    //报错只能用这个
                    if (sliderBar != null) {
                        // getChildAt returns null when the index falls outside the laid-out
                        // children, and the resulting exception lands here; the bar then only
                        // scrolls until the entry is visible.
                        sliderBar.smoothScrollToPosition(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sliderAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }

}
