package app.fm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.fenralix.observer.FenraLixObserver;
import app.message.MessageBus;
import app.message.MessageType;
import app.prinedor.CallbackHolder;
import app.prinedor.PrineDorApi;
import app.services.Services;
import chapterobserver.ChapterPlayObserver;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import content.ChapterListRequest;
import core.AppCore;
import history.RecentPlayManager;
import logging.Logger;
import observer.CtPlayObserver;
import task.DownloadTask;

/**
 * The audiobook player: plays the chapters of a book one after another through the play service's
 * audiobook player (player type 4 of the play proxy), a chapter as a song of music type 5 (from its
 * downloaded file when there is one). It keeps the book, its chapters, the playing index, state and
 * speed, pages in more chapters from the content service, and tells the audiobook observers
 * (FenraLixObserver, CtPlayObserver, MessageType.PLAYLIST) what happens; KwPrineDorApp records the
 * plays in the recent list from those events. A chapter's mProgress is where it starts. State
 * changes run on the main thread.
 */
public class PlayManager {
    private static final String TAG = "PlayManager";
    private static final int PLAYER_TYPE = 4;
    private static final int PAGE_SIZE = 30;
    /** A page is asked for on its own once the playing chapter is this near the end of the list. */
    private static final int PRELOAD_LEFT = 3;
    private static final PlayManager INSTANCE = new PlayManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChapterBean> chapters = new ArrayList<>();
    private cn.zenrevik.service.PlayProxy proxy;
    private BookBean currentBook;
    private int currentIndex = -1;
    private PlayProxy.Status status = PlayProxy.Status.INIT;
    /** Whether the current chapter really plays (or is paused) in the player. */
    private boolean started;
    private float speed = 1.0f;
    /** The book's chapter count, -1 while unknown. */
    private int total = -1;
    private CallbackHolder<ChapterListInfo> pageRequest;
    /** The next chapter plays when the page being loaded brings it. */
    private boolean playNextWhenLoaded;

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------ book and chapters

    public BookBean getCurrentBook() {
        return currentBook;
    }

    public BookBean getBook() {
        return currentBook;
    }

    public BookBean getPlayBook() {
        return currentBook;
    }

    public List<ChapterBean> getChapterList() {
        return chapters;
    }

    public List<ChapterBean> getChapters() {
        return chapters;
    }

    public ChapterBean getCurrentChapter() {
        return currentIndex >= 0 && currentIndex < chapters.size() ? chapters.get(currentIndex) : null;
    }

    /** The place of the current chapter in the chapter list, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlayingIndex() {
        return currentIndex;
    }

    public int getScrollIndex() {
        return currentIndex;
    }

    public int getCurrentPosition() {
        return currentIndex;
    }

    // ------------------------------------------------------------ state

    public PlayProxy.Status getStatus() {
        return status;
    }

    public PlayProxy.Status getPlayStatus() {
        return status;
    }

    /** The play speed, 1 is normal. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (proxy != null) {
            proxy.setSpeed(speed);
        }
    }

    /** The length of the current chapter, ms. */
    public int getDuration() {
        ChapterBean chapter = getCurrentChapter();
        int duration = started && proxy != null ? proxy.getDuration() : 0;
        return duration > 0 || chapter == null ? duration : chapter.mDuration * 1000;
    }

    /** The played position of the current chapter, ms. */
    public int getPosition() {
        ChapterBean chapter = getCurrentChapter();
        if (started && proxy != null) {
            return proxy.getCurrentPos();
        }
        return chapter == null ? 0 : chapter.mProgress;
    }

    public int getCurrentPos() {
        return getPosition();
    }

    /** How far the current chapter is loaded, ms. */
    public int getBufferPos() {
        return started && proxy != null ? proxy.getBufferPos() : 0;
    }

    /** The loaded part that the progress bars show beside the played one, ms. */
    public int getBufferProgress() {
        return getBufferPos();
    }

    public int getProgress() {
        return getBufferProgress();
    }

    // ------------------------------------------------------------ playing

    /**
     * Plays the chapter at index of the book's chapters, from progress (ms). The chapters are
     * copied, so that the pages loaded later do not change the caller's list.
     */
    public void playBook(BookBean book, List<ChapterBean> chapterList, int index, int progress) {
        if (book == null || chapterList == null || index < 0 || index >= chapterList.size()) {
            Logger.w(TAG, "playBook: no chapter " + index + " of " + book);
            return;
        }
        stop();
        if (currentBook == null || currentBook.mBookId != book.mBookId) {
            total = book.mCount > 0 ? book.mCount : -1;
        }
        cancelPageRequest();
        currentBook = book;
        List<ChapterBean> copy = new ArrayList<>(chapterList); // now playing hands getChapters() itself
        chapters.clear();
        chapters.addAll(copy);
        playAt(index, progress);
    }

    private void playAt(int index, int progress) {
        currentIndex = index;
        started = false;
        status = PlayProxy.Status.INIT;
        final ChapterBean chapter = chapters.get(index);
        notifyCtPlay(CtPlayObserver::onPlayChapterChanged);
        notifyCtPlay(CtPlayObserver::onPlayInfoChanged);
        if (!chapter.canplay) {
            // 3: free for the book's VIP; else the chapter or book must be bought.
            onFailed(chapter.mPayType == 3 ? PlayDelegate.ErrorCode.VIP : PlayDelegate.ErrorCode.ALBUM);
            return;
        }
        PlayContent content = new PlayContent();
        content.contentType = PLAYER_TYPE;
        content.continuePos = Math.max(0, progress);
        content.music = toMusic(currentBook, chapter);
        requireProxy().play(content);
        status = PlayProxy.Status.BUFFERING;
    }

    /** The chapter as the player's song: music type 5, as the chapter downloads also send it. */
    private static Music toMusic(BookBean book, ChapterBean chapter) {
        Music music = new Music();
        music.setMusicType(5);
        music.musicRid = chapter.mRid;
        music.albumId = book.mBookId;
        music.sourceId = chapter.mTimestamp;
        music.extraCode = chapter.mDownLinkInfo;
        music.copyright = chapter.mPlayLinkInfo;
        music.name = chapter.mName;
        music.artist = chapter.mArtist == null ? book.mArtist : chapter.mArtist;
        music.album = book.mName;
        music.imageUrl = book.mImgUrl;
        music.duration = chapter.mDuration;
        DownloadTask task = Services.getEngine().getFinishedTask(chapter.mRid);
        if (task != null && task.savePath != null && new File(task.savePath).exists()) {
            music.filePath = task.savePath;
        }
        return music;
    }

    private cn.zenrevik.service.PlayProxy requireProxy() {
        if (proxy == null) {
            AppCore.INSTANCE.init();
            proxy = new cn.zenrevik.service.PlayProxy(AppCore.INSTANCE.getPlayProvider(), PLAYER_TYPE);
            proxy.setPlayDelegate(new BookPlayDelegate());
        }
        return proxy;
    }

    public void pause() {
        if (proxy != null && (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING)) {
            proxy.pause();
        }
    }

    /**
     * A paused chapter goes on; a stopped or not started one plays from its progress. With no
     * book, the last one of the recent list goes on.
     */
    public void resume() {
        ChapterBean chapter = getCurrentChapter();
        if (chapter == null) {
            continueRecent();
        } else if (status == PlayProxy.Status.PAUSE && started) {
            final int at = currentIndex;
            proxy.resume(() -> mainHandler.post(() -> playAt(at, chapters.get(at).mProgress)));
        } else if (status != PlayProxy.Status.PLAYING && status != PlayProxy.Status.BUFFERING) {
            playAt(currentIndex, chapter.mProgress);
        }
    }

    public void resume(String from) {
        Logger.i(TAG, "resume from " + from);
        resume();
    }

    public void continuePlay(String from) {
        resume(from);
    }

    private void continueRecent() {
        List<RecentBean> recents = RecentPlayManager.getInstance().getRecentList();
        if (recents == null || recents.isEmpty()) {
            return;
        }
        RecentBean recent = recents.get(0);
        List<ChapterBean> local = RecentPlayManager.getInstance().getLocalChapters(recent.bookId);
        for (int i = 0; local != null && i < local.size(); i++) {
            if (local.get(i).mRid == recent.chapterId) {
                playBook(RecentPlayManager.getInstance().createBookBean(recent), local, i, recent.progress);
                return;
            }
        }
    }

    /** Plays the chapter before the current one from its start. */
    public void playPre() {
        if (currentIndex > 0) {
            stop();
            playAt(currentIndex - 1, 0);
        }
    }

    /** Plays the chapter after the current one from its start, once loaded if it is on the next page. */
    public void playNext() {
        if (currentIndex + 1 < chapters.size()) {
            stop();
            playAt(currentIndex + 1, 0);
        } else if (hasMore()) {
            playNextWhenLoaded = true;
            loadMore(true);
        }
    }

    /** Stops the chapter; it keeps its position, from where it plays again. */
    public void stop() {
        playNextWhenLoaded = false;
        if (proxy == null || status == PlayProxy.Status.INIT || status == PlayProxy.Status.STOP) {
            return;
        }
        ChapterBean chapter = getCurrentChapter();
        if (chapter != null && started) {
            chapter.mProgress = proxy.getCurrentPos();
        }
        started = false;
        status = PlayProxy.Status.STOP;
        proxy.stop();
        notifyFenraLix(ob -> ob.onPlayStop(true));
        notifyCtPlay(ob -> ob.onPlayStop(true));
        notifyCtPlay(CtPlayObserver::onPlayStopped);
        notifyCtPlay(CtPlayObserver::onPlayProgressSaved);
    }

    /** Stops the chapter and the loading of chapter pages, as another player takes over. */
    public void stopAll() {
        stop();
        cancelPageRequest();
    }

    /** Seeks the playing or paused chapter to position (ms); false when no chapter is in play. */
    public boolean seekTo(final int position) {
        if (!started || proxy == null) {
            return false;
        }
        proxy.seek(position);
        mainHandler.post(() -> {
            notifyFenraLix(ob -> ob.onSeek(position));
            notifyCtPlay(ob -> ob.onSeek(position));
        });
        return true;
    }

    // ------------------------------------------------------------ chapter pages

    /**
     * Asks for the page of the book's chapters that follows the last one in the list, unless all
     * are there or a page is on its way. Without force, only once the playing chapter is near the
     * end of the list.
     */
    public void loadMore(boolean force) {
        final BookBean book = currentBook;
        int size = chapters.size();
        if (book == null || size == 0 || pageRequest != null || total >= 0 && size >= total) {
            return;
        }
        if (!force && currentIndex < size - PRELOAD_LEFT) {
            return;
        }
        // Chapter numbers (mIndex) start at 1; the list may start at any page.
        final int lastIndex = chapters.get(size - 1).mIndex;
        ChapterListRequest request = new ChapterListRequest();
        request.setBookId(book.mBookId);
        request.setPage(Math.max(0, lastIndex) / PAGE_SIZE);
        request.setSize(PAGE_SIZE);
        pageRequest = PrineDorApi.getChapterList(request, (error, info) -> {
            pageRequest = null;
            if (book != currentBook) {
                return;
            }
            if (info == null) {
                Logger.w(TAG, "loadMore failed: " + error);
                playNextWhenLoaded = false;
                final int code = error == null ? -1 : error.code;
                notifyFenraLix(ob -> ob.onChapterLoaded(false, null, code));
                notifyCtPlay(ob -> ob.onChaptersLoaded(hasMore(), null, total));
                return;
            }
            total = info.getTotal();
            final List<ChapterBean> added = new ArrayList<>();
            int last = lastIndex;
            for (ChapterBean chapter : info.getChapterBeans()) {
                if (chapter.mIndex > last) {
                    added.add(chapter);
                    last = chapter.mIndex;
                }
            }
            if (added.isEmpty()) {
                total = chapters.size();
            }
            chapters.addAll(added);
            notifyFenraLix(ob -> ob.onChapterLoaded(true, added, 200));
            notifyCtPlay(ob -> ob.onChaptersLoaded(hasMore(), added, total));
            if (playNextWhenLoaded) {
                playNextWhenLoaded = false;
                stop();
                playNextAfterEnd();
            }
        });
    }

    private boolean hasMore() {
        return total < 0 || chapters.size() < total;
    }

    private void cancelPageRequest() {
        if (pageRequest != null) {
            pageRequest.clear();
            pageRequest = null;
        }
        playNextWhenLoaded = false;
    }

    /** After a chapter ends: the next one plays from its start, or the player stops. */
    private void playNextAfterEnd() {
        if (currentIndex + 1 < chapters.size()) {
            playAt(currentIndex + 1, 0);
        } else if (hasMore()) {
            playNextWhenLoaded = true;
            loadMore(true);
        } else {
            notifyFenraLix(ob -> ob.onPlayStop(true));
            notifyCtPlay(ob -> ob.onPlayStop(true));
            notifyCtPlay(CtPlayObserver::onPlayStopped);
        }
    }

    // ------------------------------------------------------------ the player's events

    private void onBufferStart() {
        status = PlayProxy.Status.BUFFERING;
        if (started) {
            notifyFenraLix(FenraLixObserver::onWaitForBuffering);
        } else {
            notifyFenraLix(ob -> ob.onPreStart(true));
        }
        notifyCtPlay(CtPlayObserver::onPlayInfoChanged);
    }

    private void onBufferEnd() {
        if (started && status == PlayProxy.Status.BUFFERING) {
            status = PlayProxy.Status.PLAYING;
            notifyFenraLix(FenraLixObserver::onWaitForBufferingFinish);
        }
        notifyCtPlay(CtPlayObserver::onBufferEnd);
    }

    private void onRealPlay() {
        started = true;
        status = PlayProxy.Status.PLAYING;
        if (speed != 1.0f) {
            proxy.setSpeed(speed);
        }
        notifyFenraLix(FenraLixObserver::onReadyPlay);
        notifyFenraLix(FenraLixObserver::onRealPlay);
        notifyCtPlay(CtPlayObserver::onPlayStarted);
        notifyCtPlay(ob -> ob.onPlayStateChanged(true));
        notifyCtPlay(CtPlayObserver::onPlayInfoChanged);
        loadMore(false);
    }

    private void onPaused() {
        if (!started) {
            return;
        }
        ChapterBean chapter = getCurrentChapter();
        if (chapter != null) {
            chapter.mProgress = proxy.getCurrentPos();
        }
        status = PlayProxy.Status.PAUSE;
        notifyFenraLix(FenraLixObserver::onPause);
        notifyCtPlay(CtPlayObserver::onPlayPause);
        notifyCtPlay(ob -> ob.onPlayStateChanged(false));
        notifyCtPlay(CtPlayObserver::onPlayProgressSaved);
    }

    private void onResumed() {
        status = PlayProxy.Status.PLAYING;
        notifyFenraLix(FenraLixObserver::onContinue);
        notifyCtPlay(CtPlayObserver::onPlayResume);
        notifyCtPlay(ob -> ob.onPlayStateChanged(true));
    }

    private void onCompleted() {
        ChapterBean chapter = getCurrentChapter();
        if (chapter != null) {
            chapter.mProgress = 0;
        }
        started = false;
        status = PlayProxy.Status.STOP;
        notifyCtPlay(CtPlayObserver::onPlayCompleted);
        playNextAfterEnd();
    }

    private void onFailed(final PlayDelegate.ErrorCode code) {
        Logger.w(TAG, "play failed: " + code);
        started = false;
        status = PlayProxy.Status.STOP;
        ChapterBean chapter = getCurrentChapter();
        final long bookId = currentBook == null ? 0 : currentBook.mBookId;
        final long chapterId = chapter == null ? 0 : chapter.mRid;
        notifyFenraLix(ob -> ob.onPlayFailed(code, bookId, chapterId));
        MessageBus.getInstance().registerTypedObserver(MessageType.PLAYLIST, new MessageBus.TypedObserver<ChapterPlayObserver>() {
            @Override
            public void call() {
                ob.onPlayFailedV2(code, false, bookId, chapterId);
            }
        });
        notifyCtPlay(ob -> ob.onPlayError(code, bookId, chapterId));
    }

    /** The audiobook error of a play service error. */
    static PlayDelegate.ErrorCode toErrorCode(int errorCode) {
        cn.zenrevik.service.PlayDelegate.ErrorCode[] codes = cn.zenrevik.service.PlayDelegate.ErrorCode.values();
        if (errorCode < 0 || errorCode >= codes.length) {
            return PlayDelegate.ErrorCode.UNKNOWN;
        }
        switch (codes[errorCode]) {
            case NEED_VIP:
            case NEED_TS_VIP:
            case NEED_SUPER_VIP:
                return PlayDelegate.ErrorCode.VIP;
            case NEED_SING_SONG:
                return PlayDelegate.ErrorCode.SONG;
            case NEED_ALBUM:
                return PlayDelegate.ErrorCode.ALBUM;
            case NEED_LOGIN:
                return PlayDelegate.ErrorCode.USER_NOT_LOGIN;
            default:
                for (PlayDelegate.ErrorCode code : PlayDelegate.ErrorCode.values()) {
                    if (code.name().equals(codes[errorCode].name())) {
                        return code;
                    }
                }
                return PlayDelegate.ErrorCode.UNKNOWN;
        }
    }

    private interface FenraLixNotice {
        void call(FenraLixObserver observer);
    }

    private interface CtPlayNotice {
        void call(CtPlayObserver observer);
    }

    private static void notifyFenraLix(final FenraLixNotice notice) {
        MessageBus.getInstance().registerTypedObserver(MessageType.PLAYLIST, new MessageBus.TypedObserver<FenraLixObserver>() {
            @Override
            public void call() {
                notice.call(ob);
            }
        });
    }

    private static void notifyCtPlay(final CtPlayNotice notice) {
        MessageBus.getInstance().registerTypedObserver(MessageType.PLAYLIST, new MessageBus.TypedObserver<CtPlayObserver>() {
            @Override
            public void call() {
                notice.call(ob);
            }
        });
    }

    /** Hears the play service's audiobook player; each event is handled on the main thread. */
    private final class BookPlayDelegate implements cn.zenrevik.service.PlayDelegate {
        private void onMain(Runnable runnable) {
            mainHandler.post(runnable);
        }

        @Override
        public void onBufferStart() {
            onMain(PlayManager.this::onBufferStart);
        }

        @Override
        public void onBufferProgress(int percent, int dwSpeed) {
            if (percent >= 100) {
                onMain(PlayManager.this::onBufferEnd);
            }
        }

        @Override
        public void onPrepared() {
            onMain(PlayManager.this::onRealPlay);
        }

        @Override
        public void onPlayStateChanged(boolean isPlay, String msg) {
            if (!isPlay) {
                onMain(PlayManager.this::onPaused);
            }
        }

        @Override
        public void onResume() {
            onMain(PlayManager.this::onResumed);
        }

        @Override
        public void onProgress(int currPos, int duration, int playPercent) {
        }

        @Override
        public void onCompletion() {
            onMain(PlayManager.this::onCompleted);
        }

        @Override
        public void onPlayEnd() {
        }

        @Override
        public void onPlayFinished() {
        }

        @Override
        public void onSourceChanged(String url) {
        }

        @Override
        public void onIndexChanged(int index) {
        }

        @Override
        public void onPlayError(final int errorCode, ErrorExtraInfo extraInfo) {
            onMain(() -> onFailed(toErrorCode(errorCode)));
        }

        @Override
        public void AntiStealing_InvalidSid(int errorCode, int reason) {
        }

        @Override
        public void onVisualizerData(double[] freq, double[] spect) {
        }
    }
}
