/*
 * Shows a book's chapters in a one-column list that loads in pages of 30, from either the online
 * catalogue or the downloaded copy, chosen by the isDownload argument. onFirstVisible attaches the
 * presenter and calls loadChapters(true), and the presenter answers through onChapterInfoReceived.
 * Downloaded pages go straight to onChaptersLoaded; online pages go through
 * presenter.handleChapterList, and onChapterListLoaded feeds onChaptersLoaded. updateChapters
 * appends each page to the shared chapterBeans list, copies saved listening progress into it and
 * sets the "continue playing" label. pendingChapter and pendingIndex carry a play target across a
 * load-more so it starts once its page arrives. Message-bus listeners live from onViewCreated to
 * onDestroy; the player-state listener is removed in onDestroyView.
 */
package cn.zenrevik.ixrovik.fragment;

import logging.Logger;

import presenter.RecentChangTingPresenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.bean.online.ChapterListInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import navigation.NavManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.fm.PlayManager;

import decoration.GridSpacingDecoration;

import app.activity.PlayController;
import app.activity.ToastUtil;

import app.prinedor.ResponseCallback;
import app.prinedor.ApiError;
import app.prinedor.PrineDorApi;

import content.ChargeInfoRequest;

import app.adapter2.ChapterAdapter;

import app.services.Services;

import baseadapter.BaseListAdapter;

import app.message.MessageBus;
import app.message.MessageType;

import app.skin.SkinManager;

import listener.DownloadEventListener;

import observer.CtPlayObserverAdapter;

import task.DownloadTask;

import refresh.RefreshListener;

import contract.ChapterListView;
import page.PageCallback;

public class ChapterListFragment
        extends BaseMvpFragment<ChapterListView, RecentChangTingPresenter>
        implements ChapterListView, LoadStateView.OnRetryListener, PageCallback {
    /**
     * Holds every page loaded so far, in order. Only a refresh in loadChapters clears it. The same
     * list goes to the adapter and to PlayController with a position into it, so positions always
     * index this list.
     */
    private List<ChapterBean> chapterBeans = new ArrayList<>();
    private BookBean bookBean;
    private BookChargeInfo bookChargeInfo;
    private ChapterAdapter adapter;
    /**
     * Also decides how progress is merged, whether rows are in edit mode, what the play-all button
     * does, and whether onRetry reloads.
     */
    private boolean isDownload; // 是否为已下载章节列表
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private LoadStateView pageStateHelper;
    private RecyclerView recyclerView;


    /**
     * Read from the arguments only on first creation, and set back to false after the first loaded
     * page, so it fires at most once.
     */
    private boolean autoPlay; // 是否自动播放第一集
    /**
     * The last page response; its total bounds paging in loadChapters and decides when more pages
     * are fetched.
     */
    private ChapterListInfo chapterListInfo = null;//每次请求返回的列表
    /**
     * Zero-based page number. It rises on load-more, goes back to 0 on refresh, and onLoadError
     * steps it back after a failed later page.
     */
    private int page = 0;
    private int pageSize = 30;
    /**
     * A saved chapter that was not yet loaded when play-all was pressed; onChaptersLoaded plays it
     * once a page contains its mIndex. A row click clears it.
     */
    ChapterBean pendingChapter = null;
    /**
     * A list position taken from a recent-play record that was beyond the loaded rows;
     * onChaptersLoaded plays it once enough rows exist, then resets it to -1.
     */
    private int pendingIndex = -1;
    /**
     * Download mode only: the list position play-all resumes from, where -1 means unknown. It is
     * set by row clicks and the download merge, and cleared when playback stops.
     */
    private int downloadPlayIndex = -1;
    /**
     * The chapter last reported as playing; syncCurrentChapterProgress writes saved progress into
     * this object.
     */
    ChapterBean currentChapter = null;
    /**
     * On the first online merge the label offers "continue" even when the player is not paused;
     * after that, only a paused player gets it.
     */
    private boolean isFirstEnter = true;

    private LinearLayout playAllLayout;
    private TextView playStateText;

    public ChapterListFragment() {
        setContentLayoutId(R.layout.fragment_search_music_result);
    }

    /**
     * Reads the book, its charge info and the mode from the arguments. If there are no arguments,
     * every field keeps its default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("bookBean")) {
                Parcelable parcelable = arguments.getParcelable("bookBean");
                if (parcelable instanceof BookBean)
                    bookBean = (BookBean) parcelable;
            }
            if (arguments.containsKey("bookChargeInfo")) {
                Serializable sea = arguments.getSerializable("bookChargeInfo");
                if (sea instanceof BookChargeInfo) {
                    bookChargeInfo = (BookChargeInfo) sea;
                }
            }
            if (arguments.containsKey("isDownload")) {
                isDownload = arguments.getBoolean("isDownload");
            }

            // 只在初始化时读取自动播放参数
            if (savedInstanceState == null && arguments.containsKey("autoPlay")) {
                autoPlay = arguments.getBoolean("autoPlay");
            } else {
                autoPlay = false;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same two message types and listeners are passed here as to attach in
        // onViewCreated.
        MessageBus.getInstance().detach(MessageType.PLAYLIST, cacheListener);
        MessageBus.getInstance().detach(MessageType.UPDATE, downloadObserver);
        // Null when the view was never created, because initView is what assigns it.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }

    /**
     * The player-state listener follows the view's lifetime, while the message-bus listeners stay
     * attached until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before any listener is attached, so adapter and recyclerView are already
        // set when the first callbacks arrive.
        initView(view);
        MessageBus.getInstance().attach(MessageType.PLAYLIST, cacheListener);
        MessageBus.getInstance().attach(MessageType.UPDATE, downloadObserver);
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }

    // 播放器监听器
    private final PlayerStateManager.PlayerStateListener playerStateListener = new PlayerStateManager.PlayerStateListener() {
        @Override
        public void onStateChanged(PlayerState state) {
            // 当播放状态发生变化时，刷新播放列表显示
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPause() {
            if (adapter == null) return;
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }
    };

    private void initView(View root) {
        playStateText = root.findViewById(R.id.text_play_state);
        pageStateHelper = new LoadStateView(root, this);
        // The loading state stays until onChaptersLoaded hides it or onLoadError replaces it.
        pageStateHelper.showLoading();

        playAllLayout = root.findViewById(R.id.ll_play);
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownload) {
                    playAllDownloaded(); // 播放已下载的
                } else {
                    resumePlayback(); // 继续播放
                }
            }
        });
        refreshLayout = root.findViewById(R.id.refreshLayout);
        scrollBar = root.findViewById(R.id.scrollBar);
        recyclerView = root.findViewById(R.id.recycle_view);
        // One span, vertical, not reversed: a plain list laid out by the grid manager so it can
        // share GridSpacingDecoration.
        GridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1,
                GridLayoutManager.VERTICAL,
                false);
        int spaceXy = (int) getResources().getDimension(R.dimen.x1);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(1, spaceXy);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ChapterAdapter(this);
        // Download mode shows rows in edit mode, which is where the delete listener below is
        // reached.
        adapter.setEditMode(isDownload); // 设置编辑模式
        onRecyclerViewCreated(recyclerView);
        recyclerView.setAdapter(adapter);
        // 设置点击监听器
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int pos) {
                // A manual pick drops any pending play-all target, so a later page load cannot
                // switch away from the user's choice.
                pendingChapter = null;
                playStateText.setText(R.string.play_all_text);
                // 如果是下载模式，更新下载播放索引
                if (isDownload) {
                    downloadPlayIndex = pos;
                }
                // Progress is compared with duration times 1000, so progress is in milliseconds
                // and duration in seconds. With duration 300 the limit is 299000: progress 299500
                // restarts at 0, and progress 120000 resumes at 120000.
                if (chapterBeans.get(pos).mProgress >= chapterBeans.get(pos).mDuration * 1000 - 1000) {
                    PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, pos, 0, isDownload);
                } else {
                    PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, pos, chapterBeans.get(pos).mProgress, isDownload);
                }
            }
        });

        // 设置下载监听器
        adapter.setDownloadListener(new ChapterAdapter.OnDownloadListener() {
            @Override
            public void onDownloadClick(int position) {
                // No task is created or restarted while offline; only a toast is shown.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.postToastForced(getString(R.string.network_error));
                    return;
                }
                ChapterBean chapterBean = adapter.getItem(position);
                // Tasks are looked up by chapter rid. No task means a new one is added. A task in
                // any state except Failed counts as already downloaded. A failed task is restarted
                // through the VIP-checking start.
                DownloadTask dt = Services.getEngine().getTask(chapterBean.mRid);
                if (dt == null) {
                    prepareDownload(bookBean, chapterBean);
                    Services.getEngine().addTask(bookBean, chapterBean, true);
                } else {
                    if (dt.state != DownloadState.Failed) {
                        ToastUtil.postToastForced("该章节已经下载");
                    } else {
                        Services.getEngine().startTaskWithVipCheck(dt, true, bookBean, chapterBean);
                    }
                }
            }
        });

        // 设置删除监听器
        adapter.setDeleteListener(new ChapterAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                ChapterBean chapterBean = adapter.getItem(position);
                // Only finished tasks can be deleted here. After a delete succeeds the list
                // reloads from page 0 so the removed chapter goes away.
                DownloadTask dt = Services.getEngine().getFinishedTask(chapterBean.mRid);
                if (dt != null && Services.getEngine().deleteTask(dt)) {
                    ToastUtil.postToastForced("已删除");
                    // 刷新列表
                    loadChapters(true);
                } else {
                    ToastUtil.postToastForced("删除失败");
                }
            }
        });
        setupRefreshLayout();
        ImageView img_play = root.findViewById(R.id.img_play_all);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playall);
        img_play.setImageDrawable(drawable);
        // The night-mode flag picks the label colour in updateLoginState.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void setupRefreshLayout() {
        refreshLayout.initRefreshStyle();
        // The scroll bar stays hidden. Pull-to-refresh reloads from page 0 and load-more asks for
        // the next page.
        scrollBar.setVisibility(View.GONE);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                loadChapters(false);
            }

            @Override
            public void onRefresh() {
                loadChapters(true);
            }
        });
    }

    /**
     * Online play-all. If the current book is already playing or buffering, playback restarts at
     * row 0. Otherwise the first saved chapter for this book is looked up by mIndex. If it is past
     * the last loaded row, the next page is requested and the chapter is kept in pendingChapter.
     * If it is loaded, it plays from its saved progress.
     */
    private void resumePlayback() {
        ChapterBean chapterBean = PlayManager.getInstance().getCurrentChapter();
        if (chapterBean != null && chapterBeans.size() > 0) {
            PlayProxy.Status state = Services.getSettings().getStatus();
            if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)
                    && (chapterBeans.get(0).mBookId == chapterBean.mBookId)) {
                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
                pendingChapter = null;
            } else {
                if (chapterBeans.get(0).mBookId == chapterBean.mBookId) {
                    List<ChapterBean> beans = Services.getConfig().getSavedChapters(chapterBeans.get(0));
                    if (beans != null && beans.size() > 0) {
                        int pos = -1;
                        for (int i = 0; i < chapterBeans.size(); i++) {
                            if (chapterBeans.get(i).mIndex == beans.get(0).mIndex) {
                                pos = i;
                                break;
                            }
                        }
                        // Loaded mIndex values are compared with the saved one. Example: rows
                        // reach mIndex 30 and the saved chapter is 42, so the next page loads and
                        // onChaptersLoaded plays chapter 42.
                        if (chapterBeans.get(chapterBeans.size() - 1).mIndex < beans.get(0).mIndex) {
                            loadChapters(false);
                            pendingChapter = beans.get(0);
                        } else {
                            PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, pos, beans.get(0).mProgress, isDownload);
                            pendingChapter = null;
                        }
                    }
                } else {
                    if (chapterBeans.get(0).mBookId != chapterBean.mBookId) {
                        List<ChapterBean> beans = Services.getConfig().getSavedChapters(chapterBeans.get(0));
                        if (beans != null && beans.size() > 0) {
                            int size = chapterBeans.size();
                            if (chapterBeans.get(size - 1).mIndex < beans.get(0).mIndex) {
                                loadChapters(false);

                                pendingChapter = beans.get(0);
                            } else {
                                //点击播放全部播放上一次退出时的那一集
                                for (int i = 0; i < chapterBeans.size(); i++) {
                                    if (chapterBeans.get(i).mIndex == beans.get(0).mIndex) {
                                        PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, i, beans.get(0).mProgress, isDownload);
                                        pendingChapter = null;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With no saved chapters, the newest recent-play record is used.
                            // Example: 30 rows loaded and record index 45, so pendingIndex becomes
                            // 45 and page 1 loads. With 60 rows, onChaptersLoaded plays position
                            // 45 from 0.
                            List<RecentBean> lis = Services.getConfig().getRecentByBookId(chapterBeans.get(0).mBookId);
                            if (null != lis && !lis.isEmpty()) {
                                RecentBean bean = lis.get(0);
                                if (null != bean) {
                                    // 怎么判断这个有没有更多
                                    if (chapterBeans.size() < bean.index) {
                                        pendingIndex = bean.index;
                                        loadChapters(false);
                                        if (pendingChapter != null) {
                                            pendingChapter.mIndex = bean.index;
                                            pendingChapter.mProgress = bean.progress;
                                        }
                                    } else {
                                        //点击播放全部播放上一次退出时的那一集
                                        PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, bean.index, bean.progress, isDownload);
                                        pendingChapter = null;
                                    }
                                }
                            } else {
                                // No saved chapter and no recent record: play from the first row.
                                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
                            }
                        }
                    }
                }
            }
        } else if (chapterBean == null && chapterBeans != null && chapterBeans.size() > 0) {
            PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
            pendingChapter = null;
        }
    }

    /**
     * Runs for each page before it is merged. Returns early once the view is gone, because adapter
     * is null then.
     */
    private void onChaptersLoaded(ChapterListInfo chapterListInfo, List<ChapterBean> getAllList) {
        if (adapter == null) {
            return;
        }
        pageStateHelper.hideState();
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        // chapterBeans still lacks the new page here, so both counts are added. Example: total 75,
        // 30 held and 30 arriving: 75 > 60 keeps load-more on. With 45 arriving, 75 is not greater
        // than 75, so load-more is turned off.
        if (chapterListInfo.getTotal() > chapterBeans.size() + getAllList.size()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.finishRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        this.chapterListInfo = chapterListInfo;
        updateChapters(getAllList, true);
        if (pendingChapter != null && chapterBeans.size() > 0) {
            int pos = -1;
            for (int i = 0; i < chapterBeans.size(); i++) {
                if (chapterBeans.get(i).mIndex == pendingChapter.mIndex) {
                    pos = i;
                    break;
                }
            }
            // Only a match beyond row 0 plays. A match at row 0, or no match at all, requests one
            // more page and keeps the target pending.
            if (pos > 0) {
                //点击播放全部播放上一次退出时的那一集
                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, pos, pendingChapter.mProgress, isDownload);
                pendingChapter = null;
            } else {
                loadChapters(false);
            }
        }

        // The pending recent-play position starts from 0 once the list is longer than it.
        if (pendingIndex > 0 && chapterBeans.size() > pendingIndex) {
            PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, pendingIndex, 0, isDownload);
            pendingIndex = -1;
        }

        // An empty list after merging shows the empty state instead of rows.
        if (chapterBeans.isEmpty()) {
            pageStateHelper.showEmpty();
        }
    }

    /**
     * Online merge. It finds the book from the new page, or from the list when there is no new
     * page, then reads saved chapters and recent records. It sets the play-all label, appends the
     * page, and copies saved progress onto loaded rows by rid. With no new page and no rows,
     * bookId stays -1.
     */
    private void refreshOnlineChapters(List<ChapterBean> getAllList) {
        long bookId = -1;
        List<ChapterBean> beans = null;
        if (getAllList != null && getAllList.size() > 0) {
            bookId = getAllList.get(0).mBookId;
            beans = Services.getConfig().getSavedChapters(getAllList.get(0));
        } else {
            if (chapterBeans != null && chapterBeans.size() > 0) {
                bookId = chapterBeans.get(0).mBookId;
                beans = Services.getConfig().getSavedChapters(chapterBeans.get(0));
            }
        }
        List<RecentBean> getListAll = Services.getConfig().getRecentByBookId(bookId);
        if (beans != null && beans.size() > 0) {
            PlayProxy.Status state = Services.getSettings().getStatus();
            // The same book is already playing or buffering, so the label offers plain play-all
            // rather than "continue".
            if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)
                    && (beans.get(0).mBookId == PlayManager.getInstance().getCurrentChapter().mBookId)) {
                playStateText.setText(R.string.play_all_text);
            } else {
                Logger.log("ChapterListFragment", "继续播放 isFirstEnter:" + isFirstEnter + ",state:" + state);
                if (isFirstEnter) {
                    playStateText.setText("继续播放：" + beans.get(0).mName);
                } else {
                    if (state == PlayProxy.Status.PAUSE) {
                        playStateText.setText("继续播放：" + beans.get(0).mName);
                    } else {
                        playStateText.setText(R.string.play_all_text);
                    }
                }
                isFirstEnter = false;
            }
        } else if (getListAll != null && getListAll.size() > 0) {
            PlayProxy.Status state = Services.getSettings().getStatus();
            if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)
                    && (getListAll.get(0).bookId == PlayManager.getInstance().getCurrentChapter().mBookId)) {
                playStateText.setText(R.string.play_all_text);
            } else {
                playStateText.setText("继续播放：" + getListAll.get(0).chapterName);
            }
        }
        // The page is appended before progress is copied, so the new rows get saved progress too.
        if (getAllList != null) {
            chapterBeans.addAll(getAllList);
        }

        // Without saved chapters, only the one chapter in the newest recent record gets progress.
        if (beans == null || beans.size() == 0) {
            if (getListAll != null && getListAll.size() > 0) {
                for (int i = 0; i < chapterBeans.size(); i++) {
                    ChapterBean chapterBean = chapterBeans.get(i);
                    if (chapterBean.mRid == getListAll.get(0).chapterId) {
                        chapterBean.mProgress = getListAll.get(0).progress;
                        chapterBeans.set(i, chapterBean);
                    }
                }
            }
        } else {
            // Every saved chapter is matched against every loaded row by rid; matching rows take
            // the saved progress.
            for (int i = 0; i < beans.size(); i++) {
                for (int j = 0; j < chapterBeans.size(); j++) {
                    ChapterBean chapterBean = chapterBeans.get(j);
                    if (chapterBean.mRid == beans.get(i).mRid) {
                        chapterBean.mProgress = beans.get(i).mProgress;
                        chapterBeans.set(j, chapterBean);
                    }
                }
            }
        }

    }


    /**
     * Download merge. The page is appended first. The first saved chapter found in the list fixes
     * downloadPlayIndex if it is still -1, and saved progress is copied by rid. Calls without a
     * page come from playback events: they move downloadPlayIndex to the playing rid and set the
     * label.
     */
    private void refreshDownloadChapters(List<ChapterBean> getAllList) {
        long bookId = -1;
        List<ChapterBean> beans = null;
        if (getAllList != null && getAllList.size() > 0) {
            bookId = getAllList.get(0).mBookId;
            beans = Services.getConfig().getSavedChapters(getAllList.get(0));
        } else {
            if (chapterBeans != null && chapterBeans.size() > 0) {
                bookId = chapterBeans.get(0).mBookId;
                beans = Services.getConfig().getSavedChapters(chapterBeans.get(0));
            }
        }
        List<RecentBean> getListAll = Services.getConfig().getRecentByBookId(bookId);
        if (getAllList != null) {
            chapterBeans.addAll(getAllList);
        }
        if (beans != null && !beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                for (int j = 0; j < chapterBeans.size(); j++) {
                    ChapterBean chapterBean = chapterBeans.get(j);
                    if (chapterBean.mRid == beans.get(i).mRid) {
                        // The outer loop runs over saved chapters, so the first saved chapter that
                        // is present in the list fixes the index.
                        if (-1 == downloadPlayIndex)
                            downloadPlayIndex = j;
                        chapterBean.mProgress = beans.get(i).mProgress;
                        chapterBeans.set(j, chapterBean);
                    }
                }
            }
        }
        if (getAllList == null) {
            ChapterBean playingChapter = PlayManager.getInstance().getCurrentChapter();
            if (playingChapter != null && chapterBeans.size() > 0) {
                //根据当前播放RID，设置当前播放章节位置
                for (int i = 0; i < chapterBeans.size(); i++) {
                    if (chapterBeans.get(i).mRid == playingChapter.mRid) {
                        downloadPlayIndex = i;
                        break;
                    }
                }
                PlayProxy.Status state = Services.getSettings().getStatus();
                if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)) {
                    playStateText.setText(R.string.play_all_text);
                } else {
                    if (downloadPlayIndex >= 0 && downloadPlayIndex < chapterBeans.size()) {
                        playStateText.setText("继续播放：" + chapterBeans.get(downloadPlayIndex).mName);
                    } else {
                        Logger.d("ChapterListFragment", "updateChapterBeansProgressDownload downloadPlayIndex:" + downloadPlayIndex);
                    }
                }
            }
        }
        // As in the online merge, the newest recent record is the fallback when nothing is saved.
        if (beans == null || beans.isEmpty()) {
            if (getListAll != null && getListAll.size() > 0) {
                for (int i = 0; i < chapterBeans.size(); i++) {
                    ChapterBean chapterBean = chapterBeans.get(i);
                    if (chapterBean.mRid == getListAll.get(0).chapterId) {
                        chapterBean.mProgress = getListAll.get(0).progress;
                        chapterBeans.set(i, chapterBean);
                    }
                }
            }
        }
        //所有节目更新最新progress值后

        if (downloadPlayIndex >= 0 && chapterBeans != null && !chapterBeans.isEmpty() && downloadPlayIndex < chapterBeans.size()) {
            PlayProxy.Status state = Services.getSettings().getStatus();
            if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)
                    && (chapterBeans.get(downloadPlayIndex).mIndex == PlayManager.getInstance().getCurrentChapter().mIndex)) {
                playStateText.setText(R.string.play_all_text);
            } else {
                playStateText.setText("继续播放：" + chapterBeans.get(downloadPlayIndex).mName);
            }
        } else {
            playStateText.setText(R.string.play_all_text);
        }
    }


    /**
     * A refresh resets page and clears the list at once, before the response arrives. Load-more
     * only advances page.
     */
    private void loadChapters(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            chapterBeans.clear();
        } else
            ++page;
        // Stops once page reaches the page count. Example: total 75 gives ceil(2.5) = 3, so pages
        // 0 to 2 are requested and page 3 is not. If the last known total was 0, even a refresh
        // sends no request.
        if (chapterListInfo != null && (page >= Math.ceil((float) chapterListInfo.getTotal() / pageSize))) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        }
        // The response comes back through onChapterInfoReceived or onLoadError.
        presenter.requestChapters(bookBean, page, pageSize, isDownload);
    }


    @Override
    protected RecentChangTingPresenter createPresenter() {
        return new RecentChangTingPresenter();
    }

    /**
     * Download events: state changes redraw rows, and single-add results may lead to a charge-info
     * query.
     */
    DownloadEventListener downloadObserver = new DownloadEventListener() {
        @Override
        public void onTaskAdded(DownloadTask downloadTask) {
        }


        @Override
        public void onTaskStateChanged(DownloadTask downloadTask) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onTaskProgress(DownloadTask downloadTask) {

        }

        @Override
        public void onSingleAddResult(final ChapterBean chapterBean, int code, String msg) {
            Logger.d("kuwolog", "IPrineDorDownloadObserver_SingleAddResult:" + code + "msg:" + msg);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // The charge check runs only while the album detail fragment is the current page.
            if (NavManager.isCurrentFragment(IxroVikAlbumDetailFragment.class)) {

                if (chapterBean.mPayType == 0 && (code == -5 || code == -6 || code == -7)) {
                    //需要VIP才能收听，查询VIP状态
                    ChargeInfoRequest request = new ChargeInfoRequest();
                    request.setBookId(chapterBean.mBookId);
                    // A null data object gives no toast and no VIP handling.
                    PrineDorApi.getChargeInfo(request, new ResponseCallback<BookChargeInfo>() {
                        @Override
                        public void onResult(ApiError error, BookChargeInfo data) {
                            if (data != null) {
                                if (data.isVIP) {
                                    ChargeUtils.handleVip(MainActivity.getActiveInstance(), false);
                                } else {
                                    ToastUtil.postToastForced(getResources().getString(R.string.tips_need_buy_book));
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onTasksAdded(List<DownloadTask> list) {

        }
    };

    private void prepareDownload(BookBean bookBean, ChapterBean chapterBean) {
    }

    /**
     * autoPlay is cleared before it is used, so later pages never restart playback.
     */
    @Override
    public void onChapterListLoaded(ChapterListInfo chapterListInfo, List<ChapterBean> getAllList) {
        onChaptersLoaded(chapterListInfo, getAllList);
        if (autoPlay) {
            autoPlay = false;
            autoPlayChapters();
        }
    }

    /**
     * mode is true only for a new page, which hands the list to the adapter. Playback events pass
     * null and false: progress and labels are refreshed in place and nothing is appended.
     */
    private void updateChapters(List<ChapterBean> tempList, boolean mode) {
        // 先更新进度
        if (isDownload) {
            refreshDownloadChapters(tempList);
        } else {
            refreshOnlineChapters(tempList);
        }
        // 然后更新章节列表
        if (adapter != null) {
            adapter.updatePlayingState();
            if (mode) {
                adapter.setChapters(chapterBeans);
            }
        }
    }


    /**
     * Plays the given row from 0; a position outside the loaded rows is ignored.
     */
    @Override
    public void onPlayerEvent(int position) {
        if (bookBean != null && chapterBeans != null) {
            if (position >= 0 && chapterBeans.size() > position) {
                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, position, 0, isDownload);
            }
        }
    }


    /**
     * Plays the first loaded chapter from its start; with no book or no rows it only logs.
     */
    private void autoPlayChapters() {
        if (bookBean != null && chapterBeans != null && !chapterBeans.isEmpty()) {
            PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
        } else {
            Logger.log("ChapterListFragment", "autoPlay failed, bookBean:" + bookBean
                    + " chapterBeans:" + chapterBeans);
        }
    }

    /**
     * Download play-all. An unknown or out-of-range index resets to row 0 and plays it from the
     * start. If nothing is current in the player, the stored row resumes at its own progress.
     */
    private void playAllDownloaded() {
        if (chapterBeans == null || chapterBeans.isEmpty()) return;
        int playIndex = downloadPlayIndex;
        if (playIndex < 0 || playIndex >= chapterBeans.size()) {
            downloadPlayIndex = 0;
            PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
            return;
        }
        ChapterBean chapterBean = chapterBeans.get(playIndex);
        ChapterBean playingChapter = PlayManager.getInstance().getCurrentChapter();
        if (playingChapter == null || chapterBeans.size() <= 0) {
            if (playingChapter == null && chapterBeans.size() > 0) {
                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, playIndex, chapterBean.mProgress, isDownload);
            }
        } else {
            Logger.log("ChapterListFragment", "onclickPlayAllDownload " + playingChapter + "playIndex:" + playIndex);
            PlayProxy.Status state = Services.getSettings().getStatus();
            // Playing or buffering the stored row again restarts the list at row 0. A different
            // stored row resumes at its progress.
            if ((state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)) {
                if (chapterBean.mIndex == playingChapter.mIndex) {
                    downloadPlayIndex = 0;
                    PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, 0, 0, isDownload);
                } else {
                    PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, playIndex, chapterBean.mProgress, isDownload);
                }
            } else {
                PlayController.getInstance().playBookWithFlag(bookBean, chapterBeans, playIndex, chapterBean.mProgress, isDownload);
            }
        }

    }

    /**
     * Only online lists reload on retry; for downloaded lists the button does nothing.
     */
    @Override
    public void onRetry() {
        if (!isDownload) {
            pageStateHelper.showLoading();
            loadChapters(true);
        }
    }

    /**
     * Playback events. Each refreshes progress and labels without appending rows, then scrolls the
     * list to the playing row.
     */
    private final CtPlayObserverAdapter cacheListener = new CtPlayObserverAdapter() {

        @Override
        public void onPlayChapterChanged() {
            super.onPlayChapterChanged();
            ChapterBean playingChapter = Services.getSettings().getPlayingChapter();
            if (playingChapter != null) {
                ChapterListFragment.this.currentChapter = playingChapter;
            }
            updateChapters(null, false);
            // When a chapter change leaves the total above the loaded count, another page is
            // fetched, so the list grows as playback moves forward.
            if (null != chapterListInfo && chapterListInfo.getTotal() > chapterBeans.size()) {
                loadChapters(false);
            }
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }

        @Override
        public void onPlayResume() {
            super.onPlayResume();
            updateChapters(null, false);
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }

        @Override
        public void onPlayPause() {
            super.onPlayPause();
            updateChapters(null, false);
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }

        @Override
        public void onPlayProgressSaved() {
            super.onPlayProgressSaved();
            // Only the current chapter's progress is refreshed here, not the whole list.
            syncCurrentChapterProgress();
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }


        @Override
        public void onPlayStop(boolean fav) {
            super.onPlayStop(fav);
            // Clearing the index makes the next download merge fall back to the playing rid or to
            // the plain play-all label.
            if (isDownload) downloadPlayIndex = -1;
            updateChapters(null, false);//更新播放进度
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }

        @Override
        public void onPlayError(PlayDelegate.ErrorCode error, long errorid, long lisid) {
            adapter.scrollToPlaying(recyclerView, needsFullLayout());
        }
    };

    /**
     * Writes saved progress into currentChapter. Saved chapters come first, matched by rid.
     * Without them, only the newest recent record counts, and only if its chapterId matches.
     */
    private void syncCurrentChapterProgress() {
        if (currentChapter == null || chapterBeans == null || chapterBeans.size() <= 0)
            return;
        long bookId = chapterBeans.get(0).mBookId;
        List<ChapterBean> localBeans = Services.getConfig().getSavedChapters(chapterBeans.get(0));
        if (localBeans == null || localBeans.size() == 0) {
            List<RecentBean> recentBeans = Services.getConfig().getRecentByBookId(bookId);
            if (recentBeans != null && recentBeans.size() > 0) {
                RecentBean recentBean = recentBeans.get(0);
                if (currentChapter.mRid == recentBean.chapterId) {
                    currentChapter.mProgress = recentBean.progress;
                }
            }
        } else {
            for (int i = 0; i < localBeans.size(); i++) {
                if (currentChapter.mRid == localBeans.get(i).mRid) {
                    currentChapter.mProgress = localBeans.get(i).mProgress;
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestFinished() {

    }

    /**
     * A failed first page replaces the list with a state view: code 3 shows empty and other codes
     * show a server error. A failed later page steps page back, so the next load-more asks for the
     * same page again.
     */
    @Override
    public void onLoadError(int errCode) {
        if (page == 0) {
            refreshLayout.finishRefresh(false);
            if (errCode == 2) {//网络异常
                pageStateHelper.showNetworkError();
            } else if (errCode == 3) {
                pageStateHelper.showEmpty();
            } else {
                pageStateHelper.showServerError();
            }
        } else {
            --page;
            refreshLayout.finishLoadMore(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        // True gives the deep text colour and false the shallow one; rows are then redrawn for the
        // new skin.
        if (isLogin) {
            int deep_text = SkinManager.getInstance().getColor(R.color.deep_text);
            ViewUtils.setTextColor(deep_text, playStateText);
        } else {
            int shallow_text = SkinManager.getInstance().getColor(R.color.shallow_text);
            ViewUtils.setTextColor(shallow_text, playStateText);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The presenter is attached before the first request, because loadChapters calls it.
        presenter.attachView(this);
        loadChapters(true);
    }

    @Override
    public void onChapterInfoReceived(ChapterListInfo chapterListInfo) {
        // Downloaded pages carry their own chapter list and are merged at once. Online pages go to
        // the presenter first.
        if (isDownload) {
            onChaptersLoaded(chapterListInfo, chapterListInfo.getChapterBeans());
        } else {
            presenter.handleChapterList(bookBean, chapterListInfo);
        }
    }
}
