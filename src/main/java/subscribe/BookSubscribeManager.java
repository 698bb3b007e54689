/*
 * Toggles or sets a book's subscription through SubscribeService, which stores it for the
 * signed-in user. Only when the store succeeds does it register one MessageBus observer of each
 * subscription kind, both carrying the same book and new state. It then reports the outcome to the
 * optional callback, with onCancel for a failed store and onResult otherwise.
 */
package subscribe;

import app.message.MessageBus;
import app.message.MessageType;
import cn.zenrevik.bean.BookBean;
import ixrovik.SubscribeObserver;
import observer.BookSubscribeObserver;

/**
 * Subscribes to books and unsubscribes from them, and tells the subscription observers
 * (MessageType.CACHE) of each change.
 */
public final class BookSubscribeManager {
    private static final BookSubscribeManager INSTANCE = new BookSubscribeManager();

    private BookSubscribeManager() {
    }

    public static BookSubscribeManager getInstance() {
        return INSTANCE;
    }

    /** Subscribes to the book, or drops the subscription when it has one. */
    public void subscribe(BookBean book, SubscribeContract.Callback callback) {
        // The new state is the opposite of the stored one. With no user signed in, isSubscribed is
        // false, so this asks to subscribe and setSubscribed then refuses.
        setSubscribed(book, !SubscribeService.getInstance().isSubscribed(book.mBookId), callback);
    }

    public void setSubscribed(final BookBean book, final boolean subscribe, SubscribeContract.Callback callback) {
        // A failed store stops here, so observers never hear of a change that was not stored.
        if (!SubscribeService.getInstance().setSubscribed(book, subscribe)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        MessageBus bus = MessageBus.getInstance();
        bus.registerTypedObserver(MessageType.CACHE, new MessageBus.TypedObserver<BookSubscribeObserver>() {
            @Override
            public void call() {
                ob.onSubscribeChanged(book, subscribe);
            }
        });
        bus.registerTypedObserver(MessageType.CACHE, new MessageBus.TypedObserver<SubscribeObserver>() {
            @Override
            public void call() {
                ob.onSubscribeChanged(book, subscribe);
            }
        });
        // The callback runs after both observers are registered; it receives the requested state,
        // which after a successful store is the stored one.
        if (callback != null) {
            callback.onResult(subscribe);
        }
    }
}
