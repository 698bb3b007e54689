/*
 * Screen that shows one hi-res zone as a grid or list of modules and lets the user open or play
 * each one. The zone comes from the arguments, or from HiResAlbumPresenter.loadZone when a type
 * key was parsed; that result arrives in onZoneLoaded and reaches the adapter through bindZone.
 * Tapping a row opens a song list or album page depending on the module type. The play button
 * either toggles the current playback or asks the presenter for songs, which come back through
 * showSongs. Load failures show a full-page state when no rows are shown and a toast otherwise.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum;

import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MemoryLeakUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;
import app.activity.PlayController;
import app.activity.ToastUtil;

import account.PlayerManager;

import app.skin.SkinManager;
import app.delegate.ModuleFacade;

import tracking.ScrollStatistics;

import navigation.BundleUtils;
import navigation.NavManager;

import prefs.PreferenceStore;

import stats.StatisticsReporter;
import logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import refresh.RefreshListener;

public class HiResAlbumFragment extends BaseMvpFragment<HiResAlbumView, HiResAlbumPresenter> implements HiResAlbumView {
    private static final String TAG = HiResAlbumFragment.class.getSimpleName();

    /**
     * JSON key read in parseExtraParams to fill typeKey, the zone id passed to the presenter.
     */
    public static String KEY_TYPE = "key_type";

    private TextView titleView;

    private RecyclerView recyclerView;
    private HiResAlbumAdapter adapter;

    private LoadStateView pageState;

    private RefreshLayout refreshLayout;

    /**
     * Zone being shown. It is set from the arguments in onCreate or by onZoneLoaded, and bindZone
     * puts it on screen.
     */
    private HiResZone zone;
    private RefreshListener callback;

    private HiResAlbumAdapter.OnItemPlayListener itemClickListener;
    private BaseListAdapter.OnItemClickListener adapterClickListener;
    private LoadStateView.OnRetryListener retryListener;
    /**
     * Zone id from the parsed parameters; loadData does nothing while it is null or empty.
     */
    private String typeKey;

    /**
     * The content layout is fixed here by screen orientation, before any view is created.
     */
    public HiResAlbumFragment() {
        adapterClickListener = (adapter, position) -> onItemClick(adapter, position);
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.hires_album_vertical);
        } else {
            setContentLayoutId(R.layout.hires_album);
        }
    }

    /**
     * Callback from AutoFitGridManager with the computed column width. Covers are made square, so
     * a width of 200 gives 200 by 200. Calls are ignored once the adapter has been dropped.
     */
    private void updateGridSize(Integer width) {
        if (adapter != null) {
            adapter.setCoverSize(width, width);
        }
    }

    /**
     * Opens the page for a tapped module. Type "8" goes to SongListDetailFragment with a
     * SongListInfo, type "13" goes to AlbumMusicFragment with an AlbumInfo, and any other type
     * does nothing. A module with no name is only logged, yet its OPEN_PAGE statistic is still
     * sent.
     */
    private void onItemClick(BaseListAdapter adapter, int position) {
        if (!(adapter.getItem(position) instanceof HiResZone.HiResModule)) {
            return;
        }

        HiResZone.HiResModule module = (HiResZone.HiResModule) adapter.getItem(position);
        switch (module.getType()) {
            case "8": {
                SongListInfo songListInfo = new SongListInfo();
                songListInfo.setName(module.getName());
                songListInfo.setImageUrl(module.getCoverUrl());
                songListInfo.setId(String.valueOf(module.getId()));
                // The source path starts at this page's source type and gains the module name as a
                // child when the name is known; the same path is passed to the next page and to
                // statistics.
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                if (module.getName() != null) {
                    sourceType.appendChild(module.getName());
                    Bundle bundle = BaseKuwoFragment.createArguments(module.getName(), sourceType);
                    bundle.putSerializable("key_songlist_info", songListInfo);
                    NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, bundle);
                } else {
                    Logger.warn(TAG, StringUtils.format(" onItemClick item:%s ", module));
                }

                Map<String, String> argMap = new HashMap<>();
                argMap.put("EVENT_NAME",
                        "click_HiresAudio_Album");
                argMap.put("page_id", getPageType());
                argMap.put("elem_name", module.getName());
                argMap.put("elem_id", Long.toString(module.getId()));
                StatisticsReporter.sendEventWithParams(sourceType.generatePath(), "OPEN_PAGE",
                        argMap);
                break;
            }

            case "13": {
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.setName(module.getName());
                albumInfo.setImageUrl(module.getCoverUrl());
                albumInfo.setId(String.valueOf(module.getId()));
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                if (module.getName() != null) {
                    sourceType.appendChild(module.getName());
                    Bundle bundle = BaseKuwoFragment.createArguments(module.getName(), sourceType);
                    // Both module types put their info object under the same key_songlist_info
                    // key.
                    bundle.putSerializable("key_songlist_info", albumInfo);
                    NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, bundle);
                } else {
                    Logger.warn(TAG, StringUtils.format(" onItemClick item:%s ", module));
                }
                StatisticsReporter.sendEvent(sourceType.generatePath(true), "OPEN_PAGE");
                break;
            }
        }
    }

    private void onRetry() {
        loadData();
    }

    /**
     * Handles the play button, for types "8" and "13" only. If isPreAutoPlayList matches the
     * module, the button toggles: playing or buffering pauses, and any other status resumes
     * through continuePlay, with each case reporting a statistic. Otherwise the presenter loads
     * page 0 of the module's songs, which reach showSongs and replace the playlist.
     */
    private void onPlayClick(int position) {
        HiResZone.HiResModule module = adapter.getItem(position);
        if ("8".equals(module.getType()) || "13".equals(module.getType())) {
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            if (module.getName() != null) {
                sourceType.appendChild(module.getName());
            }
            if (PlayerStateManager.getInstance().isPreAutoPlayList(module.getId())) {

                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);

                if (PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING || PlayerManager.getInstance().getStatus() == PlayProxy.Status.BUFFERING) {
                    PlayerManager.getInstance().pause();
                    StatisticsReporter.sendEvent(sourceType.generatePath(true), "PAUSE");
                } else {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HIRES_ALBUM_FRAGMENT);
                    StatisticsReporter.sendEvent(sourceType.generatePath(true), "PLAY");
                }
            } else {
                if ("8".equals(module.getType())) {
                    presenter.loadSongs(module.getId(), 0, sourceType);
                } else if ("13".equals(module.getType())) {
                    presenter.loadAlbumSongs(module.getId(), 0, sourceType);
                }
            }
        }
    }

    /**
     * A zone passed directly in the arguments needs no request, so nothing is loaded without a
     * type key.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(typeKey)) {
            presenter.loadZone(typeKey);
        }
    }

    /**
     * Runs from onCreate. When parseParams returns true the method stops there, so a zone stored
     * under key_page_hi_res_zone is read only when it returns false.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (parseParams(savedInstanceState, bundle)) {
            return;
        }
        if (bundle.containsKey("key_page_hi_res_zone")) {
            zone = (HiResZone) BundleUtils.getValue(getArguments(), "key_page_hi_res_zone");
        }
    }

    /**
     * Needs titleView and adapter, so it can only run after onViewCreated. A zone without modules
     * leaves the title and rows as they are, but the skin's night mode is applied either way.
     */
    private void bindZone() {
        if (zone != null && zone.getModules() != null) {
            ViewUtils.setTextDescription(zone.getTitle(), titleView);
            titleView.setText(zone.getTitle());
            adapter.setData(zone.getModules());
        }
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * With no rows shown, code 3 shows the empty state, 2 the network error and any other code the
     * server error. When rows are already shown, the content stays and showErrorToast reports the
     * code. Refresh and load-more are finished as failed in both cases.
     */
    @Override
    public void onLoadStateChanged(int code) {
        if (pageState == null) {
            return;
        }
        pageState.hideState();

        if (adapter != null && adapter.getItemCount() <= 0) {
            if (code == 3) {
                pageState.showEmpty();
            } else if (code == 2) {
                pageState.showNetworkError();
            } else {
                pageState.showServerError();
            }
        } else {
            showErrorToast(code);
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void onZoneLoaded(HiResZone zone) {
        // Replaces any zone taken from the arguments with the one the presenter matched.
        pageState.hideState();
        this.zone = zone;
        bindZone();
    }

    /**
     * On top of the base behaviour, repaints the root background, recolours the row titles and
     * tells the mine provider about the skin mode.
     */
    @Override
    protected void updateLoginState(boolean isDarkMode) {
        super.updateLoginState(isDarkMode);
        ViewUtils.setBackgroundColor(
                SkinManager.getInstance().getColor(isDarkMode ? R.color.deep_background : R.color.main_background_color),
                getRootView()
        );

        if (adapter != null) {
            adapter.setDarkMode(isDarkMode);
        }

        ModuleFacade.impl.getMineProvider().onSkinModeChanged(this, isDarkMode);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The view is attached before loadData so the presenter's getView checks pass.
        presenter.attachView(this);
        loadData();

        View view = getRootView();
        if (view != null) {
            retryListener = () -> onRetry();
            pageState = new LoadStateView(view, true, retryListener);
        }
    }

    @Override
    public void showLoading() {
        if (pageState != null) {
            pageState.showLoading();
        }
    }

    /**
     * A decoration from the user info provider wins; when it returns null, the wide decoration for
     * the grid or list mode is used.
     */
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isGrid) {
        RecyclerView.ItemDecoration itemDecoration = ModuleFacade.impl.getUserInfoProvider().createDecoration(2, isGrid);
        if (itemDecoration != null) {
            return itemDecoration;
        }

        return DecorationFactory.createWideDecoration(isGrid);
    }

    /**
     * Reads refreshLayout, so onViewCreated must assign it before calling here. In auto-play mode,
     * AutoFitGridManager lays out the grid and reports the column width to updateGridSize.
     * Otherwise the grid or list mode from DeviceUtils picks the refresh orientation, the layout
     * manager and the decoration.
     */
    @Override
    protected RecyclerView initRecyclerView(View rootView, int recycleViewId) {
        RecyclerView recyclerView = rootView.findViewById(recycleViewId);
        if (ModuleFacade.impl.isAutoPlayEnabled()) {
            refreshLayout.setOrientation(RefreshLayout.VERTICAL);
            int paddingLeftRight = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(paddingLeftRight, recyclerView.getPaddingTop(), paddingLeftRight, recyclerView.getPaddingBottom());

            int columnWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpacing = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, columnWidth, paddingLeftRight, columnSpacing,
                    this::updateGridSize);
        } else {
            boolean isGridEnabled = DeviceUtils.isGridMode(true, KwApp.getInstance());
            refreshLayout.setOrientation(isGridEnabled ? RefreshLayout.VERTICAL : RefreshLayout.HORIZONTAL);
            recyclerView.setLayoutManager(createLayoutManager(isGridEnabled));
            RecyclerView.ItemDecoration itemDecoration = createItemDecoration(isGridEnabled);
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    public void showSongs(List<Music> list, long albumId) {
        // Replaces the playlist with the loaded songs and starts at index 0, then stores the
        // module or album id as text under key_pre_play_list_from in appconfig.
        PlayController.getInstance().replacePlaylistAndPlay(list, 0);
        PreferenceStore.putString("appconfig", "key_pre_play_list_from",
                albumId + "", true);
    }

    @Override
    @NonNull
    protected GridLayoutManager createLayoutManager(boolean isGridMode) {
        return GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isGridMode);
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject jsonObject) {
        super.parseExtraParams(savedInstanceState, jsonObject);
        // optString returns an empty string when key_type is absent, which leaves loadData idle.
        typeKey = jsonObject.optString(KEY_TYPE);
    }

    @Override
    protected HiResAlbumPresenter createPresenter() {
        return new HiResAlbumPresenter();
    }

    /**
     * Toast for song and zone load failures: 3 is empty data, 2 is no network, and any other code
     * is a server error.
     */
    @Override
    public void showError(int code) {
        if (code == 3) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.data_empty));
        } else if (code == 2) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.network_no_available));
        } else {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.server_error));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view exists, so onViewCreated can show the title of a zone
        // passed in them.
        readArguments(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clears what ties the destroyed view to longer-lived objects. The adapter's
        // PlayerStateManager registration and its click listeners are removed before the adapter
        // is dropped, and the next onViewCreated builds a new adapter.
        super.onDestroyView();
        if (presenter != null) {
            presenter.detach();
        }
        if (retryListener != null) {
            retryListener = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (refreshLayout != null) {
            refreshLayout.release();
            refreshLayout = null;
        }
        if (adapter != null) {
            adapter.unregisterListener();
            adapter.setOnItemClickListener(null);
            adapterClickListener = null;
            adapter.setItemPlayListener(null);
            itemClickListener = null;
            adapter = null;
        }
        MemoryLeakUtils.release(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.text_title);
        if (zone != null) {
            titleView.setText(zone.getTitle());
        }

        View playBigLayout = view.findViewById(R.id.layout_play_big);
        // The big play layout is wired only in landscape, and only when this layout contains it.
        if (!DeviceUtils.isVerticalScreen()) {
            if (playBigLayout != null) {
                initViewHelper(view);
                getViewHelper().setSourceType(getSourceType());
            }
        }

        // 搜索
        LinearLayout rightLayout = view.findViewById(R.id.iv_search);
        // The title bar's search entry is hidden on this page.
        ViewUtils.setVisibility(View.GONE, rightLayout);

        // refreshLayout must be assigned before initRecyclerView, which sets its orientation.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        adapter = new HiResAlbumAdapter(this);
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change is reported for statistics.
                ScrollStatistics.INSTANCE.reportScrollState(2, "FIVEONE_LIST", newState);
            }
        });
        // The listeners are recreated for each view because onDestroyView sets them to null.
        adapterClickListener = (adapter, position) -> onItemClick(adapter, position);
        adapter.setOnItemClickListener(adapterClickListener);
        itemClickListener = (position) -> onPlayClick(position);
        adapter.setItemPlayListener(itemClickListener);
        // Binds a zone from the arguments right away; a zone from loadZone arrives later through
        // onZoneLoaded.
        bindZone();
    }
}
