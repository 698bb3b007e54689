/*
 * Shows audiobook ranking tabs: the tag list is loaded from the presenter, and each tag becomes
 * one RankListFragment page in a ViewPager under a KwIndicator tab strip. The constructor picks
 * layouts by screen orientation, and onCreate reads the "index" and "selecttabid" arguments.
 * onViewCreated attaches the presenter, builds the views and calls loadTags. onSuccess stores the
 * tags and runs setupPager, which works out the starting tab, builds the pager adapter once and
 * binds the indicator. Switching pages reports an OPEN_PAGE statistic for the tag.
 */
package cn.zenrevik.ixrovik.fragment;

import presenters.TSRankPresenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.skin.SkinManager;

import stats.StatisticsReporter;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.TSChildTagListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

import navigation.BundleUtils;

import contract.TSRankView;

/**
 * tag列表展示fragment
 */
public class TSRankFragment extends BaseMvpFragment<TSRankView, TSRankPresenter> implements TSRankView, ViewPager.OnPageChangeListener, LoadStateView.OnRetryListener {
    /**
     * Filled by onSuccess and null before it; setupPager and createFragments iterate it without a
     * null check.
     */
    private List<TSTagInfo> tags;
    /**
     * The "index" argument, passed unchanged to every child page as "selectIndex".
     */
    private int index;
    /**
     * Starts as a child tag id from the arguments; selectCurrentTab replaces it with that child's
     * position inside its parent tag, and that position is what children receive.
     */
    private int selectTabId;
    /**
     * Pager page opened first; stays 0 when no child tag matches.
     */
    private int selectIndex = 0;
    /**
     * Created once on first use by pagerAdapter().
     */
    private FragmentTabAdapter pagerAdapter;

    protected LoadStateView stateView = null;

    private View contentView;
    private KwIndicator indicator;
    private ViewPager viewPager;

    /**
     * The child fragment manager; set in setupPager before pagerAdapter() needs it.
     */
    private FragmentManager fragmentManager;

    /**
     * Vertical screens get the vertical title and content layouts, and all others get the
     * landscape pair.
     */
    public TSRankFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_ixrovik_classify_detail_ver);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_ixrovik_classify_detail);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view helper and its source type are set up only in landscape.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        // The view is attached before loadTags is issued.
        presenter.attachView(this);
        initViews(view);
        presenter.loadTags();
    }

    private void initViews(View view) {
        stateView = new LoadStateView(view, this);
        contentView = view.findViewById(R.id.ll_content);
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewpager);

        ((AutoSplitTextView) view.findViewById(R.id.text_title)).setText("听书排行榜");

        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void onSuccess(List<TSTagInfo> tagInfos) {
        tags = tagInfos;
        setupPager();
    }

    /**
     * The error code is not inspected; every failure shows the server-error state.
     */
    @Override
    public void onLoadError(int code) {
        stateView.showServerError();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both default to 0 when the key or the arguments are missing.
        index = BundleUtils.getIntValue(getArguments(), "index", 0);
        selectTabId = BundleUtils.getIntValue(getArguments(), "selecttabid", 0);
    }

    @Override
    protected TSRankPresenter createPresenter() {
        return new TSRankPresenter();
    }

    @Override
    protected void updateLoginState(boolean login) {
        // Chooses between the deep and main background colors, then re-skins the indicator if it
        // exists yet.
        super.updateLoginState(login);
        if (login) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        if (indicator != null) {
            indicator.onSkinChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the adapter only on the first call; later calls return it with the fragments made
     * from the first tag list.
     */
    private FragmentTabAdapter pagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(fragmentManager, createFragments());
        }
        return pagerAdapter;
    }

    private void setupPager() {
        // Must run before createFragments reads selectTabId and before setCurrentItem uses
        // selectIndex.
        selectCurrentTab();
        List<String> titleList = new ArrayList<String>();
        for (int i = 0; i < tags.size(); i++) {
            titleList.add(tags.get(i).getName());
        }
        // Tab titles are the tag names in list order, so tab i matches fragment i.
        int padding = (int) getResources().getDimension(R.dimen.x25);
        IndicatorStyle style = IndicatorFactory.createStyle(getContext(), titleList, padding);
        indicator.applyStyle(style);
        indicator.setVisibility(View.VISIBLE);

        // Assigned before pagerAdapter() so the adapter is created with the child fragment
        // manager.
        fragmentManager = getChildFragmentManager();
        pagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(selectIndex);

        indicator.bindViewPager(viewPager);
        stateView.hideState();
    }

    private List<BaseKuwoFragment> createFragments() {
        List<BaseKuwoFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            // Each page receives its tag, its own position i, the resolved child position and the
            // outer "index" value.
            RankListFragment fragment = new RankListFragment();
            fragment.setFragmentTag(tags.get(i).getName());

            String tagName = SourceType.makeNoEmptyStr(tags.get(i).getName());
            Bundle args = createArguments(tagName, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tagName));
            args.putInt("index", i);
            args.putSerializable("tsTagInfo", tags.get(i));
            args.putInt("selectTabId", selectTabId);
            args.putInt("selectIndex", index);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * Searches every tag's child list for the id in selectTabId. The first hit, for example id 9
     * as the second child of the second tag, sets selectIndex to 1 and selectTabId to 1. With no
     * hit, both fields are left untouched.
     */
    private void selectCurrentTab() {
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                List<TSChildTagListInfo> child = tags.get(i).getChildTagListInfos();
                if (child != null && child.size() > 0) {
                    for (int j = 0; j < child.size(); j++) {
                        if (child.get(j).getId() == selectTabId) {
                            selectIndex = i;
                            selectTabId = j;
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only positions within the tag list report OPEN_PAGE, under the path of this fragment's
        // root plus the tag name.
        pageIndex = position;
        if (tags != null && position < tags.size()) {
            TSTagInfo tag = tags.get(position);
            if (tag != null) {
                String tagName = SourceType.makeNoEmptyStr(tag.getName());
                StatisticsReporter.report(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tagName).generatePath(), "OPEN_PAGE");
            }
        }
    }

}
