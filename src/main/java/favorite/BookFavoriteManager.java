/*
 * Every change is first confirmed by the collection service, and only the server's answer is
 * written locally. That answer goes into a comma-joined id list stored per user ID. The
 * subscription manager is then updated, the three observer types are told, and finally the
 * caller's callback runs. isFavorite does not read the stored id list; it asks SubscribeService.
 */
package favorite;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import api.MusicApi;
import app.message.MessageBus;
import app.message.MessageType;
import app.playback.state.CollectState;
import book.BookListener;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.open.base.CollectStatusType;
import collect.CollectObserver;
import prefs.PreferenceStore;
import subscribe.BookSubscribeManager;
import subscribe.SubscribeService;
import userinfo.UserInfoHelper;

/**
 * The signed-in user's favorite books. Changes go to the collection service; the books it
 * confirmed are remembered per user, and kept as the user's subscribed books (the one list that
 * 我喜欢 → 有声书 and the book player's 订阅 read), so pages can ask without waiting, and the book
 * observers (MessageType.CACHE) are told of each change.
 */
public final class BookFavoriteManager implements BookFavorite {

    /**
     * A single shared instance, created eagerly.
     */
    private static final BookFavoriteManager INSTANCE = new BookFavoriteManager();
    private static final String SECTION = "book_favorite";

    private BookFavoriteManager() {
    }

    public static BookFavoriteManager getInstance() {
        return INSTANCE;
    }

    /**
     * The key is recomputed from the current user on each read and write. A null user maps to
     * "ids_0", so signed-out data shares one key.
     */
    private static String keyOf(UserInfo user) {
        return "ids_" + (user == null ? 0 : user.getUid());
    }

    /**
     * Parses the stored text into a set. Empty pieces are skipped, so an empty string gives an
     * empty set. Duplicates collapse while first order is kept: "12,,34,12" becomes {12, 34}.
     */
    private synchronized Set<String> ids() {
        String saved = PreferenceStore.getString(SECTION, keyOf(UserInfoHelper.getUserInfo()), "");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : saved.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private synchronized void save(Set<String> ids) {
        PreferenceStore.putString(SECTION, keyOf(UserInfoHelper.getUserInfo()), TextUtils.join(",", ids), false);
    }

    @Override
    public boolean isFavorite(BookBean book) {
        // A null book is never a favorite. Otherwise the answer comes from SubscribeService, not
        // from the ids this class saved.
        return book != null && SubscribeService.getInstance().isSubscribed(book.mBookId);
    }

    @Override
    public void toggleFavorite(BookBean book, FavoriteCallback callback) {
        // Flips whatever isFavorite reports now. A null book reads as false, so it becomes
        // setFavorite(null, true), which fails with onError.
        setFavorite(book, !isFavorite(book), callback);
    }

    @Override
    public void setFavorite(final BookBean book, final boolean favorite, final FavoriteCallback callback) {
        // A null book or a signed-out user fails at once with onError, and no server call is made.
        if (book == null || !UserInfoHelper.isLoggedIn()) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        // BOOK adds the book to the collection and BOOK_CANCEL removes it.
        MusicApi.setCollectStatus(favorite ? CollectStatusType.BOOK : CollectStatusType.BOOK_CANCEL, book.mBookId,
                result -> {
                    CollectState state = result.getData();
                    // A failed call, or one with no state, leaves the saved ids and subscriptions
                    // untouched and reports onError.
                    if (!result.isOk() || state == null) {
                        if (callback != null) {
                            callback.onError();
                        }
                        return;
                    }
                    Set<String> ids = ids();
                    // Stores the server's isCollected rather than the value asked for, so local
                    // state follows what the server confirmed.
                    if (state.isCollected()) {
                        ids.add(String.valueOf(book.mBookId));
                    } else {
                        ids.remove(String.valueOf(book.mBookId));
                    }
                    save(ids);
                    // Keeps the subscribed-books list in step with the confirmed state, passing no
                    // callback.
                    BookSubscribeManager.getInstance().setSubscribed(book, state.isCollected(), null);
                    // Observers are told before the caller's callback runs.
                    notifyChanged(book, state.isCollected());
                    if (callback != null) {
                        callback.onResult(state.isCollected());
                    }
                });
    }

    /**
     * Posts three typed messages on CACHE, one each for FavoriteListener, CollectObserver and
     * BookListener. Each carries the same book and confirmed state to its own listener method.
     */
    private static void notifyChanged(final BookBean book, final boolean favorite) {
        MessageBus bus = MessageBus.getInstance();
        bus.registerTypedObserver(MessageType.CACHE, new MessageBus.TypedObserver<FavoriteListener>() {
            @Override
            public void call() {
                ob.onFavoriteChanged(book, favorite);
            }
        });
        bus.registerTypedObserver(MessageType.CACHE, new MessageBus.TypedObserver<CollectObserver>() {
            @Override
            public void call() {
                ob.onCollectChanged(book, favorite);
            }
        });
        bus.registerTypedObserver(MessageType.CACHE, new MessageBus.TypedObserver<BookListener>() {
            @Override
            public void call() {
                ob.onCollectChanged(book, favorite);
            }
        });
    }
}
