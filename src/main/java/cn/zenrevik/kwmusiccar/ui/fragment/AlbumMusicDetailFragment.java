/*
 * Shows the tracks of one album as a paged vertical list and plays them on demand. onViewCreated
 * reads the album and optional auto-play arguments, builds the list and state views, and attaches
 * player, download and playlist listeners that redraw the rows; onDestroy detaches them. The first
 * page is requested from the presenter when the fragment first becomes visible, and later pages
 * when the user scrolls to the last row. Results arrive in onLoadSuccess or onLoadError, which
 * share page, loadingMore and hasMore with the scroll listener and append to musicList, the list
 * the play actions hand to PlayController.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;
import presenter.AlbumDetailPresenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import appevent.AppEventKeys;
import baseadapter.BaseListAdapter;
import app.activity.ListUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import app.activity.ToastUtil;
import app.adapter.MusicItemAdapter;
import app.delegate.ModuleFacade;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import app.player.ShareResultListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;

import download.DownloadStateInfo;

import prefs.PreferenceStore;

import contract.AlbumDetailView;
import page.FragmentHelper;
import page.PageCallback;

/**
 * 专辑里面音乐列表
 */
public class AlbumMusicDetailFragment extends BaseMvpFragment<AlbumDetailView, AlbumDetailPresenter>
        implements AlbumDetailView, LoadStateView.OnRetryListener, PageCallback {
    private RecyclerView recyclerView;
    private MusicItemAdapter musicAdapter;
    private TextView playAllText;
    /**
     * A default instance, so albumInfo is non-null unless an argument lookup returns null.
     */
    private AlbumInfo albumInfo = new AlbumInfo();
    private LoadStateView loadStateView;
    /**
     * Holds every page loaded so far; it is cleared only by a refresh load.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * Zero-based page index: advanced before a next-page request and stepped back when that
     * request fails.
     */
    private int page = 0;
    private int pageSize = 100;
    private LinearLayout playAllLayout;

    /**
     * Set from the arguments only on fresh creation, and cleared after the first successful page
     * starts playback.
     */
    private boolean autoPlay;
    private int playPos;

    /**
     * Never reset, so each dispatch reports the running total over all pages received.
     */
    private int newMusicCount = 0;

    private EmptyPlaylistListener listListener = new EmptyPlaylistListener() {

        @Override
        public void onListDiff(String name, List<Music> oldList, List<Music> newList) {
            // Redraws only when the changed playlist is the one with this exact name.
            if (name.equals("我喜欢听")) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    private MusicCacheListener cacheListener = new NoOpMusicListener() {
        @Override
        public void onCacheStart(DownloadStateInfo downloadStateInfo) {
            Log.e("IDownloadMgrObserver", downloadStateInfo.music.name + " " + downloadStateInfo.state);
            // Only the Finished state redraws the rows; other states are just logged.
            if (downloadStateInfo.state == DownloadState.Finished) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Blocks duplicate page requests while one is in flight; both load callbacks clear it.
     */
    private boolean loadingMore;

    /**
     * Turned off once a page comes back empty, after which scrolling requests no more pages.
     */
    private boolean hasMore = true;

    public AlbumMusicDetailFragment() {
        setLayoutId(R.layout.fragment_base_music_list);
    }

    private void initHeader() {
    }

    private void initView(View parentView) {
        playAllText = parentView.findViewById(R.id.text_play_all);
        loadStateView = new LoadStateView(parentView, this);
        // The loading state stays up until the first response hides it or replaces it with an
        // error.
        loadStateView.showLoading();
        playAllLayout = parentView.findViewById(R.id.ll_play);
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole loaded list from the first track; does nothing while the list is
                // empty.
                if (musicList.size() > 0) {
                    PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
                }
            }
        });
        recyclerView = parentView.findViewById(R.id.recycle_view);
        // A span count of 1 gives a single-column list.
        GridLayoutManager manager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(gridSpacingDecoration);
        musicAdapter = new MusicItemAdapter(this);
        recyclerView.setAdapter(musicAdapter);
        onRecyclerViewCreated(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // ModuleFacade decides whether this scroll state should be handled; otherwise the
                // event is ignored.
                if (!ModuleFacade.impl.shouldHandleScroll(recyclerView, newState)) {
                    return;
                }
                if (hasMore) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibles = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // reached the last item: load the next page
                    if (lastVisibles == totalItemCount - 1 && !loadingMore && totalItemCount > 0) {
                        loadingMore = true;
                        // The footer is added in a posted runnable rather than inside the scroll
                        // callback.
                        recyclerView.post(() -> showLoadingFooter());
                        loadData(false);
                    }
                }
            }

            private void showLoadingFooter() {
                musicAdapter.addFooter();
            }
        });
        musicAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // refreshList fills the adapter from musicList, so position indexes the same list;
                // the album id is then stored as a string preference.
                PlayController.getInstance().replacePlaylistAndPlay(musicList, position);
                PreferenceStore.putString("appconfig", "key_pre_play_list_from", albumInfo.getId() + "", true);

            }
        });
        View contentView = parentView.findViewById(R.id.layout_music_list_content);
        if (DeviceUtils.isLargeScreen() && contentView != null) {
            // Only the left padding is replaced; the other three sides are kept.
            contentView.setPadding(KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_margin_left), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
        initHeader();
        ImageView playImg = parentView.findViewById(R.id.img_play_all);
        playImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));
        // Applies the current theme once the views exist.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void loadData(boolean refresh) {
        // A refresh restarts at page 0 and empties musicList before the request, so the response
        // replaces rather than appends.
        if (refresh) {
            page = 0;
            musicList.clear();
        } else {
            page++;
        }
        presenter.loadAlbumMusic(albumInfo, page, pageSize);
    }

    private void refreshList() {
        if (musicAdapter != null) {
            musicAdapter.replaceItems(musicList);
        }
    }

    protected void initData() {
    }

    @Override
    public void onLoadError(int errorCode) {
        // Page 0 means the first load failed, so a full-screen state is shown: code 2 shows the
        // network error view, 3 the empty view, and any other code the server error view.
        if (page == 0) {
            if (errorCode == 2) {
                loadStateView.showNetworkError();
            } else if (errorCode == 3) {
                loadStateView.showEmpty();
            } else {
                loadStateView.showServerError();
            }
        } else {
            // Undoes the increment from loadData so the next scroll retries the same page: a
            // failing page 2 drops back to 1 and the next scroll asks for 2 again.
            page--;
            loadingMore = false;
            if (musicAdapter != null)
                musicAdapter.removeFooter();
            if (2 == errorCode) {
                ToastUtil.postToastForced("网络异常");
            }
        }
    }


    @Override
    protected void updateLoginState(boolean isDarkMode) {
        // Also runs from onCreate before initView, which is why the state view and adapter are
        // checked for null.
        super.updateLoginState(isDarkMode);
        if (isDarkMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), playAllText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), playAllText);
        }
        if (loadStateView != null) {
            loadStateView.refreshColors();
        }

        if (musicAdapter != null) {
            musicAdapter.setDarkMode(isDarkMode);
        }
    }


    @Override
    public void onPageShown() {
        FragmentHelper.onPageShown(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The view is attached before the first request so results can reach this fragment.
        presenter.attachView(this);
        loadData(true);
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onRetry() {
        // A retry reloads from page 0.
        loadStateView.showLoading();
        loadData(true);
    }

    @Override
    public String getPageType() {
        return "AlbumDetail";
    }

    @Override
    public void onLoadSuccess(KwList<Music> rgmsobj) {
        loadStateView.hideState();
        loadingMore = false;
        if (musicAdapter != null)
            musicAdapter.removeFooter();
        List<Music> result = rgmsobj.getList();
        // A null or empty page ends paging; null becomes an empty list so the loops below run zero
        // times.
        if (result == null || result.isEmpty()) {
            hasMore = false;
            if (result == null) {
                result = new ArrayList<>();
            }
        }
        // One SourceType is built per response and bound to each new track.
        SourceType toplistSourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        musicList.addAll(result);
        for (int i = 0; i < result.size(); i++) {
            Music music = result.get(i);

            // Counts tracks for which all three checks are false.
            if (!music.canPlayFluent() && !music.isCollectedMusic() && !music.isFreeStreamable()) {
                newMusicCount++;
            }

            createPresenter().bindSourceType(music, toplistSourceType);
        }
        // Listeners on SHARE_RESULT receive the running total through ob.
        if (newMusicCount > 0) {
            EventBus.getInstance().dispatch(AppEventKeys.SHARE_RESULT, new EventBus.EventCallback<ShareResultListener>() {
                @Override
                public void call() {
                    ob.onShareCount(newMusicCount);
                }
            });
        }
        // The adapter gets the whole accumulated musicList, not just this page.
        refreshList();
        if (autoPlay) {
            int target = 0;
            // The target is taken from this response only: playPos 5 with 3 results falls back to
            // 0.
            if (playPos < result.size()) {
                target = playPos;
            }
            Music music = ListUtils.getOrNull(result, target);
            int size = result.size();
            Logger.log("AlbumMusicDetailFragment",
                    "[onSuccess] autoPlay, "
                            + (music == null ? null : music.name) + ", size: " + size);
            PlayController.getInstance().replaceAndPlayAt(
                    result, target,
                    PlayFrom.OTHER.getValue()
            );
            // Cleared so that later pages do not restart playback.
            autoPlay = false;
        }
    }

    protected void initListener() {
    }

    @Override
    protected AlbumDetailPresenter createPresenter() {
        return new AlbumDetailPresenter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the three listeners attached in onViewCreated.
        EventBus.getInstance().detach(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().detach(EventKeys.DOWNLOAD, cacheListener);
        EventBus.getInstance().detach(EventKeys.PLAYLIST, listListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("key_songlist_info")) {
                // If key_songlist_info is absent, albumInfo keeps its default instance and the
                // album key below is read only when this lookup yields null.
                albumInfo = (AlbumInfo) BundleUtils.getValue(getArguments(), "key_songlist_info");
            }
            if (albumInfo == null) {
                albumInfo = (AlbumInfo) BundleUtils.getValue(getArguments(), "album");
            }
            // Read only on fresh creation, so a restored fragment does not auto-play again.
            if (savedInstanceState == null) {
                if (arguments.containsKey("key_album_autoplay")) {
                    autoPlay = arguments.getBoolean("key_album_autoplay");
                }
                if (arguments.containsKey("key_play_pos")) {
                    playPos = arguments.getInt("key_play_pos");
                }
            }
        }
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Attached after initView because every listener calls into musicAdapter.
        EventBus.getInstance().attach(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().attach(EventKeys.DOWNLOAD, cacheListener);
        EventBus.getInstance().attach(EventKeys.PLAYLIST, listListener);
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Every player event redraws all rows so the playing-state marks follow the player.
     */
    private KaraokePlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStarted() {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicChanged(Music music) {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music music) {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            musicAdapter.notifyDataSetChanged();
        }

    };
}
