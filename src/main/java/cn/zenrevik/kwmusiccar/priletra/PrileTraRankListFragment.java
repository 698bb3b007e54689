/*
 * Shows a ranking screen with a horizontal strip of category tabs from MusicApi.getCategories and
 * a paged list of RankItem entries from MusicApi.getRankList for the selected category. When
 * onResume finds no list items, it calls loadTabs, which selects the first category and calls
 * loadData(true); a tab click does the same for the clicked category. Scrolling to the last item
 * while hasMore is set calls loadData(false) for the next page. A generation counter drops list
 * responses that a later refresh has superseded, and onRetry reloads either the tabs or the list
 * depending on loadFailed.
 */
package cn.zenrevik.kwmusiccar.priletra;

import decoration.SpaceItemDecoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.priletra.ui.LoadMoreAdapter;
import app.priletra.ui.TitleIndexAdapter;

import api.MusicApi;
import callback.ResultCallback;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import logging.Logger;

import app.model2.RequestResult;

import tracking.ScrollStatistics;

import model.CategoryItem;
import model.RankItem;

import java.util.List;

/**
 * Implements OnRetryListener so the LoadStateView built in initViews calls onRetry when the user
 * asks to retry.
 */
public class PrileTraRankListFragment extends BaseKuwoFragment implements LoadStateView.OnRetryListener {


    private View contentView;

    private RecyclerView categoryList;

    /**
     * tab页适配器
     */
    private TitleIndexAdapter categoryAdapter;

    private RecyclerView recyclerView;

    /**
     * Name of the selected category, used as the middle segment of the source path built in
     * onItemClick; empty until the tabs load.
     */
    private String categoryName ="";

    /**
     * 当前页
     */
    private int page =1;

    /**
     * 每页数量
     */
    private int pageSize = 30;

    private LoadMoreAdapter rankAdapter;

    /**
     * 是否加载更多
     */
    private boolean loadingMore;

    /**
     * 是否还有更多数据
     */
    private boolean hasMore = true;

    /**
     * Category id sent to getRankList; it starts from the "listId" argument and is then
     * overwritten by the first tab and by each clicked tab.
     */
    private int listId;

    private LoadStateView statusView;

    /**
     * 分类标签是否加载失败
     */
    private boolean loadFailed;

    /**
     * 列表请求代数，刷新时递增
     */
    private int requestGeneration;

    private NavController navController;


    public PrileTraRankListFragment() {
        // The layout is chosen once, at construction, from the orientation; setupRecyclerView
        // checks the orientation again on its own.
        setContentLayoutId(DeviceUtils.isPortrait() ? R.layout.priletra_rankinglist_fragment_portrait : R.layout.priletra_rankinglist_fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so listId stays 0 until the tabs load.
            listId = bundle.getInt("listId");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {

        // Stored for onItemClick, which navigates through it.
        navController = NavHostFragment.findNavController(this);

        statusView = new LoadStateView(view, this);

        categoryList = view.findViewById(R.id.sliderBar);
        LinearLayoutManager tabLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(tabLinearLayoutManager);


        recyclerView = view.findViewById(R.id.recycler);

        // 列表
        setupRecyclerView();


    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager;

        // Portrait shows a grid of 3 columns, and landscape shows a single horizontal row.
        if (DeviceUtils.isPortrait()) {
            layoutManager = new KwGridLayoutManager(getContext(), 3);
        } else {
            layoutManager = new KwLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        }
        SpaceItemDecoration decoration = new SpaceItemDecoration();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);

        rankAdapter = new LoadMoreAdapter(getActivity());
        recyclerView.setAdapter(rankAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动状态统计
                ScrollStatistics.instance.reportScrollState(2, "PRILETRA_RANK", newState);
                if (hasMore) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem;
                    // Load-more detection needs a LinearLayoutManager (a GridLayoutManager is
                    // one); any other manager returns here without loading.
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else {
                        return;
                    }

                    int totalItemCount = layoutManager.getItemCount();
                    // This fires on scroll-state changes, only when the last item is visible, no
                    // load is running and the list is not empty. For example, with 30 items and
                    // last visible position 29 (30 - 1), page 2 is requested. loadingMore is set
                    // first so that later state changes cannot start a second request.
                    if (lastVisibleItem == (totalItemCount - 1) && !loadingMore && totalItemCount > 0) {
                        loadingMore = true;
                        // The loading row is posted to run later instead of changing the adapter
                        // inside the scroll callback.
                        recyclerView.post(this::showLoadingItem);
                        loadData(false);
                    }
                }
            }

            private void showLoadingItem() {
                rankAdapter.appendLoading();
            }
        });

        rankAdapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Any Throwable from the RankItem cast or from navigation is logged and swallowed. The source
     * path is root / category / title. Type 1 opens the detail destination and every other type
     * opens the music detail destination, each popping an existing instance of that destination
     * (inclusive) first.
     */
    private void onItemClick(BaseListAdapter baseAdapter, int position) {
        RankItem mData;
        try {
            mData = (RankItem) baseAdapter.getItem(position);


            String sourceData = SourceType.makeNoEmptyStr(categoryName);
            String title = SourceType.makeNoEmptyStr(mData.getTitle());
            Bundle args = createArguments(title, SourceType.makeSourceTypeWithRoot(getSourceType())
                    .appendChild(sourceData).appendChild(title));

            args.putLong("id", mData.getId());
            args.putString("title", mData.getTitle());
            args.putString("img", mData.getImg());
            if (mData.getType() == 1) {

                //type=1
                NavOptions navOptions = new NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.PrileTraDetailFragment, true)
                        .build();
                navController.navigate(R.id.action_younmode_to_detailFragment, args, navOptions);
            } else {
                NavOptions navOptions = new NavOptions.Builder().setLaunchSingleTop(true)
                        .setPopUpTo(R.id.PrileTraMuiscDetailFragment, true)
                        .build();
                navController.navigate(R.id.action_younmode_to_musicdetailFragment, args, navOptions);
            }
        } catch (Throwable e) {
            Logger.d("PrileTraRankListFragment", "跳转异常 " + e.getMessage());
        }
    }

    /**
     * A refresh restarts at page 1, increments the generation, clears the adapter and shows the
     * loading state. A load-more only advances the page.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            page =1;
            requestGeneration++;
            rankAdapter.clearItems();
            statusView.showLoading();
        }else {
            page ++;
        }

        // Captured so the callback can detect a newer refresh. Without this check, a slow
        // load-more response arriving after a tab switch would append items from the old category.
        final int generation = requestGeneration;
        MusicApi.getRankList(page, pageSize, listId, new ResultCallback<List<RankItem>>() {
            @Override
            public void onResult(RequestResult<List<RankItem>> requestResult) {
                if (generation != requestGeneration) {
                    return;
                }
                // Runs for both success and failure within the current generation, so a new
                // load-more can start after either outcome.
                loadingMore = false;
                if (rankAdapter != null)  rankAdapter.removeLoading();
                if (requestResult.isOk()) {
                    if (isRefresh) {
                        statusView.hideState();

                        rankAdapter.setItems(requestResult.getData());

                    } else {
                        rankAdapter.addItems(requestResult.getData());

                    }
                    // Paging stops when a page comes back empty, or when the first returned item's
                    // getSequence() equals the adapter's item count after the new items were
                    // added.
                    if (requestResult.getData().isEmpty() || requestResult.getData().get(0).getSequence() == rankAdapter.getItemCount()) {
                        //全部加载完毕
                        hasMore = false;
                    }
                } else {
                    loadFailed = false;
                    if (isRefresh) {
                        statusView.showNetworkError();
                    } else {
                        // Stepping the page back makes the next scroll to the end request the same
                        // page again. A failed refresh instead shows the network-error state.
                        page--;
                    }
                }
            }
        });
    }

    /**
     * On success, builds the tab adapter and loads the first category's list. On failure, shows
     * the error state and sets loadFailed so that onRetry calls this method again instead of
     * loadData.
     */
    private void loadTabs() {
        MusicApi.getCategories(new ResultCallback<List<CategoryItem>>() {
            @Override
            public void onResult(RequestResult<List<CategoryItem>> requestResult) {
                if (requestResult.isOk()) {
                    final List<CategoryItem> dataBeans = requestResult.getData();
                    categoryAdapter = new TitleIndexAdapter(PrileTraRankListFragment.this, dataBeans);
                    categoryList.setAdapter(categoryAdapter);
                    categoryAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseListAdapter adapter, int position) {

                            // Reset so that paging works again for the new category after the old
                            // one reached its end.
                            hasMore = true;
                            categoryAdapter.setSelectedPosition(position);
                            listId = dataBeans.get(position).getId();
                            categoryName = dataBeans.get(position).getName();
                            loadData(true);
                        }

                    });
                    // The first category replaces any listId taken from the arguments.
                    listId = dataBeans.get(0).getId();
                    categoryName = dataBeans.get(0).getName();
                    loadData(true);
                } else {
                    statusView.showNetworkError();
                    loadFailed = true;
                }
            }
        });
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(inflater, rootView, savedInstanceState);

        // Views are looked up from getRootView() rather than from the rootView parameter.
        this.contentView = getRootView();
        initViews(contentView);
    }

    @Override
    public void onRetry() {
        // loadFailed is set only when loading the tabs fails; otherwise a retry refreshes the
        // current category's list.
        if (loadFailed) {
            loadTabs();
        }else {
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading runs only while the list is empty, so returning to a populated screen keeps its
        // items and paging state. The page-in report is sent only when the "index" argument is 0;
        // the default of -1 covers the case where the argument is absent.
        if (rankAdapter == null || rankAdapter.getItems().isEmpty()) {
            statusView.showLoading();
            loadTabs();
            if (getArguments() != null && (getArguments().getInt("index", -1) == 0)) {
                reportPageIn();
            }


        }
    }


}
