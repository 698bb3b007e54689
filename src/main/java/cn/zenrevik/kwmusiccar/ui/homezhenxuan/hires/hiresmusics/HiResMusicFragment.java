/*
 * Screen listing the tracks of one hi-res zone. onCreate reads an optional HiResZone from the
 * arguments, and onViewCreated builds the list, registers three EventBus listeners, attaches the
 * presenter and calls loadZone. loadZone either has the presenter look up zone "15" by id or loads
 * the given zone's modules. The presenter answers through showLoading, onLoadStateChanged and
 * onSuccess, and onSuccess copies the presenter's list into the adapter. Player, download and
 * playlist events only rebind the adapter, and onDestroyView unregisters all three listeners.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresmusics;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import decoration.GridSpacingDecoration;
import app.delegate.ModuleFacade;
import download.DownloadStateInfo;
import event.EventBus;
import event.EventKeys;
import baseadapter.BaseListAdapter;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;
import logging.Logger;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import page.FragmentHelper;
import page.PageCallback;
import prefs.PreferenceStore;
import tracking.ScrollStatistics;
import app.skin.SkinManager;
import stats.StatisticsReporter;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ContextLeakUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;

import java.util.List;

public class HiResMusicFragment extends BaseMvpFragment<HiResMusicView, HiResMusicPresenter> implements HiResMusicView , PageCallback {
    private static final String TAG = HiResMusicFragment.class.getSimpleName();
    private boolean useVerLayout;
    private LoadStateView loadStateView = null;

    private RecyclerView recyclerView;
    private HiResMusicAdapter adapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;

    private View playAllLayout;
    private TextView playStateText;
    private HiResZone hiResZone;

    /**
     * The layout is picked once, at construction, from the screen orientation at that moment.
     */
    public HiResMusicFragment() {
        setTopLayoutId(R.layout.fragment_title);
        useVerLayout = DeviceUtils.isVerticalScreen();
        if (useVerLayout) {
            setContentLayoutId(R.layout.fragment_hires_music_ver);
        } else {
            setContentLayoutId(R.layout.fragment_hires_music);
        }
    }

    @NonNull
    @Override
    protected HiResMusicPresenter createPresenter() {
        HiResMusicPresenter hiResMusicPresenter = new HiResMusicPresenter();
        hiResMusicPresenter.setSourceType(getSourceType());
        return hiResMusicPresenter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is optional; without it hiResZone stays null and loadZone falls back to looking
        // up the zone by id.
        if(null != getArguments() && getArguments().containsKey("key_page_hi_res_zone")) {
            hiResZone = (HiResZone) getArguments().getSerializable("key_page_hi_res_zone");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register calls in onViewCreated; each new view registers again, so
        // without this the listeners would pile up across view recreations.
        EventBus.getInstance().unregister(EventKeys.OBSERVER_PLAY, playStateListener);
        EventBus.getInstance().unregister(EventKeys.OBSERVER_DOWNLOAD, downloadObserver);
        EventBus.getInstance().unregister(EventKeys.OBSERVER_LIST, musicUpdateListener);
        ContextLeakUtils.release(getContext());
    }

    @Override
    public String getPageType() {
        return "AnyMusicList";
    }

    @Override
    public int getCurPageSongCount() {
        Logger.info(TAG , " getCurPageSongCount ");
        // Always reports 0, whatever the adapter holds.
        return 0;
    }

    @Override
    public void scrollNextPage(boolean isNext) {
        // Only logs; the page does not scroll in response.
        Logger.info(TAG , " scrollNextPage isNext:" + isNext);
    }

    @Override
    public void onLoadStateChanged(int status) {
        // Status 2 shows the network error and 3 the empty state; any other value shows the server
        // error. The presenter passes 3 for an empty zone list, a missing zone id and an empty
        // track list.
        if (status == 2) {
            loadStateView.showNetworkError();
        } else if (status == 3) {
            loadStateView.showEmpty();
        }else {
            loadStateView.showServerError();
        }
    }

    @Override
    public void showLoading() {
        // loadStateView is created only in onViewCreated, so a call before then is ignored.
        if(null != loadStateView) {
            loadStateView.showLoading();
        }
    }

    /**
     * The flag doubles as the deep-palette switch: it picks the background and text colors,
     * rebinds the adapter in deep mode and notifies the skin handler.
     */
    @Override
    protected void updateLoginState(boolean isLoginUser) {
        super.updateLoginState(isLoginUser);
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isLoginUser ? R.color.deep_background : R.color.main_background_color), getRootView());
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isLoginUser ? R.color.deep_text_c1 : R.color.shallow_text_c1), playStateText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(!isLoginUser ? R.color.shallow_text_c1 : R.color.deep_text_c1), playStateText);
        if (adapter != null) {
            adapter.setDeepMode(isLoginUser);
        }
        ModuleFacade.impl.getSkinHandler().onSkinChanged(this, isLoginUser);
    }

    @Override
    public void handlePageCommand() {
        FragmentHelper.handlePageCommand(this);
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView) { }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 再次解析页面参数
        parseParams(savedInstanceState, getArguments());

        TextView titleTextView = view.findViewById(R.id.text_title);
        // Uses the zone title when a zone was passed, otherwise a fixed default title.
        if(null != hiResZone) {
            titleTextView.setText(hiResZone.getTitle());
        } else {
            titleTextView.setText("HiRes宝藏歌曲");
        }

        ViewUtils.setVisibility(View.GONE, (LinearLayout) view.findViewById(R.id.iv_search));
        View bigPlayLayout = view.findViewById(R.id.layout_play_big);
        // The big play helper is set up only in the horizontal layout and only when that layout
        // contains layout_play_big.
        if (!DeviceUtils.isVerticalScreen() && bigPlayLayout != null) {
        	initViewHelper(view);
        	getViewHelper().setSourceType(getSourceType());
        }

        playStateText = view.findViewById(R.id.text_play_state);
        ContentDescUtils.setDescriptionRes(playStateText, R.string.play_all_text);
        loadStateView = new LoadStateView(view, this::retryLoad);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        refreshLayout.setScrollBar(scrollBar);
        recyclerView = view.findViewById(R.id.recycle_view);
        // A grid with span 1 lays the tracks out as a single vertical column, with x1 spacing from
        // the decoration.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // Each scroll state change goes both to visibleListener, when one is set, and to the
        // scroll statistics.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
                ScrollStatistics.INSTANCE.report(2, "MUSICLIST", newState);
            }
        });

        adapter = new HiResMusicAdapter(this);
        // The row's download button ends up in showMusicMenu, which starts a download.
        adapter.setOnMusicClickListener(this::showMusicMenu);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::playMusicAt);

        onRecyclerViewCreated(recyclerView);

        playAllLayout = view.findViewById(R.id.ll_play);
        playAllLayout.setOnClickListener(v -> onPlayAllClick(v));
        ((ImageView) view.findViewById(R.id.img_play_all)).setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));
        // Runs before any data arrives, so the adapter already has the right deep mode when its
        // first rows bind.
        updateLoginState(SkinManager.getInstance().isNightMode());

        EventBus.getInstance().register(EventKeys.OBSERVER_PLAY, playStateListener);
        EventBus.getInstance().register(EventKeys.OBSERVER_DOWNLOAD, downloadObserver);
        EventBus.getInstance().register(EventKeys.OBSERVER_LIST, musicUpdateListener);

        // Must come before loadZone, since the presenter's loadZone returns immediately while no
        // view is attached.
        presenter.attachView(this);
        loadZone();
    }

    private void retryLoad() {
        loadZone();
    }

    /**
     * Rebinding every row on each player event keeps the play indicator and its animation on the
     * current track.
     */
    private KaraokePlayerListener playStateListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStarted() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMusicChanged(Music music) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMusicRemoved(Music music) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Logs every cache event but rebinds only on Finished, so the downloaded label updates once a
     * download completes.
     */
    private MusicCacheListener downloadObserver = new NoOpMusicListener() {
        @Override
        public void onCacheStart(DownloadStateInfo info) {
            Log.e("IDownloadMgrObserver", info.music.name + " " + info.state);
            if (info.state == DownloadState.Finished) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void onPlayAllClick(View v) {
        List<Music> musicList = presenter.getMusicList();
        // Play-all starts at index 0; an empty list does nothing.
        if (musicList.size() > 0) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
        }
    }

    private void showMusicMenu(Music music) {
        MusicUtils.downloadMusic(MainActivity.getActiveInstance(), music);
    }

    /**
     * Uses the presenter's list, whose contents onSuccess copied into the adapter, so the position
     * lines up with the tapped row. After replacing the playlist it clears the stored play-list
     * origin, and it sends a PLAY event, whose path is the source type plus the track name, only
     * when the name is non-empty.
     */
    private void playMusicAt(BaseListAdapter listAdapter, int position) {
        List<Music> musicList = presenter.getMusicList();
        if (musicList.size() > 0) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList, position);
            PreferenceStore.setString("appconfig", "key_pre_play_list_from", "", true);
            Music music = musicList.get(position);
            if (music != null && !TextUtils.isEmpty(music.name)) {
                StatisticsReporter.sendEvent(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(music.name).generatePath(true), "PLAY");
            }
        }
    }

    private void loadZone() {
        // With no zone passed in, the presenter looks up zone "15" in the zone list; otherwise the
        // zone's modules are loaded directly.
        if(null == hiResZone) {
            presenter.loadZone("15");
        } else {
            presenter.loadZoneModules(hiResZone);
        }
    }

    @Override
    public void onSuccess() {
        if(null != loadStateView) {
            loadStateView.hideState();
        }
        // The adapter copies the list, so later presenter changes need another onSuccess to
        // appear.
        adapter.setMusics(presenter.getMusicList());
    }

    private EmptyPlaylistListener musicUpdateListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String listName, List<Music> musicList, List<Music> distinctedMusicList) {
            Logger.debug("updateMusic", "listName:" + listName);
            adapter.notifyDataSetChanged();
        }
    };

}
