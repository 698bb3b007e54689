/*
 * Lists recently played books and lets the user control them. Entries come from RecentPlayManager
 * and are reloaded after a delete succeeds and when the player status changes. Tapping play
 * toggles the current book, or starts another book at its saved chapter index and progress. When
 * no chapters for that book are stored locally, the presenter is asked for the chapter page, and
 * pendingBook and pendingRecent hold the choice until onChapterListLoaded starts playback. The
 * player listener is registered in onViewCreated and removed in onDestroyView.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenters.RecentChangTingPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.PlayController;
import app.activity.ToastUtil;
import app.adapter.RecentBookListAdapter;
import app.fm.PlayManager;
import app.fm.PlayerStateDefaults;

import logging.Logger;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import event.EventBus;

import navigation.NavManager;

import bookdata.BookRepository;
import bookdata.DeleteCallback;

import history.RecentPlayManager;

import app.skin.SkinManager;

import page.FragmentHelper;
import page.PageCallback;
import contract.RecentChangTingView;

public class RecentPrineDorFragment extends BaseMvpFragment<RecentChangTingView, RecentChangTingPresenter>
        implements RecentChangTingView, LoadStateView.OnRetryListener, PageCallback {

    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private List<RecentBean> recentList = new ArrayList<>();
    private RecentBookListAdapter adapter;
    protected LoadStateView statusView = null;

    private int pageIndex = 0;
    /**
     * Chapters per page when a book's chapter list must be fetched. It also turns a saved chapter
     * index into a page number.
     */
    private int pageSize = 30;
    private TextView playStateText;
    private TextView operationText;
    private TextView operationIcon;

    public RecentPrineDorFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_recent_prinedor_ver);
        } else {
            setContentLayoutId(R.layout.fragment_recent_prinedor);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listener added here is removed in onDestroyView, so each view creation is paired
        // with one removal.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        PlayerStateManager.getInstance().addPlayerStateListener(this.playerStateListener);

    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    protected RecentChangTingPresenter createPresenter() {
        return new RecentChangTingPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerStateManager.getInstance().removePlayerStateListener(this.playerStateListener);
    }

    private void bindScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    /**
     * Finds the views and sets up the list with its adapter, scroll reporting, and click and
     * delete handlers. It then binds the scroll bar, loads the list and applies the current skin.
     * Loading the list needs the adapter and statusView, so it comes after both are created.
     */
    private void initViews(View view) {
        this.playStateText = view.findViewById(R.id.text_play_state);
        this.operationText = view.findViewById(R.id.text_operation);
        this.operationIcon = view.findViewById(R.id.iv_operation);
        this.statusView = new LoadStateView(view, this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle_view);

        KwGridLayoutManager layoutManager = new KwGridLayoutManager(this.getContext(), 1, 1, false);
        GridSpacingDecoration divider = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
        adapter = new RecentBookListAdapter(this, this.getContext());
        recyclerView.setAdapter(adapter);
        this.onRecyclerViewCreated(this.recyclerView);
        // Each scroll state change goes to visibleListener when one is set, and to the scroll
        // statistics under the PRINEDOR_RECENT key.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
                ScrollStatistics.INSTANCE.reportScrollState(
                        2, "PRINEDOR_RECENT", newState
                );
            }
        });
        adapter.setPlayClickListener(new RecentBookListAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(RecentBookListAdapter adapter, int position) {
                RecentBean recentBean = adapter.getItem(position);
                BookBean bookBean = PlayManager.getInstance().getCurrentBook();
                // When the tapped entry is the book already loaded in the player, the button
                // toggles. It pauses when playing, marking the action as a touchscreen one, and
                // resumes in any other status.
                if (recentBean != null && bookBean != null && recentBean.bookId == bookBean.mBookId) {
                    PlayProxy.Status status = PlayManager.getInstance().getStatus();
                    if (status == PlayProxy.Status.PLAYING) {
                        KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                        PlayManager.getInstance().pause();
                    } else {
                        PlayManager.getInstance().resume(RecentPrineDorFragment.class.getSimpleName());
                    }
                } else {
                    // Switching to another book, or starting one when nothing is current.
                    if (recentBean != null && (bookBean == null || recentBean.bookId != bookBean.mBookId)) {
                        KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                        List<ChapterBean> localChapters = RecentPlayManager.getInstance().getLocalChapters(recentBean.bookId);
                        // With no stored chapters, this fetches the page that holds the saved
                        // chapter. The index is divided as ints before Math.floor, so index 75
                        // with pageSize 30 gives page 2. The result arrives in
                        // onChapterListLoaded, which reads the pending pair set here.
                        if (localChapters == null || localChapters.size() <= 0) {
                            pendingBook = RecentPlayManager.getInstance().createBookBean(recentBean);
                            pendingRecent = recentBean;
                            loadData(pendingBook, (int) Math.floor(recentBean.index / pageSize), pageSize);
                        } else {
                            // The chapters are stored locally, so playback starts at once at the
                            // saved index and progress.
                            PlayController.getInstance().setPlayBookChapterAt(BookRepository.getInstance().toBookBean(recentBean), localChapters, recentBean.index, recentBean.progress);
                        }
                    }
                }
            }
        });
        adapter.setItemClickListener(new RecentBookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentBookListAdapter adapter, int groupPosition, int childPosition) {
                // Opens the album detail page with a new BookBean, of which only the id, name and
                // artist are set here. makeNoEmptyStr supplies the name used for both the page
                // title and the appended source path.
                RecentBean recentBean = adapter.getItem(childPosition);
                final BookBean bookBean = new BookBean();
                bookBean.mBookId = recentBean.bookId;
                bookBean.mName = recentBean.bookName;
                bookBean.mArtist = recentBean.artist;

                String name = SourceType.makeNoEmptyStr(bookBean.mName);
                Bundle arg = BaseKuwoFragment.createArguments(name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
                arg.putParcelable("bookBean", bookBean);

                NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, arg);
            }
        });
        adapter.setDeleteListener(new RecentBookListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(RecentBookListAdapter adapter, RecentBean recentBean) {
                // The reload and the success toast run as an EventBus task after RecentPlayManager
                // reports success. On failure, only a toast with the returned message is shown and
                // the list stays as it was.
                RecentPlayManager.getInstance().deleteRecent(recentBean, new DeleteCallback() {
                    @Override
                    public void onSuccess(List<RecentBean> recentList, List<BookBean> bookBeans) {
                        EventBus.getInstance().post(new EventBus.Task() {
                            @Override
                            public void call() {
                                loadRecentList(false);
                                ToastUtil.postToastForced("删除成功");
                            }
                        });
                    }

                    @Override
                    public void onFail(int rcode, String rmessage) {
                        ToastUtil.postToastForced("删除失败" + "：" + rmessage);
                    }
                });
            }
        });
        bindScrollBar();
        loadRecentList(true);
        this.updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void loadData(BookBean bookBean, int page, int size) {
        Logger.log(
                "RecentPrineDorFragment", "loadData bookBean:" + bookBean.toString()
        );
        presenter.loadChapters(bookBean, page, size, false);
    }

    private void loadRecentList(boolean isFirst) {
        // Replaces recentList with the manager's current list, then refreshes the adapter and the
        // empty state.
        recentList = RecentPlayManager.getInstance().getRecentList();
        updateListState();
    }

    private void updateListState() {
        // Does nothing until initViews has created the adapter. The adapter gets the list in both
        // branches, so an empty result clears the old rows before the empty state shows.
        if (adapter != null) {
            if (recentList != null && recentList.size() > 0) {
                statusView.hideState();
                adapter.setBooks(recentList);
            } else {
                adapter.setBooks(recentList);
                statusView.showEmpty();
            }
        }
    }

    @Override
    public void onLoadFailed(int errorCode) {

    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        if (isNight) {

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), this.playStateText,
                           this.operationText, this.operationIcon);
        } else {

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), this.playStateText,
                           this.operationText, this.operationIcon);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (statusView != null) {
            statusView.refreshColors();
        }
    }

    @Override
    public void onChaptersLoaded(@Nullable ChapterListInfo info, List<ChapterBean> chapterBeans) {

    }

    @Override
    public void onPageSelected() {
        FragmentHelper.onPageSelected(this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The book and history entry waiting on a chapter fetch started from onPlayClick. They are set
     * together there and cleared together in onChapterListLoaded.
     */
    RecentBean pendingRecent = null;
    BookBean pendingBook = null;

    @Override
    public void onChapterListLoaded(@Nullable ChapterListInfo chapterListInfo) {
        if (PlayerStateManager.getInstance().getPlayerState().getState() == 4) {
            if (chapterListInfo != null && pendingRecent != null) {
                PlayController.getInstance().setPlayBookChapterAt(pendingBook, chapterListInfo.getChapterBeans(), pendingRecent.index, pendingRecent.progress);
            }
            pendingRecent = null;
            pendingBook = null;
        } else {
            Logger.log(
                    "RecentPrineDorFragment", "onSuccess getPlayerState:" + PlayerStateManager.getInstance().getPlayerState().getState()
            );
        }
    }

    /**
     * Prepared, buffering and completed events are handed to PlayerStateDefaults, so only state
     * changes affect this page.
     */
    private PlayerStateManager.PlayerStateChangeObserver playerStateListener = new PlayerStateManager.PlayerStateChangeObserver() {
        @Override
        public void onPrepared() {
            PlayerStateDefaults.onPrepared(this);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            PlayerStateDefaults.onBufferingUpdate(this, percent);
        }

        @Override
        public void onStateChanged(PlayerState playerState) {
            PlayProxy.Status status = PlayManager.getInstance().getStatus();

            // Reloads the history when the status becomes playing, paused, stopped or initial,
            // provided the adapter exists.
            if (adapter != null && (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.PAUSE || status == PlayProxy.Status.STOP || status == PlayProxy.Status.INIT)) {
                loadRecentList(false);
            }
        }

        @Override
        public void onCompleted() {
            PlayerStateDefaults.onCompleted(this);
        }
    };
}
