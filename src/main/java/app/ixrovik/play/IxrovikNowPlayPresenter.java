/*
 * Connects an IxrovikDataSource to an IxrovikPlayView and to the shared player singletons. bind
 * has to come first, because attachView does nothing while the view or the source is null. Player,
 * subscription, download and VIP events arrive through listeners registered on the buses and are
 * turned into view updates. User actions such as playNext or seek go to PlayController or
 * PlayManager and then refresh the view. The price is kept both in bookChargeInfo and as a
 * space-separated preference string, so a later load for the same book skips the network request.
 */
package app.ixrovik.play;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import logging.Logger;

import content.ChargeInfoRequest;

import app.activity.PlayController;
import app.activity.ToastUtil;

import app.prinedor.CallbackHolder;
import app.prinedor.PrineDorApi;
import app.prinedor.ResponseCallback;
import app.prinedor.ApiError;

import app.fm.PlayManager;

import app.message.MessageBus;
import app.message.MessageType;

import app.player.event.EmptyVipListener;

import app.services.Services;

import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.ChargeUtil;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import prefs.PreferenceStore;

import observer.BookSubscribeObserver;
import observer.CtPlayObserver;
import listener.DownloadEventListener;

import observer.CtPlayObserverAdapter;

import event.EventBus;
import event.EventKeys;

import task.DownloadTask;

import subscribe.BookSubscribeManager;
import subscribe.SubscribeContract;

import userinfo.UserInfoHelper;

import java.util.List;

/**
 * Presenter for IxrovikPlayView. bind hands the observers out, attachView loads book, chapters and
 * price and starts the progress timer, and release stops the timer and drops the view.
 */
public class IxrovikNowPlayPresenter implements ChapterPresenter<IxrovikDataSource, IxrovikPlayView> {

    private final String TAG = "TSNowPlayPresenter";
    private IxrovikPlayView view;
    private IxrovikDataSource dataSource;
    private BookBean currentBook;
    private BookChargeInfo bookChargeInfo;
    /**
     * Set while a subscribe call is pending; subscribeBook ignores further requests until the
     * callback's onResult or onCancel clears it.
     */
    private boolean subscribing = false;
    /**
     * Created in attachView and null before that, so startProgressTimer does nothing if it is
     * called earlier.
     */
    private ViewScroller scroller = null;
    /**
     * True from an accepted seek until onSeek, onBufferEnd or onPlayCompleted; while it is set,
     * timer ticks skip progress updates.
     */
    private boolean seeking = false;
    /**
     * Holder returned by subscribeChapters in attachView, cleared in release.
     */
    private CallbackHolder chapterSubscription;

    /**
     * Registered under EventKeys.VIP_INFO in bind; each time VIP user info is loaded, the price is
     * reloaded.
     */
    private EmptyVipListener vipListener = new EmptyVipListener() {
        @Override
        public void onVipUsersLoaded(List<VipUserInfo> vipUsers) {
            loadPrice();
        }
    };

    /**
     * Shows the price from the cached preference string when it belongs to currentBook, otherwise
     * fetches it with PrineDorApi and caches it. It needs both a chapter list and currentBook, and
     * currentBook is set only by the book load in attachView, so earlier calls return without
     * showing anything.
     */
    private void loadPrice() {
        Log.e("jdoePlay", "getPrice() ");
        List<ChapterBean> chapters = dataSource.getChapters();
        if (chapters == null) {
            return;
        }
        if (currentBook == null) return;
        // cached as "bookId payType price isVIP"
        String priceResult = PreferenceStore.getString("PlayControl", "ixrovikPlayPrice", "");
        // An empty string means nothing is cached and leads to the network branch.
        if (!TextUtils.isEmpty(priceResult)) {
            try {
                // For example, "42 1 200 true" gives bookId 42, payType 1, price 200 and isVIP
                // true. A string with fewer than four parts, or a non-number, throws, and the
                // exception is only printed, so the previous price stays.
                String[] split = priceResult.split(" ");
                BookChargeInfo chargeInfo = new BookChargeInfo();
                int bookId = Integer.parseInt(split[0]);
                // A price cached for another book is not shown.
                if (bookId == currentBook.mBookId) {
                    chargeInfo.bookId = bookId;
                    chargeInfo.payType = Integer.parseInt(split[1]);
                    chargeInfo.price = Integer.parseInt(split[2]);
                    chargeInfo.isVIP = Boolean.parseBoolean(split[3]);
                    bookChargeInfo=chargeInfo;
                    if (view != null) {
                        view.showPrice(chapters, true, chargeInfo);
                    }
                } else {
                    // Clearing the string first makes the recursive call see an empty value and
                    // fetch this book's price from the network.
                    PreferenceStore.putString("PlayControl", "ixrovikPlayPrice", "", false);
                    loadPrice();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            ChargeInfoRequest priceRequest = new ChargeInfoRequest();
            priceRequest.setBookId(currentBook.mBookId);
            // The view is checked again inside the callback because release may have cleared it by
            // then. A null result leaves the price neither shown nor cached.
            PrineDorApi.getChargeInfo(priceRequest, new ResponseCallback<BookChargeInfo>() {
                @Override
                public void onResult(ApiError error, BookChargeInfo bookChargeInfo) {
                    if (bookChargeInfo != null) {
                        IxrovikNowPlayPresenter.this.bookChargeInfo=bookChargeInfo;
                        PreferenceStore.putString("PlayControl", "ixrovikPlayPrice", bookChargeInfo.bookId + " " + bookChargeInfo.payType + " " + bookChargeInfo.price + " " + bookChargeInfo.isVIP, false);
                        if (view != null) {
                            view.showPrice(chapters, true, bookChargeInfo);
                        }
                    }
                }
            });
        }
    }


    /**
     * Called on each scroller tick; pushes duration, position and progress from PlayManager to the
     * view unless a seek is still pending.
     */
    private void onTimerTick(ViewScroller timer) {
        int position = PlayManager.getInstance().getPosition();
        if (seeking) {
            Logger.e(TAG, "onTimer_seeking getCurPlayPos : " + position);
            return;
        }
        if (view != null) {
            view.updateProgress(PlayManager.getInstance().getDuration(), position,
                    PlayManager.getInstance().getProgress());
        }
    }

    /**
     * Clears the view, then refills book and chapter through the source's asynchronous load and
     * sets the play state from PlayManager's current status. Navigation actions and most
     * play-state events end here.
     */
    private void refreshView() {
        if (view != null) {
            view.clearView();
            dataSource.loadBook(new BookChapterCallback() {
                @Override
                public void onLoaded(BookBean book, ChapterBean chapter) {
                    if (view != null) {
                        view.setBookAndChapter(book, chapter);
                    }
                }

                @Override
                public void onEmpty() {
                }
            });
            // This runs right after loadBook is started, so it does not wait for the book
            // callback.
            view.setPlaying(PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING);
        }
    }

    /**
     * Asks PlayManager for more chapters only when PlayController's isTsDownload is false; refresh
     * is passed through unchanged.
     */
    private void loadMore(boolean refresh) {
        boolean isPlayDownload = PlayController.getInstance().isTsDownload();
        Logger.d(TAG, "tsLoadMore isPlayDownload：" + isPlayDownload);
        if (!isPlayDownload) {
            PlayManager.getInstance().loadMore(refresh);
        }
    }


    /**
     * Stores the pair and registers three bus listeners and the VIP listener; release detaches the
     * same four objects.
     */
    @Override
    public void bind(IxrovikDataSource ixrovikDataSource, IxrovikPlayView ixrovikPlayView) {
        this.view = ixrovikPlayView;
        this.dataSource = ixrovikDataSource;

        MessageBus.getInstance().attach(MessageType.PLAYLIST, playObserver);
        MessageBus.getInstance().attach(MessageType.CACHE, bookSubscribeObserver);
        MessageBus.getInstance().attach(MessageType.UPDATE, downloadListener);
        EventBus.getInstance().register(EventKeys.VIP_INFO, vipListener);
    }

    /**
     * Receives player events from the PLAYLIST channel. onPlayStarted reloads chapters with
     * refresh set and redraws; several other state changes only call refreshView.
     */
    private CtPlayObserver playObserver = new CtPlayObserverAdapter() {

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            refreshView();
        }

        @Override
        public void onPlayStarted() {
            load(true);
            refreshView();
        }

        // Shows the source's full chapter list together with the size of the newly delivered batch
        // (0 when list is null) and the total count.
        @Override
        public void onChaptersLoaded(boolean loading, List<ChapterBean> list, int totalCount) {
            if (view != null) {
                List<ChapterBean> chapters = dataSource.getChapters();
                if (chapters == null) return;
                if (list != null) {
                    view.showChapters(chapters, loading, list.size(), totalCount);
                } else {
                    view.showChapters(chapters, loading, 0, totalCount);
                }
            }
        }

        @Override
        public void onPlayError(PlayDelegate.ErrorCode errorCode, long rid, long chapterId) {
            refreshView();
        }

        @Override
        public void onPlayStopped() {
            refreshView();
        }

        // A completed track ends any pending seek, so timer ticks update progress again.
        @Override
        public void onPlayCompleted() {
            seeking = false;
            refreshView();
        }

        @Override
        public void onBufferEnd() {
            seeking = false;
        }

        // Unlike refreshView, this updates duration and play state and refreshes the UI without
        // clearing the view.
        @Override
        public void onPlayInfoChanged() {
            if (view == null || dataSource == null) return;
            boolean isPlaying = PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING;
            view.setDuration(PlayManager.getInstance().getDuration());
            view.setPlaying(isPlaying);
            view.refreshUi();
        }

        @Override
        public void onSeek(int position) {
            Logger.d(TAG, "IPlayControlObserver_Seek : " + position);
            seeking = false;
        }
    };

    /**
     * Receives subscription changes from the CACHE channel; onReset is ignored.
     */
    private BookSubscribeObserver bookSubscribeObserver = new BookSubscribeObserver() {

        @Override
        public void onReset() {

        }

        // Applies only when the event's book has the same mBookId as the book PlayManager is
        // playing. book is dereferenced without a null check.
        @Override
        public void onSubscribeChanged(BookBean book, boolean subscribed) {
            if (view != null) {
                BookBean curBook = PlayManager.getInstance().getCurrentBook();
                if (curBook != null && curBook.mBookId == book.mBookId) {
                    view.setSubscribed(subscribed);
                }
            }
        }

    };

    /**
     * Receives download events from the UPDATE channel. Added, finished and failed downloads
     * re-send PlayManager's current chapter to the view, while started downloads and list changes
     * are ignored.
     */
    DownloadEventListener downloadListener = new DownloadEventListener() {
        @Override
        public void onDownloadAdded(DownloadTask downloadTask
        ) {
            if (view != null) {
                view.setCurrentChapter(PlayManager.getInstance().getCurrentChapter());
            }
        }

        @Override
        public void onDownloadStarted(DownloadTask task) {

        }

        @Override
        public void onDownloadFinished(DownloadTask downloadTask) {
            if (view != null) {
                view.setCurrentChapter(PlayManager.getInstance().getCurrentChapter());
            }
        }

        @Override
        public void onDownloadError(ChapterBean chapterBean,
                                    int errorType,
                                    String errorMsg) {
            if (view != null) {
                view.setCurrentChapter(PlayManager.getInstance().getCurrentChapter());
            }
        }

        @Override
        public void onDownloadsChanged(List<DownloadTask> downloadTasks) {

        }
    };

    /**
     * Marks the touchscreen as the play source, both in KwCarPlay and in the call, then redraws.
     */
    @Override
    public void playPrevious() {
        KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
        PlayController.getInstance().playPre(PlayFrom.TOUCHSCREEN.getCode());
        refreshView();
    }

    /**
     * Same steps as playPrevious, moving to the next chapter.
     */
    @Override
    public void playNext() {
        KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
        PlayController.getInstance().playNext(PlayFrom.TOUCHSCREEN.getCode());
        refreshView();
    }

    @Override
    public void startProgressTimer() {
        if (scroller != null) {
            scroller.start(1000);
        }
    }

    @Override
    public void load(boolean isForce) {
        loadMore(isForce);
    }

    /**
     * The view's play state comes from the action taken, not from the player, so it changes at
     * once. Later play-state events redraw it through refreshView.
     */
    @Override
    public void togglePlay() {
        boolean playing;
        if (PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING) {
            PlayController.getInstance().pauseByUser();
            playing = false;
        } else {
            PlayController.getInstance().continuePlayCurrent(ContinuePlayFrom.TS_PRESENTER);
            playing = true;
        }
        if (view != null) {
            view.setPlaying(playing);
        }
    }

    /**
     * When no user is logged in, the login dialog and toast appear only if a MainActivity is
     * active, and the method returns either way. Otherwise it subscribes the book PlayManager is
     * playing, not currentBook.
     */
    @Override
    public void subscribeBook() {
        if (!UserInfoHelper.isLoggedIn()) {
            MainActivity mainActivity = MainActivity.getActiveInstance();
            if (mainActivity != null) {
                DialogUtils.showLoginDialog(mainActivity);
                ToastUtil.postToastForced("登录后才能订阅哦～");
            }
            return;
        }
        BookBean bookBean = PlayManager.getInstance().getCurrentBook();
        if (bookBean == null) {
            return;
        }
        if (subscribing) {
            return;
        }
        subscribing = true;
        BookSubscribeManager.getInstance().subscribe(bookBean, new SubscribeContract.Callback() {
            @Override
            public void onCancel() {
                subscribing = false;
            }

            @Override
            public void onResult(boolean subscribe) {
                if (view != null) {
                    view.setSubscribed(subscribe);
                }
                subscribing = false;
            }
        });
    }

    /**
     * Nothing happens unless selectIndex is below the size of PlayManager's chapter list; that
     * list, not the data source's, is the one passed on. The current download flag is forwarded to
     * playBookWithFlag.
     */
    @Override
    public void playChapter(int selectIndex) {
        List<ChapterBean> chapters = PlayManager.getInstance().getChapters();
        if (chapters == null || chapters.size() <= selectIndex) {
            return;
        }
        PlayManager.getInstance().getCurrentChapter();
        boolean pt = PlayController.getInstance().isTsDownload();
        PlayController.getInstance().playBookWithFlag(PlayManager.getInstance().getCurrentBook(), chapters, selectIndex, 0, pt);
        refreshView();
    }

    /**
     * Needs network access and a current chapter. With no task for the chapter's mRid, a new task
     * is added. An existing task is restarted only when it is Paused, and the already-downloaded
     * toast is shown for any existing task.
     */
    @Override
    public void downloadChapter() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Activity mainActivity = MainActivity.getActiveInstance();
            if (mainActivity != null) {
                ToastUtil.postToastForced(mainActivity.getString(R.string.network_error));
            }
            return;
        }
        ChapterBean currentChapter = PlayManager.getInstance().getCurrentChapter();
        if (currentChapter == null) {
            return;
        }
        DownloadTask task = Services.getEngine().getTask(currentChapter.mRid);
        if (task == null) {
            BookBean bookBean = PlayManager.getInstance().getCurrentBook();
            Services.getEngine().addTask(bookBean, currentChapter, true);
        } else {
            if (task.state == DownloadState.Paused) {
                BookBean bookBean = PlayManager.getInstance().getCurrentBook();
                Services.getEngine().startTaskWithVipCheck(task, true, bookBean, currentChapter);
            }
            ToastUtil.postToastForced("该章节已经下载");
        }
    }

    @Override
    public boolean isChargeable(ChapterBean chapter) {
        return ChargeUtil.isChargeable(chapter);
    }

    /**
     * Does nothing unless bind has set both the view and the source.
     */
    @Override
    public void attachView() {
        if (view != null && dataSource != null) {
            dataSource.loadBook(new BookChapterCallback() {
                @Override
                public void onLoaded(BookBean book, ChapterBean chapter) {
                    // currentBook is assigned only here, so the price can load only after the
                    // source reports a book.
                    currentBook=book;
                    if (view != null) {
                        view.setBookAndChapter(book, chapter);
                    }
                    loadPrice();
                }

                @Override
                public void onEmpty() {

                }
            });
            // The holder is kept so that release can clear this subscription.
            chapterSubscription = this.dataSource.subscribeChapters(new ChapterCallback() {
                @Override
                public void onChapterChanged(ChapterBean chapter) {
                    if (view != null) {
                        view.onChapterChanged(chapter);
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
            this.dataSource.setPayStateListener(new PlayStateCallback() {
                @Override
                public void onSubscribeChanged(boolean subscribe) {
                    if (view != null) {
                        view.setSubscribed(subscribe);
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
            // Ticks go to onTimerTick; startProgressTimer works only once this scroller exists.
            scroller = new ViewScroller(this::onTimerTick);
            startProgressTimer();
        }
    }

    /**
     * Only the view is dropped; dataSource, currentBook and bookChargeInfo stay, and pending
     * callbacks check the view for null before drawing.
     */
    @Override
    public void release() {
        if (scroller != null) {
            scroller.stop();
        }
        MessageBus.getInstance().detach(MessageType.PLAYLIST, playObserver);
        MessageBus.getInstance().detach(MessageType.CACHE, bookSubscribeObserver);
        MessageBus.getInstance().detach(MessageType.UPDATE, downloadListener);
        EventBus.getInstance().unregister(EventKeys.VIP_INFO, vipListener);
        if (chapterSubscription != null) {
            chapterSubscription.clear();
        }
        this.view = null;
    }

    /**
     * seeking is set only when PlayManager accepts the seek; after a rejected seek, timer updates
     * keep running.
     */
    @Override
    public void seek(int progress) {
        if (PlayManager.getInstance().seekTo(progress)) {
            seeking = true;
        }
    }
}
