/*
 * Shows a paged grid of albums, lets the user open one or play it, and reports page, click and
 * scroll statistics. It is the view of a FiveOnePresenter: requestAlbums asks for a page, and the
 * presenter answers through showAlbums, onLoadStateChanged, showError or showLoading, while a play
 * request is answered through showMusics. pageIndex is shared by requestAlbums and showAlbums to
 * decide whether an answer replaces the list or extends it. onViewCreated builds the list and the
 * adapter, onFirstVisible starts the first load, and onDestroyView releases the adapter's player
 * listener and the refresh layout.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone;

import account.PlayerManager;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveonemusic.FiveOneMusicsFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import decoration.SpaceItemDecoration;

import app.delegate.ModuleFacade;

import app.activity.AutoFitGridManager;
import app.activity.PlayController;
import app.activity.ToastUtil;

import app.ui.GridLayoutManagerFactory;

import imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import navigation.BundleUtils;
import navigation.NavManager;

import tracking.PageTracker;

import prefs.PreferenceStore;

import baseadapter.BaseListAdapter;

import refresh.RefreshListener;

import tracking.ScrollStatistics;

import app.skin.SkinManager;

import stats.StatisticsReporter;

public class FiveOneAlbumFragment extends BaseMvpFragment<FiveOneView, FiveOnePresenter> implements FiveOneView {
    private static final String TAG = FiveOneAlbumFragment.class.getSimpleName();
    private static final int FIRST_PAGE = 0;
    /**
     * Reset to FIRST_PAGE on every refresh and increased by one on each load-more, so it counts how
     * many load-more pages were asked for since the last refresh.
     */
    private int pageIndex = FIRST_PAGE;
    /**
     * Number of albums asked for per page; it is sent to the presenter together with pageIndex.
     */
    private int pageSize = 30;
    private FiveOneAlbumAdapter adapter;
    private RecyclerView recyclerView;

    private CommonScrollBar scrollBar;
    private RefreshLayout refreshLayout;
    private LoadStateView stateView;
    private RefreshListener refreshListener;
    private LoadStateView.OnRetryListener retryListener;

    private ImageView rightImage;
    /**
     * Used only for the header image in updateLoginState; the memory cache is skipped, and each
     * load is resized to the image view's current size.
     */
    private final KwRequestOptions imageOptions = new KwRequestOptions()
            .encodeFormat(KwRequestOptions.CompressFormat.PNG)
            .encodeQuality(80)
            .skipMemoryCache(true)
            .dontAnimate()
            .sizeMultiplier(1.0f)
            .format(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
    /**
     * Checks playback permission before a new album is loaded for play; an album that is already
     * the player's list is paused or resumed without this check.
     */
    private PlayPermissionChecker vipDialog = new PlayPermissionChecker();

    /**
     * The content layout is chosen once here from the screen orientation; the title bar layout is
     * the same for both orientations.
     */
    public FiveOneAlbumFragment() {
        int layoutId = R.layout.fragment_five_one_album;
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()){
            layoutId = R.layout.fragment_five_one_album_vertical;
        }
        setContentLayoutId(layoutId);
    }

    @Override
    public String getPageType() {
        return "5.1Music";
    }

    @Override
    protected void reportPageIn() {
        PageTracker.onPageEnter(getPageType());
        // The page-in log is skipped when the page has no name, but startTime is still set below
        // so reportPageOut can measure the stay.
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType source = getSourceType();
            String path = null;
            if (source != null) {
                path = source.generatePath(true);
            }
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageIn,
                    path,
                    getPageType(), "", "", -1L, getSchemeKey());
            StatisticsReporter.setCurrentPath(path);
        }
        // Elapsed realtime keeps the duration in reportPageOut independent of wall clock changes.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType source = getSourceType();
            String path = null;
            if (source != null) {
                path = source.generatePath(true);
            }
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut,
                    path,
                    getPageType(), "", "",
                    SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }
        // The current path is cleared even when no page-out log was sent.
        StatisticsReporter.setCurrentPath(null);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // Order matters. stateView must exist before the first load reports its state, and the
        // view must be attached before the presenter loads. The first showAlbums result fills the
        // adapter, which onViewCreated has already created.
        initRetryView();
        presenter.attachView(this);
        requestAlbums(true);
    }

    @Override
    public void showAlbums(KwList<AlbumInfo> infoList) {
        if (adapter == null) {
            return;
        }
        stateView.hideState();
        // Clears earlier no-more and error flags, so loading more is possible again after any
        // success.
        refreshLayout.setNoMoreData(false);
        refreshLayout.setLoadError(false);
        // pageIndex still holds the value used for the request, so a first-page answer replaces
        // the list and any later page is appended. For example, after a refresh and two
        // load-mores, the answer for page 2 extends the list.
        if (pageIndex == FIRST_PAGE) {
            adapter.clearData();
        }
        adapter.appendAlbums(infoList);
        // Both are finished because the answer can come from either a refresh or a load-more.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void showMusics(KwList<Music> data, AlbumInfo album) {
        // The whole fetched song list replaces the play queue, and playback starts at its first
        // song.
        PlayController.getInstance().replacePlaylistAndPlay(data.getList(), 0);
        // The id is stored as text, so album 42 is saved as "42".
        PreferenceStore.putString("appconfig", "key_pre_play_list_from", "" + album.getId(), true);
        List<Music> songs = data.getList();
        // The click log is sent only when there is a first song with a name; its path is the page
        // source with that song name appended.
        if (songs != null && data.getList().size() > 0) {
            Music song = songs.get(0);
            if (song != null && !TextUtils.isEmpty(song.name)) {
                SourceType source = SourceType.makeSourceTypeWithRoot(getSourceType());
                source.appendChild(song.name);
                StatisticsReporter.sendClickLog(source.generatePath(), "PLAY");
            }
        }
    }

    @Override
    public void showError(int state) {
        if (state == 3) {
            String errorMsg = KwApp.getInstance().getString(R.string.data_empty);
            ToastUtil.postToastForced(errorMsg);
        } else if (state == 2) {
            String errorMsg = KwApp.getInstance().getString(R.string.network_no_available);
            ToastUtil.postToastForced(errorMsg);
        } else {
            String errorMsg = KwApp.getInstance().getString(R.string.server_error);
            ToastUtil.postToastForced(errorMsg);
        }
    }

    @Override
    public void onLoadStateChanged(int state) {
        // Until onFirstVisible builds stateView, the call is ignored, and so is the refresh finish
        // below.
        if (stateView == null) return;
        stateView.hideState();
        // The full-page empty or error view is shown only while nothing has loaded. Once albums
        // are listed, showErrorToast reports the failure and the existing items stay visible.
        if (adapter != null && adapter.getItemCount() <= 0) {
            if (state == 3) {
                stateView.showEmpty();
            } else if (state == 2) {
                stateView.showNetworkError();
            } else {
                stateView.showServerError();
            }
        } else {
            showErrorToast(state);
        }
        // Any running refresh or load-more is ended as failed, whichever of them started the
        // request.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        int top_bg = R.color.deep_background;
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isLogin ? top_bg : R.color.main_background_color), getRootView());

        if (adapter != null) {
            adapter.setDeepMode(isLogin);
        }
        
        if (rightImage != null) {
            // The header drawable depends on orientation and the flag: vertical screens use
            // icon_fiveone_vertical or its deep variant, and other screens use icon_five_one_left
            // or its deep variant.
            int resId = R.drawable.icon_five_one_left;
            if (DeviceUtils.isVerticalScreen()) {
                resId = R.drawable.icon_fiveone_vertical;
                if (isLogin) {
                    resId = R.drawable.icon_fiveone_vertical_deep;
                }
            } else {
                if (isLogin) {
                    resId = R.drawable.icon_five_one_left_deep;
                }
            }
            // The load is sized to the image view's current width and height.
            ImageLoader.withContext(KwApp.getInstance()).loadResource(resId).apply(imageOptions.override(rightImage.getWidth(), rightImage.getHeight())).into(rightImage);
        }
        ModuleFacade.impl.getThemeHelper().apply(this, isLogin);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isVertical) {
        // A decoration from the module factory takes precedence. Without one, vertical lists get
        // no decoration and horizontal lists get x18 by y13 spacing.
        RecyclerView.ItemDecoration decoration = ModuleFacade.impl.getDecorationFactory().create(0, isVertical);
        if (decoration != null) {
            return decoration;
        }
        if (isVertical){
            return null;
        }
        return new SpaceItemDecoration((int) KwApp.getInstance().getResources().getDimension(R.dimen.x18),
                (int) KwApp.getInstance().getResources().getDimension(R.dimen.y13), isVertical);
    }

    @Override
    protected RecyclerView initRecyclerView(View view, int resId) {
        // refreshLayout must already be assigned, because both branches set its scroll direction;
        // onViewCreated looks it up before calling here.
        RecyclerView recyclerView = view.findViewById(resId);
        // Orientation here comes from isPortrait, while the layouts elsewhere in this class use
        // isVerticalScreen.
        boolean vertical = DeviceUtils.isPortrait(true, KwApp.getInstance());
        if (ModuleFacade.impl.isAutoFitGrid()) {
            // The auto-fit grid always uses scroll direction 0 and the column spacing as side
            // padding; in portrait the parent's side padding is removed as well.
            refreshLayout.setScrollDirection(0);
            int spacing = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(spacing, recyclerView.getPaddingTop(), spacing, recyclerView.getPaddingBottom());
            if (vertical) {
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    parentView.setPadding(0, parentView.getPaddingTop(), 0, parentView.getPaddingBottom());
                }
            }
            int width = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int vSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            // Receives the cover width and the spacings and reports back through
            // onGridSpanChanged; the instance itself is not kept in a field.
            new AutoFitGridManager(recyclerView, width, spacing, vSpace, this::onGridSpanChanged);
        } else {
            // The refresh direction and the layout manager follow the same orientation flag.
            refreshLayout.setScrollDirection(vertical ? 0 : 1);
            recyclerView.setLayoutManager(createLayoutManager(vertical));
            RecyclerView.ItemDecoration itemDecoration = createItemDecoration(vertical);
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @NonNull
    @Override
    protected GridLayoutManager createLayoutManager(boolean isVertical) {
        // Returns the factory's grid manager for the given orientation.
        if (ModuleFacade.impl.getDisplayConfig().showHeadImage()) {
            return GridLayoutManagerFactory.createGridLayoutManager(
                    getActivity(), isVertical);
        }
        return GridLayoutManagerFactory.createGridLayoutManager(
                getActivity(), isVertical);
    }

    @Override
    protected FiveOnePresenter createPresenter() {
        return new FiveOnePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initRetryView() {
        // Needs the root view; if it is missing, stateView stays null and onLoadStateChanged
        // ignores load states.
        View rootView = getRootView();
        if (rootView != null) {
            // Retry from the error view reloads from the first page.
            retryListener = FiveOneAlbumFragment.this::reloadData;
            stateView = new LoadStateView(rootView, retryListener);
        }
    }

    private void reloadData() {
        requestAlbums(true);
    }

    private void setupRefreshLayout() {
        // Earlier refresh and load-more state is reset first; pull to refresh then reloads the
        // first page and load-more asks for the next one.
        refreshLayout.resetRefresh();
        refreshLayout.resetLoadMore();
        refreshListener = new RefreshListener() {
            @Override
            public void onLoadMore() {
                requestAlbums(false);
            }

            @Override
            public void onRefresh() {
                requestAlbums(true);
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(true);
        }
    }

    private void requestAlbums(boolean isRefresh) {
        if (isRefresh) {
            // A refresh restarts from the first page; the loaded albums are replaced only when
            // that page arrives in showAlbums.
            pageIndex = FIRST_PAGE;
        } else {
            // For example, a refresh requests page 0, and two load-mores after it request pages 1
            // and 2.
            pageIndex ++;
        }
        presenter.loadAlbums(pageIndex, pageSize);
    }

    private void onGridSpanChanged(Integer spanCount) {
        if (adapter != null) {
            // The value from AutoFitGridManager becomes both the cover width and the cover height,
            // so covers are square; 0 leaves the item layout's own sizes.
            adapter.setCoverSize(spanCount, spanCount);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
        View smallLayout = view.findViewById(R.id.layout_small_playcontrol);
        boolean vertical = DeviceUtils.isVerticalScreen();
        if (smallLayout != null) {
            smallLayout.setVisibility(vertical ? View.GONE : View.VISIBLE);
        }
        TextView title = view.findViewById(R.id.text_title);
        title.setText(KwApp.getInstance().getString(R.string.home_surround_title));
        LinearLayout search = view.findViewById(R.id.iv_search);
        ViewUtils.setVisibility(View.GONE,search);
        rightImage = view.findViewById(R.id.img_head);
        if(vertical && !ModuleFacade.impl.getDisplayConfig().showHeadImage()){
            ViewUtils.setVisibility(View.GONE,rightImage);
        }
        // refreshLayout must be found before initRecyclerView, which sets its scroll direction;
        // the adapter is created after the RecyclerView and attached before the listeners are set.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        // The adapter registers a player listener when it is built, and onDestroyView releases it.
        adapter = new FiveOneAlbumAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.instance.reportScrollState(2, "FIVEONE_LIST", newState);
            }
        });
        // Both listeners are kept in fields so onDestroyView can clear them from the adapter. The
        // play listener must be set before rows are created, because holders capture it.
        itemClickListener = this::onAlbumClick;
        adapter.setOnItemClickListener(itemClickListener);
        onItemPlayClickListener = this::onPlayClick;
        adapter.setItemPlayListener(onItemPlayClickListener);
        // The view helper, which receives the page's source type, is set up only when the screen
        // is not vertical.
        if(!vertical){
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        setupRefreshLayout();

        // Night mode drives the deep look. This call comes last so the adapter and the header
        // image already exist.
        boolean login = SkinManager.getInstance().isNightMode();
        updateLoginState(login);

    }

    private void onAlbumClick(BaseListAdapter listAdapter, int position) {
        // The item is type-checked because the click arrives through the generic BaseListAdapter.
        if (listAdapter.getItem(position) instanceof AlbumInfo) {
            AlbumInfo album = (AlbumInfo) listAdapter.getItem(position);
            SourceType source = SourceType.makeSourceTypeWithRoot(getSourceType());
            source.appendChild(SourceType.makeNoEmptyStr(album.getName()));

            // Opens the track list page with the album in its arguments and the album name
            // appended to the source path; the event log below uses the same path.
            NavManager.navigateToFragmentWithArgs(FiveOneMusicsFragment.class, BundleUtils.newBuilder().setTitle(album.getName())
                    .setSourceType(source)
                    .put("album", album)
                    .build());
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_NAME", "click_51Music_Album");
            params.put("page_id", getPageType());
            params.put("elem_name", album.getName());
            params.put("elem_id", Long.toString(album.getId()));
            StatisticsReporter.sendEventLog(source.generatePath(), "OPEN_PAGE", params);
        }
    }

    private void onPlayClick(int position) {
        AlbumInfo musics = adapter.getItem(position);
        SourceType source = SourceType.makeSourceTypeWithRoot(getSourceType());
        source.appendChild(SourceType.makeNoEmptyStr(musics.getName()));
        // When PlayerStateManager reports this album id as the pre-auto-play list, the button
        // toggles playback instead of loading the album again: playing or buffering pauses, and
        // any other status resumes.
        if (PlayerStateManager.getInstance().isPreAutoPlayList(musics.getId())) {
            KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
            if (PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING
                    || PlayerManager.getInstance().getStatus() == PlayProxy.Status.BUFFERING) {
                PlayerManager.getInstance().pause();
                StatisticsReporter.sendClickLog(source.generatePath(true), "PAUSE");
            } else {
                PlayController.getInstance().continuePlay(1, ContinuePlayFrom.FIVE_ONE_FRAGMENT);
                StatisticsReporter.sendClickLog(source.generatePath(true), "PLAY");
            }
            return;
        }
        // Otherwise playback permission is checked first, and nothing is loaded if it is refused.
        // The presenter then fetches the tracks and answers with showMusics.
        if (!vipDialog.canPlay(getActivity(), true, R.string.dialog_vip_open_listen_quality_tips, false, "vipcontent_fiveonealbum_play")) {
            return;
        }
        presenter.loadMusics(musics, source.generatePath());
    }

    @Override
    public void onDestroyView() {
        // Releasing the adapter unregisters its player listener, which would otherwise keep the
        // adapter reachable from PlayerStateManager after the view is gone.
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (retryListener != null) {
            retryListener = null;
        }
        if (refreshListener != null) {
            refreshListener = null;
        }
        if (refreshLayout != null) {
            refreshLayout.release();
            refreshLayout = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter.setOnItemClickListener(null);
            itemClickListener = null;
            adapter.setItemPlayListener(null);
            onItemPlayClickListener = null;
            adapter = null;
        }
        LeakUtils.release(this.getContext());
    }

    /**
     * Set here at construction and again in onViewCreated; cleared in onDestroyView.
     */
    private BaseListAdapter.OnItemClickListener itemClickListener = this::onAlbumClick;
    private FiveOneAlbumAdapter.OnItemPlayListener onItemPlayClickListener;

}
