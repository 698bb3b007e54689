/*
 * Shows the song lists of one category as a paged grid and opens SongListDetailFragment for the
 * entry the user taps. onViewCreated reads the category or a sheet id, builds the grid, installs
 * the adapter and asks the presenter for page 0 while a loading state is shown. The presenter
 * answers through onSuccess, which appends the page and decides whether more exist, or through
 * onLoadError. Scrolling to the last item while more pages exist adds a loading footer and
 * requests the next page. The page, loadingMore and hasMore fields are shared between the scroll
 * listener and these callbacks, so only one request runs at a time.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import mvp.SongSheetPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongListAdapter;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ImageCacheUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import navigation.BundleUtils;
import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import stats.StatisticsReporter;

import tracking.ScrollStatistics;

import contract.SongSheetView;

public class SongSheetFragment extends BaseMvpFragment<SongSheetView, SongSheetPresenter>
        implements SongSheetView, View.OnClickListener, LoadStateView.OnRetryListener {
    private RecyclerView recyclerView;
    private CategoryListInfo category;
    private RelativeLayout contentLayout;

    private SongListAdapter adapter;
    private GridLayoutManager layoutManager;
    private LoadStateView statusView;
    /**
     * page is zero-based and is changed only by refreshSongs and onLoadError. pageSize is sent to
     * the presenter, while onSuccess compares the response size with the literal 20.
     */
    private int page = 0, pageSize = 20;
    /**
     * Holds every page loaded so far. The adapter is given the whole list after each successful
     * load.
     */
    private List<SongListInfo> songs = new ArrayList<>();
    /**
     * Filled in parseExtraParams from "key_id". It is only used when no category was passed.
     */
    private long sheetId;
    /**
     * Set when a next-page request starts and cleared in both onSuccess and onLoadError. It stops
     * the scroll listener from sending a second request while one is pending.
     */
    private boolean loadingMore;
    /**
     * Stays false until the first successful load, so no next-page request can start before page 0
     * arrives.
     */
    private boolean hasMore;
    private String title = "歌单";

    /**
     * A category's id takes precedence over sheetId. The current page and pageSize go with the
     * request.
     */
    private void loadSongs() {
        long id = sheetId;
        if (category != null) {
            id = category.getId();
        }
        presenter.loadSongs(id, page, pageSize);
    }

    public SongSheetFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_songsheet);
    }

    private void initAdapter() {
        adapter = new SongListAdapter(this);
        adapter.setOnItemClickListener(this::onSongListClick);
    }

    /**
     * Only SongListInfo items navigate. The tapped entry's name is appended to this page's source
     * path, and that path is used both in the arguments and in the OPEN_PAGE event.
     */
    private void onSongListClick(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof SongListInfo) {
            SongListInfo info = (SongListInfo) adapter.getItem(position);
            String title = SourceType.makeNoEmptyStr(info.getName());
            SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
            NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class,
                    BundleUtils.newBuilder().put("songlist", info).setTitle(title).setSourceType(type).build());
            StatisticsReporter.reportEvent(type.generatePath(), "OPEN_PAGE");
        }
    }

    /**
     * The adapter is created after initRecyclerView, so an early callback from AutoFitGridManager
     * can arrive while it is still null.
     */
    private void onCoverSizeChanged(Integer size) {
        if (adapter != null) {
            adapter.setItemSize(size, size);
        }
    }

    /**
     * A refresh resets to page 0 and drops earlier results, while a load-more steps the page
     * forward. For example, with pages 0 and 1 loaded, page goes to 2. If that request fails,
     * onLoadError sets it back to 1, so the next scroll asks for page 2 again.
     */
    private void refreshSongs(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            songs.clear();
        } else {
            page++;
        }
        loadSongs();
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When parseParams returns false, the category is read from the "categoryListInfo"
            // argument that SongListFragment writes.
            if (!parseParams(savedInstanceState, bundle)) {
                this.category = (CategoryListInfo) BundleUtils.getValue(getArguments(), "categoryListInfo");
            }
        }
    }

    private void showSongs(List<SongListInfo> songs) {
        // Receives the accumulated list rather than only the newest page.
        adapter.setData(songs);
    }

    /**
     * A failure on the first page replaces the content with a state view: code 2 shows a network
     * error, code 3 shows empty and any other code shows a server error. Failures on later pages
     * show a toast and step the page counter back so the same page is requested again.
     */
    @Override
    public void onLoadError(int code) {
        if (page == 0) {
            if (code == 2) {
                statusView.showNetworkError();
            } else if (code == 3) {
                statusView.showEmpty();
            } else {
                statusView.showServerError();
            }
        } else {
            ToastUtil.postToastForced("网络异常");
            page--;
        }
        // Clearing the flag and removing the footer lets a later scroll to the end try again.
        loadingMore = false;
        if (adapter != null) {
            adapter.removeLoadingFooter();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        // true selects the deep_background colour and false selects main_background_color.
        // onViewCreated passes the skin's night-mode flag here.
        if (isLogin) {
            cn.zenrevik.base.util.ViewUtils
                    .setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        } else {
            cn.zenrevik.base.util.ViewUtils
                    .setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
        }

        if (adapter != null) {
            // Rebinds the visible items so they pick up the new state.
            adapter.notifyDataSetChanged();
        }

        AppDelegate delegate = ModuleFacade.impl;

        delegate.getMineProvider().onLoginStateChanged(this, isLogin);
    }

    @Override
    protected SongSheetPresenter createPresenter() {
        return new SongSheetPresenter();
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    protected RecyclerView initRecyclerView(View root, int rvId) {
        RecyclerView result = root.findViewById(rvId);

        // In the auto-fit branch, the column spacing is used as both left and right padding, and
        // AutoFitGridManager sizes the covers.
        if (ModuleFacade.impl.isAutoPlayEnabled()) {
            // auto play
            int columnSpacing = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpacing = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            result.setPadding(
                    columnSpacing,
                    result.getPaddingTop(),
                    columnSpacing,
                    result.getPaddingBottom()
            );
            int crossSize = getResources()
                    .getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            new AutoFitGridManager(result, crossSize, columnSpacing, rowSpacing,
                    this::onCoverSizeChanged);
        } else {

            boolean pad = DeviceUtils.isPad(true, KwApp.getInstance());
            RecyclerView.LayoutManager manager = createLayoutManager(pad);
            result.setLayoutManager(manager);
            RecyclerView.ItemDecoration decoration = createItemDecoration(pad);
            if (decoration != null) {
                result.addItemDecoration(decoration);
            }

            // The manager is read back and cast, so createLayoutManager must return a
            // GridLayoutManager here. The span lookup below depends on this field.
            layoutManager = (GridLayoutManager) result.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The loading footer fills a whole row, and every other item takes one cell.
                    // For example, with a span count of 4, the footer takes all 4 cells.
                    if (adapter != null && adapter.isLoadingItem(position)) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

        onRecyclerViewCreated(result);

        return result;
    }

    @Override
    public void onRetry() {
        // Requests the current page again, which is page 0 whenever the error state view is
        // showing.
        statusView.showLoading();
        loadSongs();
    }

    @Override
    protected void parseExtraParams(Bundle bundle, JSONObject jsonObject) {
        super.parseExtraParams(bundle, jsonObject);
        // A missing "key_id" gives 0 from optLong. The title read here replaces the default and is
        // used when no category is present.
        sheetId = jsonObject.optLong("key_id");
        title = jsonObject.optString("key_title");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments(savedInstanceState);
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        statusView = new LoadStateView(view, this);
        contentLayout = view.findViewById(R.id.rl_content);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.instance.reportScrollState(2,
                        "SONGLIST_CATEGORY_LIST", newState);
                // A next page is requested only when more pages exist, the list is not empty, the
                // last item is visible and no load is pending. For example, with 40 items and
                // position 39 visible, 39 >= 39 triggers the request.
                if (hasMore) {
                    GridLayoutManager layoutManager = (GridLayoutManager) SongSheetFragment.this.recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (totalItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1 && !loadingMore) {
                        loadingMore = true;
                        // The footer is added before the request and is removed in onSuccess or
                        // onLoadError.
                        adapter.addLoadingFooter();
                        refreshSongs(false);
                    }
                }
            }
        });
        AutoSplitTextView titleView = view.findViewById(R.id.text_title);

        // The title shows the category name when a category was passed. Otherwise it shows the
        // title field.
        if (category != null) {
            titleView.setText(category.getName());
        } else {
            titleView.setText(title);
        }

        View playBig = view.findViewById(R.id.layout_play_big);
        if (playBig != null) {
            // The large play area is shown and wired to this page's source type only on non-pad
            // devices, and it is hidden on pads.
            if (!DeviceUtils.isPad()) {
                playBig.setVisibility(View.VISIBLE);
                initViewHelper(view);
                getViewHelper().setSourceType(getSourceType());
            } else {
                playBig.setVisibility(View.GONE);
            }
        }

        // The adapter is installed before refreshSongs(true) so the loaded data has somewhere to
        // go. The loading state then covers the content until a response arrives.
        initAdapter();
        recyclerView.setAdapter(adapter);
        refreshSongs(true);
        statusView.showLoading();

        updateLoginState(SkinManager.getInstance().isNightMode());

        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_icon_back:
                NavManager.popBackStack();
                break;
            case R.id.iv_top_home:
                cn.zenrevik.base.util.ChargeUtils.goHome(getContext());
                break;
            case R.id.iv_top_relax:
                RelaxFragment.reportSource(getSourceType());
                break;
            case R.id.iv_search:
                SearchFragment.clearSearchCache();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPageLoadReporter(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the image cache for this fragment's context when the fragment is destroyed.
        ImageCacheUtils.release(getContext());
    }

    @Override
    public void onSuccess(List<SongListInfo> songListInfos) {
        if (adapter != null) {
            adapter.removeLoadingFooter();
        }
        statusView.hideState();
        // The new page is appended and the whole list is shown again.
        songs.addAll(songListInfos);
        // A page shorter than 20 is treated as the last one. With exactly 40 results, page 2 is
        // requested, returns 0 items and sets hasMore to false.
        if (songListInfos.size() < 20) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        loadingMore = false;
        showSongs(songs);

        // Reports that the page finished loading under the "SONGLIST_CATEGORY" tag.
        this.finishPageLoadDefault("SONGLIST_CATEGORY");
    }
}
