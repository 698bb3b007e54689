/*
 * Shows the unfinished download tasks taken from PlayerManager and lets a tap start or pause a
 * task. Two listeners are registered on the EventBus in onCreate and removed in onDestroy.
 * Download events either reload the list or rebind one row, and player events rebind every row.
 * These listeners live across view recreation, so each checks that the adapter exists.
 * onViewCreated creates the state view and adapter before the first refreshTasks, so the empty
 * state can be shown.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DownloadItemAdapter;

import baseadapter.BaseListAdapter;

import app.skin.SkinManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.PlayDelegate;

import account.PlayerManager;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import event.EventKeys;
import event.EventBus;

import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;

import app.player.event.EmptyPlayerListener;

import app.activity.ToastUtil;
import app.activity.NoOpMusicListener;

import page.FragmentHelper;
import page.PageCallback;

import download.DownloadStateInfo;

public class DownloadingMusicFragment extends LazyLoadFragment
        implements LoadStateView.OnRetryListener, PageCallback {
    private static final String TAG = "DownloadingMusicFragment";
    private DownloadItemAdapter adapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    protected LoadStateView stateView = null;
    private RecyclerView recycleView;
    /**
     * Holds the last list fetched from PlayerManager and is also what the adapter receives, so
     * indexOf on it gives a row's adapter position.
     */
    private List<DownloadStateInfo> downloadTasks = new ArrayList<>();

    /**
     * Start and completion events pass their task so a single row may be rebound; onCacheProgress
     * passes null, which always forces a full reload.
     */
    private final MusicCacheListener downloadObserver = new NoOpMusicListener() {
        @Override
        public void onCacheStart(@Nullable DownloadStateInfo info) {
            refreshTasks(info);
        }

        @Override
        public void onCacheComplete(@Nullable DownloadStateInfo info) {
            refreshTasks(info);
        }

        @Override
        public void onCacheProgress(int count) {
            Logger.info(TAG, "[IDownloadObserver_OnListChanged] count:" + count);
            refreshTasks(null);
        }
    };

    /**
     * Player state changes only rebind the visible rows; the task list itself is not fetched
     * again.
     */
    private KaraokePlayerListener downloadListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onStarted() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicChanged(Music music) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music music) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    public DownloadingMusicFragment() {
        setContentLayoutId(R.layout.only_recycleview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole life and paired with the unregister calls in
        // onDestroy.
        EventBus.getInstance().register(EventKeys.PLAYER,
                downloadListener);

        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        if (!DeviceUtils.isBigWindow()) {
            initViewHelper(root);
            getViewHelper().setSourceType(getSourceType());
        }

        initViews(root);
    }

    @Override
    public void onLoginChanged() {
        FragmentHelper.onLoginChanged(this);
    }

    private void bindScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    private void loadDownloadTasks() {
        downloadTasks = PlayerManager.getInstance().getDownloadingTasks();
    }

    private void initViews(View root) {
        this.stateView = new LoadStateView(root, this);

        refreshLayout = root.findViewById(R.id.refreshLayout);
        scrollBar = root.findViewById(R.id.scrollBar);
        recycleView = root.findViewById(R.id.recycle);
        // With no item animator, notifyItemChanged rebinds a row in place on each update without
        // the default change animation.
        recycleView.setItemAnimator(null);

        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, 1, false);
        GridSpacingDecoration itemDecoration =
                new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));

        recycleView.setLayoutManager(layoutManager);
        recycleView.addItemDecoration(itemDecoration);
        adapter = new DownloadItemAdapter();
        adapter.setListType(ListType.LIST_DOWNLOAD_UNFINISHED);
        recycleView.setAdapter(adapter);
        adapter.setOnItemClickListener((BaseListAdapter adapter, int pos) -> onItemClick(adapter, pos));

        bindScrollBar();

        // Runs only once the adapter and stateView exist; with a null task it loads the list and
        // picks the empty or content state.
        refreshTasks(null);
        onRecyclerViewCreated(recycleView);

        // Applies the current night-mode flag to the state view colours and rows.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Static, so it works only through the adapter passed in and never through this fragment's
     * fields.
     */
    private static void onItemClick(BaseListAdapter adapter, int position) {
        DownloadItemAdapter downloadAdapter =
                (adapter instanceof DownloadItemAdapter) ? (DownloadItemAdapter) adapter : null;
        if (downloadAdapter == null) {
            Logger.warn(TAG, "[OnItemClick] adapter is null");
            return;
        }

        DownloadStateInfo task = downloadAdapter.getItem(position);
        if (task == null) {
            Logger.warn(TAG, "[OnItemClick] task is null");
            return;
        }

        DownloadState state = task.state;
        // Paused or failed tasks restart only when the network is up; otherwise a toast is shown
        // and nothing changes. Any other state is paused. For example, a Failed task tapped while
        // offline shows the toast and stays Failed.
        if (state == DownloadState.Paused || state == DownloadState.Failed) {
            if (!NetworkUtils.isAvailable()) {
                ToastUtil.show("没有网络无法操作");
            } else {
                PlayerManager.getInstance().startTask(task, true);
            }
        } else {
            PlayerManager.getInstance().pauseTask(task);
        }
    }

    @Override
    public void onRetry() {
    }

    private void refreshTasks(@Nullable DownloadStateInfo task) {
        // Rebinds one row only when a task is given, its progress is below 1.0 and the list
        // already has rows; otherwise it refetches everything. A task at progress 0.4 updates its
        // row in place, while a task at 1.0, a null task or an empty list triggers
        // loadDownloadTasks and updateView.
        if (task != null && !(task.progress >= 1.0f) && adapter != null && adapter.getItemCount() > 0) {
            // Finds the row by indexOf, which matches the given task against the stored list using
            // DownloadStateInfo equality.
            int index = downloadTasks.indexOf(task);
            adapter.notifyItemChanged(index);
        } else {
            loadDownloadTasks();
            updateView();
        }
    }

    private void updateView() {
        if (adapter == null) {
            return;
        }

        // A null list counts as zero items and shows the empty state.
        int totalItemCount = downloadTasks == null ? 0 : downloadTasks.size();
        Logger.info(TAG, "[updateView] downloadTasks.size():" + totalItemCount);
        adapter.setData(downloadTasks);
        if (totalItemCount == 0) {
            stateView.showEmpty();
        } else {
            stateView.hideState();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        // Recolours the state view and rebinds rows for the new flag; either may still be null
        // before the view is built.
        if (stateView != null) {
            stateView.refreshColors();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the two registrations made in onCreate.
        EventBus.getInstance().unregister(EventKeys.PLAYER,
                downloadListener);

        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver);
    }
}
