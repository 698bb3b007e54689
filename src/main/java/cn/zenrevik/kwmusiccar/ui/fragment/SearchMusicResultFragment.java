/*
 * Shows the song results of a music search in a pull-to-refresh list, with a row of direct hits
 * (playlist, artist, album, mv) and an ad banner above it. onCreate reads the keyword.
 * onViewCreated builds the views once through initViews, registers three event-bus observers and
 * asks the presenter for direct hits. loadData then requests pages, and the presenter answers
 * through onLoadSuccess, onSearchError, onSearchDirectLoaded and onSearchAdLoaded. Each loaded
 * page is tagged with this page's source path and appended to musicList, which the adapter,
 * play-all, item taps and onPlayerEvent all read; onDestroyView unregisters the observers and
 * clears loadStateView so the next view is built afresh.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.BaseThemeListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MusicItemAdapter;
import app.adapter.SearchDirectAdapter;

import app.data.AdInfo;

import adtrack.AdTracker;

import argument.ArgumentHandler;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.SearchDirectInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;

import banner.BannerAdapter;
import banner.BannerClickListener;
import banner.BannerPageListener;
import banner.BannerScrollListener;

import decoration.GridSpacingDecoration;

import download.DownloadStateInfo;

import event.EventBus;
import event.EventKeys;

import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import app.activity.StrongLoginUtil;
import app.activity.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;

import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;

import logging.Logger;

import app.delegate.ModuleFacade;

import navigation.BundleUtils.BundleBuilder;
import navigation.NavManager;

import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;

import tracking.PageTracker;

import account.PlayerManager;

import refresh.RefreshListener;

import report.AdReporter;

import page.FragmentHelper;
import page.PageCallback;
import search.SearchResultView;

import app.skin.SkinManager;

import stats.StatisticsReporter;


public class SearchMusicResultFragment extends BaseOnlineListFragment<SearchResultView, BaseThemeListener, Music> implements SearchResultView,
        LoadStateView.OnRetryListener, PageCallback {
    /**
     * Its rows are replaced from musicList in updateEmptyState; the player, download and
     * favourites observers below only call notifyDataSetChanged on it to redraw every row.
     */
    private MusicItemAdapter musicAdapter;

    private LoadStateView loadStateView;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recycleView;
    private TextView playStateText;
    private LinearLayout playAllLayout;

    /**
     * Holds every page loaded since the last refresh: loadData(true) clears it and onLoadSuccess
     * appends, so its indices match adapter positions once updateEmptyState has pushed it.
     * onViewStateRestored may swap in a restored list.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Passed as the page size to every presenter.load call.
     */
    private int pageSize = 30; // 页面上一页数量固定为30
    private String keyword; // 搜索关键词
    /**
     * Starts at -1 and is passed to presenter.load; the value 16 makes loadData request the
     * favourites list instead of searching.
     */
    private int listType = -1;

    /**
     * Both flags are read from the arguments in initViews; onLoadSuccess clears autoPlay, in the
     * field and in the arguments, after its first use.
     */
    private boolean autoPlay;//搜索后直接播放
    private boolean autoPlayInsert;//插播
    private BannerRecyclerView bannerView;

    private View searchDirectLayout;
    private RecyclerView searchDirectRecyclerView;
    private SearchDirectAdapter searchDirectAdapter;

    /**
     * The layout is chosen by screen orientation before any view exists, so both layouts must hold
     * every view id that initViews looks up.
     */
    public SearchMusicResultFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_search_music_result_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_search_music_result);
        }
    }

    /**
     * Builds the source path once per page and writes it into both psrc and auxTag of each
     * non-null song; a null list is ignored.
     */
    private void applySourceType(List<Music> list) {
        if (list != null) {
            final String parentSourceType = SourceType
                    .makeSourceTypeWithRoot(getSourceType()).generatePath();
            for (final Music music : list) {
                if (music != null) {
                    music.psrc = parentSourceType;
                    music.auxTag = parentSourceType;
                }
            }
        }
    }

    /**
     * 初始化下拉刷新，上拉加载
     */
    private void initRefreshLayout() {
        refreshLayout.init();
        refreshLayout.bindScrollBar(scrollBar);
        // Pull-down calls loadData(true), which empties musicList before the request; pull-up
        // calls loadData(false), which keeps it so the next page is appended in onLoadSuccess.
        refreshLayout.setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    /**
     * True only when a player state exists and its repeat mode is 4 or 5; a null state counts as
     * not busy.
     */
    private boolean isPlayerBusy() {
        boolean flag = false;
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        if (playerState != null) {
            int repeatMode = playerState.getRepeatMode();
            if (repeatMode == 4 || repeatMode == 5)
                flag = true;
        }
        return flag;
    }

    /**
     * Stops both the main and the aux player and clears the pre-play list, then replaces the
     * playlist with a one-song list played from index 0. A null song does nothing.
     */
    private void playSingleMusic(Music music) {
        if (music == null)
            return;
        PlayerManager.getPlayControl().stop();
        PlayerManager.getAuxPlayControl().stop();
        MusicUtils.clearPrePlayList();
        List<Music> musicArrayList = new ArrayList<>();
        musicArrayList.add(music);
        PlayController.getInstance().replacePlaylistAndPlay(musicArrayList, 0);
    }

    /**
     * loadStateView is only set here and cleared in onDestroyView, so later calls on the same view
     * return at once. This stops listeners and item decorations from being added twice.
     */
    private void initViews(View view) {
        if (loadStateView != null) {
            return;
        }
        // 初始化加载状态视图
        loadStateView = new LoadStateView(view, this);
        // Loading stays shown until onLoadSuccess hides it or onSearchError switches it to an
        // error or empty state.
        loadStateView.showLoading();

        playStateText = view.findViewById(R.id.text_play_state);
        ContentDescUtils.setContentDesc(playStateText, R.string.play_all_text);
        bannerView = view.findViewById(R.id.search_music_banner);

        // 播放全部布局
        playAllLayout = view.findViewById(R.id.ll_play);
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole accumulated list from its first song; an empty list does nothing
                // here, and updateEmptyState also hides this layout then.
                if (musicList.size() > 0) {
                    PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
                }
            }
        });
        // Starts hidden; updateEmptyState shows it once musicList has songs.
        playAllLayout.setVisibility(View.GONE);
        ImageView imgPlayAll = view.findViewById(R.id.img_play_all);
        imgPlayAll.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));

        // 初始化RecyclerView
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recycleView = view.findViewById(R.id.recycle_view);

        // 1列，水平方向有一个间隔
        final RecyclerView.LayoutManager defLayoutManager = ModuleFacade.impl.getLayoutManagerProvider()
                .createLayoutManager(getContext(), 0);
        final RecyclerView.LayoutManager onLayoutManager;
        // When the provider returns null, a one-column KwGridLayoutManager stands in.
        if (defLayoutManager == null) {
            onLayoutManager = new KwGridLayoutManager(
                    getContext(), 1, 1, false);
        } else {
            onLayoutManager = defLayoutManager;
        }

        // The same decoration instance is also added to the direct-hit list below, so both lists
        // use this spacing.
        final int spacingPx = (int) getResources().getDimension(R.dimen.x1);
        final GridSpacingDecoration onDecoration = new GridSpacingDecoration(1, spacingPx);
        recycleView.setLayoutManager(onLayoutManager);
        recycleView.addItemDecoration(onDecoration);

        // 设置adapter
        musicAdapter = new MusicItemAdapter(this);
        // The created-list hook runs before setAdapter, so it sees the list before the first rows.
        onRecyclerViewCreated(recycleView);

        recycleView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // The position is checked against musicList rather than the adapter, so a tap past
                // the end of the list gives the error toast instead of an exception.
                Music music = null;
                if (musicList != null && position < musicList.size()) {
                    music = musicList.get(position);
                }
                if (music != null) {
                    // Three cases: a busy player (repeat mode 4 or 5) or a current radio playlist
                    // gets the tapped song alone through playSingleMusic; any other state plays
                    // the song and adds it to the current list.
                    if (isPlayerBusy()) {
                        playSingleMusic(music);
                    } else {
                        MusicList playList = PlayerManager.getPlayControl().getCurrentList();
                        if (playList != null && playList.getType() == ListType.LIST_RADIO) {
                            playSingleMusic(music);
                        } else {
                            PlayController.getInstance().playAndAddToList(music);
                        }
                    }
                } else {
                    ToastUtil.show("歌曲信息错误，请稍后再试");
                }
            }
        });

        initRefreshLayout();

        // Applies the current night-mode colours to the views found so far.
        updateLoginState(SkinManager.getInstance().isNightMode());
        // Without arguments both flags keep their current values.
        if (getArguments() != null) {
            autoPlay = getArguments().getBoolean("key_autoS_play");
            autoPlayInsert = getArguments().getBoolean("key_autoS_play_insert");
        }
        searchDirectLayout = view.findViewById(R.id.layout_search_direct);
        searchDirectRecyclerView = view.findViewById(R.id.rv_search_direct);
        KwLinearLayoutManager kwLinearLayoutManager = new KwLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        searchDirectRecyclerView.setLayoutManager(kwLinearLayoutManager);
        searchDirectRecyclerView.addItemDecoration(onDecoration);
        searchDirectAdapter = new SearchDirectAdapter(this);
        searchDirectRecyclerView.setAdapter(searchDirectAdapter);
        searchDirectAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                SearchDirectInfo item = searchDirectAdapter.getItem(position);
                onSearchDirectClick(item);
            }
        });
        initBanner();
        // When this fragment instance already holds songs from an earlier view, the list is shown
        // at once instead of waiting in the loading state.
        if (!musicList.isEmpty()) {
            loadStateView.hideState();
            updateEmptyState();
        }
    }

    /**
     * Maps the hit's type to a destination: playlist, artist and album open their detail pages and
     * report OPEN_PAGE under this page's source path plus the hit's name, while mv goes through
     * runWithCheck to openMvPage. Any other type does nothing.
     */
    private void onSearchDirectClick(SearchDirectInfo item) {
        String type = item.getType();
        String sourcePath;
        switch (type) {
            case "playlist"://歌单
                SongListInfo songListInfo = new SongListInfo();
                songListInfo.setName(item.getName());
                songListInfo.setId(String.valueOf(item.getId()));
                songListInfo.setImageUrl(item.getImageUrl());

                final String detailName = SourceType.makeNoEmptyStr(songListInfo.getName());
                SourceType sourceType = SourceType
                        .makeSourceTypeWithRoot(getSourceType()).appendChild(detailName);
                final Bundle args = BundleBuilder.create()
                        .put("songlist", songListInfo)
                        .setTitle(detailName)
                        .setSourceType(sourceType)
                        .build();
                NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, args);
                sourcePath = sourceType.generatePath();
                StatisticsReporter.report(sourcePath, "OPEN_PAGE");
                break;
            case "artist"://歌手
                ArtistInfo artistInfo = new ArtistInfo();
                artistInfo.setId(String.valueOf(item.getId()));
                artistInfo.setName(String.valueOf(item.getName()));
                artistInfo.setImageUrl(item.getImageUrl());

                final String artistName = SourceType.makeNoEmptyStr(artistInfo.getName());
                sourceType = SourceType
                        .makeSourceTypeWithRoot(getSourceType()).appendChild(artistName);
                final Bundle artistArgs = BaseKuwoFragment.createArguments(artistName, sourceType);
                artistArgs.putSerializable("artistInfo", artistInfo);
                NavManager.navigateToFragmentWithArgs(ArtistMusicFragment.class, artistArgs);
                sourcePath = sourceType.generatePath();
                StatisticsReporter.report(sourcePath, "OPEN_PAGE");
                break;
            case "album"://专辑
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.setName(item.getName());
                albumInfo.setId(String.valueOf(item.getId()));
                albumInfo.setImageUrl(item.getImageUrl());
                // Unlike playlist and artist, the album's source path uses the raw name and only
                // feeds the report; the bundle carries just the album.
                sourceType = SourceType
                        .makeSourceTypeWithRoot(getSourceType()).appendChild(
                                albumInfo.getName());
                final Bundle argumentsAlbum = BundleBuilder.create()
                        .put("album", albumInfo)
                        .build();
                NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, argumentsAlbum);
                sourcePath = sourceType.generatePath();
                StatisticsReporter.report(sourcePath, "OPEN_PAGE");
                break;
            case "mv"://mv
                ModuleFacade.impl.runWithCheck(this, () -> openMvPage(item));
                break;
        }
    }

    /**
     * Returns early when the strong-login check shows its prompt. Otherwise wraps the hit in a
     * KwMusic holding one video at index 0, opens MvFragment with it and reports OPEN_PAGE under
     * the video's display name.
     */
    private void openMvPage(SearchDirectInfo item) {
        if (StrongLoginUtil.showStrongLoginIfNeeded()) {
            return;
        }
        KwMusic kwMusic = new KwMusic();
        final Video video = new Video();
        video.setId(item.getId());
        video.setImageUrl(item.getImageUrl());
        video.setName(item.getName());
        video.setTitle(item.getName());
        video.setVideoType("8");
        final String sourceChild = video.getDisplayName();
        final SourceType sourceType = SourceType.makeSourceTypeWithRoot(
                getSourceType()).appendChild(sourceChild);
        List<Video> videos = new ArrayList<>();
        videos.add(video);
        kwMusic.setType(3);
        kwMusic.setVideos(videos);
        kwMusic.setIndex(0);
        final Bundle args = BundleBuilder.create().put("kwmusic", kwMusic)
                .build();
        NavManager.navigateToFragmentWithArgs(MvFragment.class, args);
        StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
    }

    /**
     * Banner auto-scroll follows page visibility: reportPageIn turns it on and reportPageOut turns
     * it off. The null check covers calls made while no banner view is set.
     */
    private void setBannerEnabled(boolean enabled) {
        if (bannerView != null) {
            bannerView.setAutoScroll(enabled);
        }
    }

    /**
     * Registers empty scroll and page listeners, then asks the presenter for the search ad; the
     * answer arrives in onSearchAdLoaded, which fills or hides the banner.
     */
    private void initBanner() {

        bannerView.addScrollListener(new BannerScrollListener() {
            @Override
            public void onItemScrolled(RecyclerView recyclerView, int itemPosition, int scrolledOffset) {
            }

            @Override
            public void onItemSettled(RecyclerView recyclerView, int itemPosition, int scrolledOffset) {
            }
        });

        bannerView.setPageListener(new BannerPageListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });

        presenter.fetchSearchAd();
    }

    /**
     * Pushes the whole musicList into the adapter and shows play-all only when the list has songs.
     * It runs after each successful page and when initViews finds songs already loaded.
     */
    private void updateEmptyState() {
        if (musicAdapter != null) {
            musicAdapter.replaceItems(musicList);
        }

        boolean emptyList = (musicList == null || musicList.isEmpty());
        if (playAllLayout != null) {
            playAllLayout.setVisibility(emptyList ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void reportPageIn() {
        super.reportPageIn();
        setBannerEnabled(true);
    }

    @Override
    public void onSearchError(int mode) {
        // On the first page (index 0) the failure replaces the list with a state view: mode 2
        // shows a network error, mode 3 the empty state, any other mode a server error. On later
        // pages the loaded rows stay, load-more is finished as failed, and only mode 2 gives a
        // toast.
        Logger.log("SearchMusicResultFragment", "[fail] resultCode: " + mode);
        if (getPageIndex() == 0) {
            refreshLayout.finishRefresh(false);
            if (mode == 2) {
                loadStateView.showNetworkError();
            } else if (mode == 3) {
                loadStateView.showEmpty();
            } else {
                loadStateView.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            if (2 == mode) {
                ToastUtil.postToastForced("网络异常");
            }
        }
    }

    @Override
    protected void updateLoginState(boolean isDarkMode) {
        super.updateLoginState(isDarkMode);
        if (isDarkMode) {
            int mainBg = SkinManager.getInstance().getColor(R.color.deep_background);
            ViewUtils.setBackgroundColor(mainBg, getRootView());
            int textColor = SkinManager.getInstance().getColor(R.color.deep_text_c1);
            ViewUtils.setTextColor(textColor, playStateText);
        } else {
            int mainBg = SkinManager.getInstance().getColor(R.color.main_background_color);
            ViewUtils.setBackgroundColor(mainBg, getRootView());
            int textColor = SkinManager.getInstance().getColor(R.color.shallow_text_c1);
            ViewUtils.setTextColor(textColor, playStateText);
        }
        if (loadStateView != null) {
            loadStateView.refreshColors();
        }
        if (musicAdapter != null) {
            musicAdapter.setDarkMode(isDarkMode);
        }
        if (searchDirectAdapter != null) {
            searchDirectAdapter.setDark(isDarkMode);
        }
        ModuleFacade.impl.getSkinApplier().apply(this, isDarkMode);
    }

    @Override
    public void attachHelper() {
        FragmentHelper.attach(this);
    }


    @Override
    public void onSearchDirectLoaded(List<SearchDirectInfo> searchDirects) {
        // A null or empty result leaves the direct-hit row as the layout had it; only a non-empty
        // one shows the row and fills the adapter.
        if (searchDirects != null && !searchDirects.isEmpty()) {
            ViewUtils.setVisibility(View.VISIBLE, searchDirectRecyclerView, searchDirectLayout);
            searchDirectAdapter.setItems(searchDirects);
        }
    }

    @Override
    public void onSearchAdLoaded(List<AdInfo> adInfos) {
        Logger.log("SearchMusicResultFragment", " fetchSearchAdInfo success");
        // The banner is shown only for a non-empty ad list and hidden otherwise.
        if (bannerView != null && adInfos != null && adInfos.size() != 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBannerAdapter(new BannerAdapter(getContext(), adInfos, AdType.SEARCH_MUSIC_AD), adInfos);
            // A click opens the ad's skipUrl in AdOpenActivity on a new task and reports it with
            // code 1; an empty skipUrl or no active MainActivity only logs.
            bannerView.setBannerClickListener(new BannerClickListener() {
                @Override
                public void onItemClick(int position) {
                    List images = bannerView.getBannerAdapter().getItems();
                    Object data = images.get(position);
                    // Only AdInfo entries are handled; anything else in the banner adapter is
                    // logged and ignored.
                    if (data instanceof AdInfo) {
                        final AdInfo adInfo = (AdInfo) data;
                        Activity activity = MainActivity.getActiveInstance();
                        if (StringUtils.isNotEmpty(adInfo.skipUrl) && activity != null) {
                            Intent intent = new Intent(activity, AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", adInfo.skipUrl);
                            activity.startActivity(intent);
                            AdReporter.report(AdTracker.buildEvent(adInfo, 1), "");
                        } else {
                            Logger.log("SearchMusicResultFragment", " AdInfo skipUrl is null");
                        }
                    } else {
                        Logger.log("SearchMusicResultFragment", " unknown ad type ");
                    }
                }
            });
            // Only the first ad is reported, with code 0, each time a non-empty list is loaded.
            AdInfo adInfo = adInfos.get(0);
            AdReporter.report(AdTracker.buildEvent(adInfo, 0), "");
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadEmpty() {

    }

    @Override
    public void onRetry() {
        loadStateView.showLoading();
        loadData(true);
    }

    @Override
    public void onLoadSuccess(KwList<Music> data) {
        super.onLoadSuccess(data);
        Logger.log("SearchMusicResultFragment", "[onSuccess]");

        // 隐藏加载视图
        loadStateView.hideState();

        // Both finish calls are made on every success, since the same callback answers both
        // refresh and load-more requests.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        List<Music> list = data.getList();
        applySourceType(list);

        musicList.addAll(list);
        // Load-more stops once the accumulated count equals the server total; with a total of 45
        // and pages of 30, it is disabled after the second page (30 + 15 = 45).
        if (data.getTotal() == musicList.size()) {
            refreshLayout.setLoadMoreEnabled(false);
        }

        // Runs only when getPageIndex() returns 1 after super.onLoadSuccess and autoPlay is set.
        // Clearing both the field and the argument makes it run at most once, even when a new view
        // is built from the same arguments.
        if (getPageIndex() == 1 && autoPlay) {
            autoPlay = false;
            if (getArguments() != null) {
                getArguments().putBoolean("key_autoS_play", false);
            }
            // With autoPlayInsert the first song is played and added to the current list;
            // otherwise the whole result list replaces the playlist from index 0.
            if (autoPlayInsert) {
                if (!musicList.isEmpty()) {
                    PlayController.getInstance().playAndAddToList(musicList.get(0));
                }
            } else {
                PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
            }
        }
        updateEmptyState();
    }

    @Override
    protected void loadData(boolean refresh) {
        super.loadData(refresh);
        final int pageIndex = getPageIndex();
        // Clearing before the request means onLoadSuccess appends the first page to an empty list.
        if (refresh) {
            musicList.clear();
        }

        // For this list type the favourites list is requested from the list manager and the search
        // presenter is skipped.
        if (listType == 16) { // 我喜欢的
            PlayerManager.getListManager().requestList("我喜欢听");
            return;
        }
        PageTracker.track(getPageType());
        ArgumentHandler.handle(getArguments());

        Log.e("kuwolog", "测试弱网：mPresenter.load");
        presenter.load(listType, keyword, pageIndex, pageSize);
    }

    /**
     * position is used as a list index. Values outside the list are ignored.
     */
    @Override
    public void onPlayerEvent(int position) {
        if (musicList != null && position >= 0 && position < musicList.size()) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList, position);
        }
    }

    @Override
    protected void reportPageOut() {
        super.reportPageOut();
        setBannerEnabled(false);
    }

    // ============= 以下是生命周期函数 ===================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("key");
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(EventKeys.PLAY_CONTROL, playerObserver);
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().unregister(EventKeys.MUSIC_LIST, favoriteObserver);

        if (refreshLayout != null) {
            refreshLayout.release();
        }

        if (musicAdapter != null) {
            musicAdapter.release();
        }
        loadStateView = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        EventBus.getInstance().register(EventKeys.PLAY_CONTROL, playerObserver);
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().register(EventKeys.MUSIC_LIST, favoriteObserver);
        presenter.attachView(this);
        presenter.loadSearchDirect(keyword);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            musicList = savedInstanceState.getParcelableArrayList("music_list");
        }
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
    }

    @Override
    public String getPageType() {
        return "SearchResultMusic";
    }

    /**
     * Refreshes all rows only when the list tagged 我喜欢听 changes; diffs of other lists are ignored.
     */
    private final EmptyPlaylistListener favoriteObserver = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String tag, List<Music> removeList, List<Music> addList) {
            if (tag.equals("我喜欢听")) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Logs every cache-start callback and refreshes the rows only when the reported state is
     * Finished.
     */
    private final MusicCacheListener downloadObserver = new NoOpMusicListener() {

        @Override
        public void onCacheStart(DownloadStateInfo significant) {
            Log.e("IDownloadMgrObserver", significant.music.name + " " + significant.state);
            if (significant.state == DownloadState.Finished) {
                musicAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Song load, pause, start, error and removal each redraw all rows; the null check covers
     * events that arrive while no adapter exists.
     */
    private KaraokePlayerListener playerObserver = new EmptyPlayerListener() {
        @Override
        public void onMusicLoaded(Music music) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPaused() {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStarted() {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMusicRemoved(Music music) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected BaseThemeListener createPresenter() {
        return new BaseThemeListener();
    }
}
