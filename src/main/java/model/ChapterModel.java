/*
 * Supplies the audiobook now-playing screen with the current book, chapter and chapter list, all
 * read from PlayManager at call time. Chapter changes travel from a MessageBus PLAYLIST observer
 * into a CallbackHolder, and from there to the ChapterCallback as a changed chapter or as empty.
 * Subscription changes reach a single PlayStateCallback through subscribeObserver. That observer
 * is attached to the CACHE channel only while a listener is set, so registration follows the
 * listener's lifetime.
 */
package model;

import java.util.List;

import app.fm.PlayManager;
import app.ixrovik.play.BookChapterCallback;
import app.ixrovik.play.ChapterCallback;
import app.ixrovik.play.IxrovikDataSource;
import app.ixrovik.play.PlayStateCallback;
import app.message.MessageBus;
import app.message.MessageType;
import app.prinedor.CallbackHolder;
import app.prinedor.ResponseCallback;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import observer.BookSubscribeObserver;
import observer.CtPlayObserverAdapter;
import subscribe.SubscribeService;

/**
 * The audiobook now-playing page's data: the book and chapters the player plays, its chapter
 * changes and the book's subscription.
 */
public class ChapterModel implements IxrovikDataSource {
    /**
     * The one listener for subscription state; its null or non-null state decides whether
     * subscribeObserver is attached.
     */
    private PlayStateCallback payStateListener;

    private final BookSubscribeObserver subscribeObserver = new BookSubscribeObserver() {
        @Override
        public void onReset() {
        }

        @Override
        public void onSubscribeChanged(BookBean book, boolean subscribed) {
            BookBean current = PlayManager.getInstance().getCurrentBook();
            // The field is read into a local once, so the null check and the call use the same
            // reference even if the listener is cleared meanwhile.
            PlayStateCallback listener = payStateListener;
            // Only changes to the book now playing are forwarded, matched by mBookId; changes to
            // any other book are ignored.
            if (listener != null && current != null && book != null && current.mBookId == book.mBookId) {
                listener.onSubscribeChanged(subscribed);
            }
        }
    };

    @Override
    public CallbackHolder subscribeChapters(final ChapterCallback callback) {
        final CallbackHolder<ChapterBean> holder = new CallbackHolder<>(new ResponseCallback<ChapterBean>() {
            @Override
            public void onResult(app.prinedor.ApiError apiError, ChapterBean chapter) {
                if (chapter == null) {
                    callback.onEmpty();
                } else {
                    callback.onChapterChanged(chapter);
                }
            }
        });
        // The adapter keeps the holder rather than the callback, so it stays attached until the
        // first chapter change after the holder has lost its callback.
        MessageBus.getInstance().attach(MessageType.PLAYLIST, new CtPlayObserverAdapter() {
            @Override
            public void onPlayChapterChanged() {
                ResponseCallback<ChapterBean> cb = holder.getCallback();
                if (cb != null) {
                    // The chapter is read fresh when the change arrives; a null chapter ends in
                    // callback.onEmpty.
                    cb.onResult(null, PlayManager.getInstance().getCurrentChapter());
                } else {
                    MessageBus.getInstance().detach(MessageType.PLAYLIST, this);
                }
            }
        });
        return holder;
    }

    @Override
    public List<ChapterBean> getChapters() {
        return PlayManager.getInstance().getChapterList();
    }

    @Override
    public void loadBook(BookChapterCallback callback) {
        BookBean book = PlayManager.getInstance().getCurrentBook();
        if (book == null) {
            callback.onEmpty();
        } else {
            callback.onLoaded(book, PlayManager.getInstance().getCurrentChapter());
        }
    }

    @Override
    public void setPayStateListener(PlayStateCallback payStateListener) {
        // Attaching happens only on the first non-null listener and detaching only when it is
        // cleared, so swapping one listener for another keeps a single registration.
        if (this.payStateListener == null && payStateListener != null) {
            MessageBus.getInstance().attach(MessageType.CACHE, subscribeObserver);
        } else if (this.payStateListener != null && payStateListener == null) {
            MessageBus.getInstance().detach(MessageType.CACHE, subscribeObserver);
        }
        this.payStateListener = payStateListener;
        BookBean book = PlayManager.getInstance().getCurrentBook();
        // A newly set listener gets the current subscription state at once instead of waiting for
        // the next change.
        if (payStateListener != null && book != null) {
            payStateListener.onSubscribeChanged(SubscribeService.getInstance().isSubscribed(book.mBookId));
        }
    }
}
