/*
 * Shows the chart list page: it asks the presenter for an ad block and the chart groups at the
 * same time and merges whichever results have arrived into one adapter list, with the ad item
 * first. Either callback may arrive first, so onSuccess prepends ads already received and
 * onAdsReceived rebuilds a list already shown. The grid layout depends on the auto-play setting
 * and the screen orientation. Tapping a chart opens BillBoardDetailFragment with that chart under
 * "billboardInfo" and reports the page opening.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.BillBoardPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.BillboardListAdapter;
import app.data.AdInfo;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import stats.StatisticsReporter;

import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.api.entity.AdQukuItem;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;

import decoration.SpaceItemDecoration;

import tracking.ScrollStatistics;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import contract.BillBoardView;

/**
 * <p>名称：音乐排行榜fragment</p>
 */
public class BillBoardFragment extends BaseMvpFragment<BillBoardView, BillBoardPresenter>
        implements BillBoardView, LoadStateView.OnRetryListener {

    private RecyclerView recyclerView;
    private BillboardListAdapter adapter;
    private View rootView;
    /**
     * Holds one ad item wrapping the whole received ad list; stays null until ads arrive.
     */
    private List<AdQukuItem> adList;
    /**
     * The list last handed to the adapter, including the ad item when there is one.
     */
    private List<BaseQukuItemList> billboardList;
    private LoadStateView statusHelper;
    /**
     * Starts true so the first view creation requests ads.
     */
    private boolean needRefresh = true;

    public BillBoardFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(DeviceUtils.isVerticalScreen() ? R.layout.fragment_bill_board_vertical : R.layout.fragment_bill_board);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initRecyclerView(View view) {
        // The load-state view sends retry clicks back to onRetryClick.
        statusHelper = new LoadStateView(view, this);
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        AutoSplitTextView titleView = view.findViewById(R.id.text_title);
        titleView.setText("排行榜");
        // Passes the night-mode flag, so true selects the deep background.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * The same column count is passed for both item-size arguments.
     */
    private void onColumnChanged(Integer needColumn) {
        if (adapter != null) {
            adapter.setItemSize(needColumn, needColumn);
        }
    }

    /**
     * Returns defaultVal only when there is no context or no resources; otherwise the resource
     * value is used and defaultVal is ignored.
     */
    private int getDimensionOrDefault(@DimenRes int resId, int defaultVal) {
        Context context = getContext();
        if (context == null) return defaultVal;
        Resources resources = context.getResources();
        if (resources == null) return defaultVal;
        return resources.getDimensionPixelSize(resId);
    }

    /**
     * Keeps billboards, without any earlier ad item, as the current list and, when ads exist,
     * rebuilds it with the ad item first. Uses adapter, so it must run after onViewCreated has
     * created it.
     */
    private void appendAdsToList(List<BaseQukuItemList> billboards) {
        // Dropping any earlier ad items first means a second ad delivery replaces the block
        // instead of adding another one.
        List<BaseQukuItemList> withoutAds = new ArrayList<>();
        for (BaseQukuItemList item : billboards) {
            if (!(item instanceof AdQukuItem)) {
                withoutAds.add(item);
            }
        }
        this.billboardList = withoutAds;
        if (this.adList != null) {
            List<BaseQukuItemList> withAds = new ArrayList<>();
            withAds.addAll(this.adList);
            withAds.addAll(this.billboardList);
            this.billboardList = withAds;
        }
        adapter.setData(this.billboardList);
    }

    @Override
    public void onAdsReceived(List<AdInfo> adInfoList) {
        // A null or empty ad list leaves earlier ads and the shown list untouched.
        if (adInfoList != null && adInfoList.size() > 0) {
            adList = new ArrayList<>();
            AdQukuItem adQukuItem = new AdQukuItem();
            adQukuItem.setAds(adInfoList);
            adList.add(adQukuItem);
            // Rebuilds only when charts are already shown; otherwise onSuccess picks up adList
            // when the charts arrive.
            if (billboardList != null && billboardList.size() > 0) {
                appendAdsToList(billboardList);
            }
            needRefresh = true;
        }
    }

    @Override
    public void onAdsEmpty() {

    }

    @Override
    public void onStateChanged(int loadStatus) {
        // Status 2 shows the network error, 3 the empty state, and any other value the server
        // error.
        if (loadStatus == 2) {
            statusHelper.showNetworkError();
        } else if (loadStatus == 3) {
            statusHelper.showEmpty();
        } else {
            statusHelper.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isConnected) {
        super.updateLoginState(isConnected);
        if (isConnected) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }
        // Both can still be null when this runs during view setup, hence the checks.
        if (statusHelper != null)
            statusHelper.refreshColors();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        ModuleFacade.impl.getMineProvider().onLoginStateChanged(this, isConnected);

    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
    }

    @Override
    public void onRetry() {
        statusHelper.showLoading();
    }

    @Override
    public void onRetryClick() {
        statusHelper.showLoading();
        presenter.loadBillboards();
    }

    @Override
    protected BillBoardPresenter createPresenter() {
        return new BillBoardPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments may be absent and are passed to parseParams as they are.
        parseParams(savedInstanceState, arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(List<BillboardInfoV2> billboards) {
        statusHelper.hideState();
        // A null or empty result hides the load state but leaves the previous list in place.
        if (billboards != null && billboards.size() > 0) {
            billboardList = new ArrayList<>();
            if (adList != null && adList.size() > 0) {
                billboardList.addAll(adList);
            }
            // Each group adds its charts in order, flattened into one list after any ad item.
            for (int i = 0; i < billboards.size(); i++) {
                billboardList.addAll(billboards.get(i).getBillboardList());
            }
            adapter.setData(billboardList);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before the loads start so their results can reach this view.
        presenter.attachView(this);
        rootView = getRootView();
        initRecyclerView(rootView);
        // Both requests start here, before the adapter below is created.
        if (needRefresh)
            presenter.loadAds();
        presenter.loadBillboards();
        adapter = new BillboardListAdapter(this);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Clicking an ad item or any other non-chart entry does nothing.
                if (adapter.getItem(position) instanceof BillboardInfo) {
                    BillboardInfo billboardInfo = (BillboardInfo) adapter.getItem(position);
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                    // The source path gets the chart name as its last step, or "unknown" when the
                    // item is null.
                    String name = billboardInfo != null ? SourceType.makeNoEmptyStr(billboardInfo.getName()) : "unknown";
                    sourceType.appendChild(name);
                    Bundle argument = BaseKuwoFragment.createArguments(name, sourceType);
                    argument.putSerializable("billboardInfo", billboardInfo);
                    NavManager.navigateToFragmentWithArgs(BillBoardDetailFragment.class, argument);
                    StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
                }
            }
        });
        boolean isVertical = DeviceUtils.isVerticalScreen();
        if (!isVertical) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        // With auto-play on, AutoFitGridManager fits cover-width columns into the list and reports
        // the count to onColumnChanged; otherwise a fixed staggered grid is used.
        if (ModuleFacade.impl.isAutoPlayEnabled()) {
            int paddingPixel = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(paddingPixel, recyclerView.getPaddingTop(), paddingPixel, recyclerView.getPaddingBottom());
            int itemWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int verticalPixel = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, itemWidth,
                    paddingPixel, verticalPixel, columns -> {
                onColumnChanged(columns);
            });
        } else {
            if (isVertical) {
                // Portrait uses three columns that scroll down.
                StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
            } else {
                // Landscape uses two rows that scroll sideways, spaced by the provider's
                // decoration or, if it returns none, by a local spacing decoration.
                StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                RecyclerView.ItemDecoration itemDecoration = ModuleFacade.impl.getUserInfoProvider().createItemDecoration(3, false);
                if (itemDecoration == null) {
                    SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(
                            getResources().getDimensionPixelSize(R.dimen.x15),
                            getResources().getDimensionPixelSize(R.dimen.x15), false);
                    spaceItemDecoration.setSpacing(getResources().getDimensionPixelSize(R.dimen.x23));
                    recyclerView.addItemDecoration(spaceItemDecoration);
                } else {
                    recyclerView.addItemDecoration(itemDecoration);
                }
            }
        }
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollOffset = 0;
            // Computed once when the listener is built: the player width (375 without a context)
            // plus x36 (0 without a context).
            private final int headerOffset = getDimensionOrDefault(R.dimen.big_player_width, 375)
                    + getDimensionOrDefault(R.dimen.x36, 0);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change of this list is reported.
                ScrollStatistics.instance.reportScroll(2, "BILLBOARD_LIST", newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public String getPageType() {
        return "Any";
    }

}
