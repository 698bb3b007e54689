/*
 * Shows the audiobook category screen as a tab strip over a ViewPager with one
 * ClassifyListFragment per category. onCreate reads the preselected category ids from the
 * arguments and gets the view model scoped to MainActivity. onViewCreated attaches the presenter,
 * builds the views and requests the category list. onSuccess stores the list, publishes it to the
 * view model for other fragments, and calls setupPager to build the tabs and select the requested
 * one. LoadStateView shows loading and error states, and retry asks the presenter again.
 */
package cn.zenrevik.ixrovik.fragment;

import presenters.ClassifyPresenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import logging.Logger;

import stats.StatisticsReporter;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.skin.SkinManager;

import adapterbase.ClassifyPagerAdapter;

import viewmodel.ClassifyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import contract.ClassifyView;

/**
 * 听书的分类Tab页面
 */
public class IxroVikClassifyFragment extends BaseOnlineListFragment<ClassifyView, ClassifyPresenter, ClassifyBean> implements ClassifyView, ViewPager.OnPageChangeListener, LoadStateView.OnRetryListener {

    /**
     * Created in initViews; onLoading, onError and setupPager switch its state, so none of them
     * may run before initViews.
     */
    protected LoadStateView pageState = null;

    private ViewPager viewPager;
    /** The selected tab; the list base keeps its own page index of loaded pages. */
    private int pageIndex;
    private KwIndicator indicator;
    private ClassifyPagerAdapter pagerAdapter;
    /**
     * Set in onSuccess. The adapter's createFragment and getCount read this field directly, so
     * they always see the latest list.
     */
    private List<ClassifyBean> classifyList;

    private FragmentManager fragmentManager;
    private ClassifyViewModel classifyViewModel;
    /**
     * Empty by default, and filled from the arguments only on a fresh create. An empty classifyId
     * means no tab is preselected.
     */
    private String classifyId = "", subClassifyId = "";

    /**
     * The layouts depend on orientation: vertical devices get the vertical title bar and content
     * layout.
     */
    public IxroVikClassifyFragment() {
        super();
        if (DeviceUtils.isVertical()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_ixrovik_classify_detail_ver);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_ixrovik_classify_detail);
        }
    }

    /**
     * Must run before the first presenter callback, because those callbacks use pageState,
     * indicator and viewPager. The final call applies the current night mode to the background and
     * to the indicator, which has just been assigned.
     */
    private void initViews(View rootView) {
        pageState = new LoadStateView(rootView, this);
        indicator = rootView.findViewById(R.id.indicator);
        viewPager = rootView.findViewById(R.id.viewpager);
        AutoSplitTextView title = rootView.findViewById(R.id.text_title);
        title.setText("听书");
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Titles follow list order, and currentIndex is the first position whose id equals classifyId.
     * For example, ids [a, b, b] with classifyId "b" give 1, because the == -1 check stops later
     * matches from overwriting it.
     */
    private void setupPager() {
        List<String> pageTitles = new ArrayList<>();
        boolean isParamsValidate = !TextUtils.isEmpty(classifyId);
        int currentIndex = -1;
        for (int i = 0; i < classifyList.size(); i++) {
            pageTitles.add(classifyList.get(i).name);
            if (isParamsValidate && currentIndex == -1 && classifyList.get(i).id.equals(classifyId)) {
                currentIndex = i;
            }
        }

        IndicatorStyle indicatorStyle = null;
        if (DeviceUtils.isVertical()) {
            indicatorStyle = IndicatorFactory.createVerticalStyle(getContext(), pageTitles);
        } else {
            indicatorStyle = IndicatorFactory.createStyle(getContext(), pageTitles, (int) getResources().getDimension(R.dimen.x25));
        }

        indicator.setIndicatorStyle(indicatorStyle);
        indicator.setVisibility(View.VISIBLE);

        // The adapter is built only once. A later onSuccess reuses it, so the target index and sub
        // id captured below come from the first load.
        fragmentManager = getChildFragmentManager();
        if (pagerAdapter == null) {
            boolean isTargetTabSelected = isParamsValidate && currentIndex != -1;
            // The sub-tab id is forwarded only when the target tab was found and a non-empty sub
            // id was supplied.
            boolean shouldSelectSubClassify = isTargetTabSelected && !TextUtils.isEmpty(subClassifyId);

            int finalCurrentIndex = currentIndex;
            pagerAdapter = new ClassifyPagerAdapter(fragmentManager) {
                @Override
                public BaseKuwoFragment createFragment(int position) {
                    ClassifyBean classifyBean = classifyList.get(position);
                    String pageTag = SourceType.makeNoEmptyStr(classifyBean.name);
                    SourceType curSourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageTag);
                    // Only the page at the target index gets the sub id; every other page gets "".
                    String subTabId = shouldSelectSubClassify && position == finalCurrentIndex ? subClassifyId : "";
                    return ClassifyListFragment.newInstance(pageTag, curSourceType, position, classifyBean, subTabId);
                }

                @Override
                public int getCount() {
                    return classifyList.size();
                }
            };
        }
        viewPager.setAdapter(pagerAdapter);
        // Removing the listener before adding it keeps repeated setupPager calls from registering
        // it twice, which would report OPEN_PAGE twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // 如果currentIndex不为-1 则显示指定哪一个tab
        if (currentIndex != -1) {
            // This happens after setAdapter, because the pager needs an adapter to select an item.
            viewPager.setCurrentItem(currentIndex);
        }

        // The indicator is bound after the adapter and the current item are set, so it starts on
        // the selected tab.
        indicator.bindViewPager(viewPager);
        pageState.hideState();
    }

    @Override
    public void onError(int errorType) {
        // Every errorType shows the same server-error state.
        pageState.showServerError();
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (isNightMode) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        if (indicator != null) {
            indicator.applySkin();
        }
    }

    @Override
    public void onLoading() {
        pageState.showLoading();
    }

    @Override
    public void onRetry() {
        if (null != presenter) {
            presenter.requestData();
        }
    }

    @Override
    public void onSuccess(KwList<ClassifyBean> kwList) {
        super.onSuccess(kwList);
        Logger.log("IxroVikClassifyFragment", hashCode() + "onSuccess");

        // The list is published before setupPager, so observers of the shared ClassifyViewModel
        // list, such as the sub-category detail fragments, can resolve their entries. When the
        // view model is null, publishing is skipped.
        classifyList = kwList.getList();
        if (null != classifyViewModel) {
            classifyViewModel.setClassifyList(classifyList);
        }
        setupPager();
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject jsonObject) {
        super.parseExtraParams(savedInstanceState, jsonObject);
        // On restore, the ids are not re-read. optString returns "" for missing keys, which leaves
        // no preselection.
        if (savedInstanceState != null) {
            return;
        }
        classifyId = jsonObject.optString("key_classify_id");
        subClassifyId = jsonObject.optString("key_sub_classify_id");
    }

    public ClassifyPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    protected ClassifyPresenter createPresenter() {
        return new ClassifyPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        // Falls back to the active MainActivity when the fragment is not attached. If neither is a
        // MainActivity, classifyViewModel stays null.
        FragmentActivity activity = getActivity() != null ? getActivity() : MainActivity.getActiveInstance();
        if (activity instanceof MainActivity) {
            classifyViewModel = new ViewModelProvider((MainActivity) activity).get(ClassifyViewModel.class);
        }
        Logger.log("IxroVikClassifyFragment", " m:onCreate classifyListViewModel:" + classifyViewModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity() != null ? getActivity() : MainActivity.getActiveInstance();
        // Removes every observer that was registered with the activity as owner on the shared
        // list.
        if (activity != null && classifyViewModel != null) {
            classifyViewModel.getClassifyList().removeObservers(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageIndex = position;

        if (classifyList != null && position < classifyList.size()) {
            ClassifyBean classifyBean = classifyList.get(position);
            if (classifyBean != null) {
                String pageTag = SourceType.makeNoEmptyStr(classifyBean.name);
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageTag);
                StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ClassifyPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.saveFragmentStates(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!DeviceUtils.isVertical()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        presenter.attachView(this);

        initViews(view);
        presenter.requestData();
        Logger.log("IxroVikClassifyFragment", hashCode() + "onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ClassifyPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.restoreFragmentStates(savedInstanceState);
        }
    }

    @Override
    public String getPageType() {
        return "IxrovikClassify";
    }
}
