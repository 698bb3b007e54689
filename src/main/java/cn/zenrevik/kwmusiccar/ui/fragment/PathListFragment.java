/*
 * Lists the local-disk folders at one path and lets the user walk into subfolders. initViews reads
 * the title, type and path arguments, looks up that folder's MusicList through LocalMusicScanner,
 * and calls refreshFolderList. That method filters the scanner's path lists down to the folder and
 * its subfolders and feeds them to LocalPathAdapter. Player, download and list listeners are
 * registered in onCreate and removed in onDestroy, so they span the whole fragment lifetime, not
 * just the view. A tapped disk folder pushes another PathListFragment for its path; other entries
 * open LocalMusicListFragment.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocalPathAdapter;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyPlayerListener;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.playcontrol.PlayController;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.LocalMusicScanner;
import app.activity.NoOpMusicListener;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import download.DownloadStateInfo;

import app.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

public class PathListFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener{

    private PlayController playControl;
    private TextView playAllText;
    private View reButton;
    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private TextView operationText;
    private TextView operationIcon;

    private LocalPathAdapter adapter = null;

    protected LoadStateView pageState = null;
    /**
     * The folder this page shows. It is null when the scanner has no list for the path, and
     * refreshFolderList then returns without touching the view.
     */
    private MusicList folderList;
    /**
     * Read from the "type" argument (default 0) and forwarded unchanged to every page opened by
     * onFolderClick.
     */
    private int type;

    /**
     * Any list diff rebuilds the folder list, whatever path the event reports.
     */
    private EmptyPlaylistListener listObserver = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String path, List<Music> musics, List<Music> updateMusics) {
            Log.e("IListObserversbl", "IListObserver_updateMusic");
            refreshFolderList();
        }
    };

    /**
     * Only a Finished state triggers a redraw; other download states are just logged.
     */
    private MusicCacheListener downloadObserver = new NoOpMusicListener() {

        @Override
        public void onCacheStart(DownloadStateInfo info) {
            Log.e("IDownloadMgrObserver", info.music.name + " " + info.state);
            if (info.state == DownloadState.Finished) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Every player event redraws all rows through notifyDataSetChanged.
     */
    private KaraokePlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            PathListFragment.this.adapter.notifyDataSetChanged();
        }
        @Override
        public void onStarted() {
            PathListFragment.this.adapter.notifyDataSetChanged();
        }
        @Override
        public void onMusicChanged(Music music) {
            PathListFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music music) {
            PathListFragment.this.adapter.notifyDataSetChanged();
        }
        @Override
        public void onError(PlayDelegate.ErrorCode error) {
            PathListFragment.this.adapter.notifyDataSetChanged();
        }
    };

    /**
     * Always uses the landscape title and list layouts; unlike MyMusicListFragment, it does not
     * switch on orientation.
     */
    public PathListFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_music_list);
    }

    private void bindScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    private void initViews(View rootView) {
        pageState = new LoadStateView(rootView, this);

        TextView textTitle = rootView.findViewById(R.id.text_title);
        String title = (String) BundleUtils.getValue(getArguments(), "title");
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        } else {
            Logger.log("LocalMusicListFragment", "no title");
        }

        // Defaults to 0 when the argument is missing.
        type = BundleUtils.getIntValue(getArguments(), "type", 0);

        String path = (String) BundleUtils.getValue(getArguments(), "path");
        // The path argument serves as the lookup name among LIST_LOCAL_DISK lists.
        folderList = LocalMusicScanner.getInstance().findListByName(path, ListType.LIST_LOCAL_DISK);

        View playBigLayout = rootView.findViewById(R.id.layout_play_big);
        if (!DeviceUtils.isVerticalScreen() && playBigLayout != null) {
            initViewHelper(rootView);
            getViewHelper().setSourceType(getSourceType());
        }

        if (playControl != null) {
            playControl.setSourceType(getSourceType());
        }
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollBar = rootView.findViewById(R.id.scrollBar);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        // Single-column list with x1 spacing between rows.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(gridSpacingDecoration);

        adapter = new LocalPathAdapter(getContext());
        recyclerView.setAdapter(adapter);
        onRecyclerViewCreated(recyclerView);
        adapter.setOnItemClickListener((adapter, position) -> {
            onFolderClick(adapter, position);
        });

        bindScrollBar();

        reButton = rootView.findViewById(R.id.re_btn);
        reButton.setVisibility(View.GONE);

        operationText = rootView.findViewById(R.id.text_operation);
        playAllText = rootView.findViewById(R.id.text_play_all);
        operationIcon = rootView.findViewById(R.id.iv_operation);

        rootView.findViewById(R.id.tv_icon_back).setOnClickListener(v -> onBackClick(v));
        rootView.findViewById(R.id.iv_search).setOnClickListener(v -> onSearchClick(v));
        rootView.findViewById(R.id.iv_top_relax).setOnClickListener(v -> onRelaxClick(v));
        rootView.findViewById(R.id.iv_top_home).setOnClickListener(v -> onHomeClick(v));

        // The folder list fills the adapter before the skin pass, which redraws the adapter
        // unconditionally.
        refreshFolderList();
        updateLoginState(SkinManager.getInstance().isNightMode());

    }

    /**
     * A LIST_LOCAL_DISK entry whose show name is not 本地音乐 opens another PathListFragment for its
     * own path, keeping the same type. That named entry, and every other list type, opens
     * LocalMusicListFragment with the adapter position. For example, tapping folder "pop" at
     * position 3 pushes PathListFragment with title "pop" and that folder's path.
     */
    private void onFolderClick(BaseListAdapter adapter, int adapterPos) {
        if (adapter instanceof LocalPathAdapter) {
            MusicList msl = ((LocalPathAdapter) adapter).getItem(adapterPos);
            String pageName = SourceType.makeNoEmptyStr(msl.getShowName());
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName);
            if (msl.getListType() == ListType.LIST_LOCAL_DISK && !msl.getShowName().equals("本地音乐")) {
                NavManager.navigateToFragmentWithArgs(PathListFragment.class,
                        BundleUtils.newBuilder()
                                .put("type", type)
                                .put("path", msl.getPath())
                                .put("title", pageName)
                                .setPageName(pageName).setSourceType(sourceType)
                                .build());
            } else {
                NavManager.navigateToFragmentWithArgs(LocalMusicListFragment.class,
                        BundleUtils.newBuilder()
                                .put("type", type).put("pos", adapterPos)
                                .put("title", pageName)
                                .setPageName(pageName).setSourceType(sourceType)
                                .put("clearMusicTag", Boolean.FALSE)
                                .build());
            }
        }
    }

    private static void onBackClick(View view) {
        NavManager.navigateUp();
    }

    private static void onSearchClick(View view) {
        SearchFragment.clearSearchCache();
    }

    /**
     * Only reports the source to RelaxFragment; no navigation is done here.
     */
    private void onRelaxClick(View view) {
        RelaxFragment.reportSource(SourceType.makeSourceTypeWithRoot(getSourceType()));
    }

    /**
     * Goes home through the currently active MainActivity instance.
     */
    private static void onHomeClick(View view) {
        ChargeUtils.goHome(MainActivity.getActiveInstance());
    }

    /**
     * A scanned path is kept when it equals the folder's path or continues it with a separator.
     * For example, with folder "/music/pop", "/music/pop" (empty remainder) and "/music/pop/live"
     * (remainder "/live") are kept, while "/music/popular" (remainder "ular") is skipped. Entries
     * with an empty path are skipped too.
     */
    private void refreshFolderList() {
        List<MusicList> lists = new ArrayList<>();
        if (folderList == null) return;
        String path = folderList.getPath();
        for (MusicList msl : LocalMusicScanner.getInstance().getPathLists()) {
            String msPath = msl.getPath();
            if (!TextUtils.isEmpty(msPath) && !TextUtils.isEmpty(path) && msPath.startsWith(path)) {
                String childPath = msPath.substring(path.length());
                // Only the folder itself or its subfolders, not siblings sharing the name prefix
                if (!TextUtils.isEmpty(childPath) && !childPath.startsWith(File.separator)) continue;
                lists.add(msl);
            }
        }
        // With matches the state view is hidden and the adapter gets them; with none only the
        // empty state is shown, and the adapter is not given a new list.
        if (lists != null && lists.size() > 0) {
            pageState.hideState();
            adapter.setItems(lists);
        } else {
            reButton.setVisibility(View.GONE);
            pageState.showEmpty();
        }
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        if (isNight) {
            ViewUtils.setBackgroundColor(
                    SkinManager.getInstance().getColor(R.color.deep_background),
                    getRootView());
            ViewUtils.setTextColor(
                    SkinManager.getInstance().getColor(R.color.deep_text), playAllText, operationText, operationIcon);
        } else {
            ViewUtils.setBackgroundColor(
                    SkinManager.getInstance().getColor(R.color.main_background_color),
                    getRootView());
            ViewUtils.setTextColor(
                    SkinManager.getInstance().getColor(R.color.shallow_text), playAllText, operationText, operationIcon);
        }
        if (pageState != null) {
            pageState.refreshColors();
        }
        // The adapter is dereferenced without a check, so this may only run after initViews has
        // created it.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFirstVisible(Bundle saveInstanceState) {
        super.onFirstVisible(saveInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three listeners are registered before any view exists and stay until onDestroy,
        // across view recreation.
        EventBus.getInstance().register(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().register(EventKeys.LIST, listObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().unregister(EventKeys.LIST, listObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The play control is released together with the view and cleared, so a later view starts
        // without one.
        if (playControl != null) {
            playControl.onDestroy();
            playControl = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * A retry from the state view does nothing on this page.
     */
    @Override
    public void onRetry() {

    }
}
