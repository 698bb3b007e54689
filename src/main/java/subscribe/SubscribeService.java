package subscribe;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.lanvotec.DbHelperHolder;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.changtingkit.db.DbUtils;
import logging.Logger;
import userinfo.UserInfoHelper;

/**
 * The signed-in user's subscribed books, stored on the device.
 */
public final class SubscribeService {
    private static final String TAG = "SubscribeService";
    private static final SubscribeService INSTANCE = new SubscribeService();

    private SubscribeService() {
    }

    public static SubscribeService getInstance() {
        return INSTANCE;
    }

    private static SQLiteDatabase db() {
        try {
            return DbHelperHolder.getHelper().getWritableDatabase();
        } catch (Throwable e) {
            Logger.e(TAG, "open db: " + e.getMessage());
            return null;
        }
    }

    /** The signed-in user's uid, or null when no user is signed in. */
    private static String uid() {
        UserInfo user = UserInfoHelper.isLoggedIn() ? UserInfoHelper.getUserInfo() : null;
        return user == null ? null : String.valueOf(user.getUid());
    }

    public boolean isSubscribed(long bookId) {
        String uid = uid();
        return uid != null && !DbUtils.queryFromTable(db(), DbHelperHolder.SUBSCRIBE_TABLE, BookBean.class,
                "uid = ? AND book_id = ?", new String[]{uid, String.valueOf(bookId)}).isEmpty();
    }

    /** Tells the callback 2 when the book is subscribed, 1 when not, -1 when no user is signed in. */
    public void querySubscribeStatus(long bookId, SubscribeApi.StatusCallback callback) {
        int status;
        if (uid() == null) {
            status = SubscribeApi.STATUS_NOT_LOGGED_IN;
        } else {
            status = isSubscribed(bookId) ? SubscribeApi.STATUS_SUBSCRIBED : SubscribeApi.STATUS_NOT_SUBSCRIBED;
        }
        if (callback != null) {
            callback.onResult(status);
        }
    }

    /** The signed-in user's subscribed books, last subscribed first; empty without a user. */
    public List<BookBean> getSubscribedBooks() {
        String uid = uid();
        return DbUtils.queryWithOrder(uid == null ? null : db(), DbHelperHolder.SUBSCRIBE_TABLE, BookBean.class,
                "uid = ?", new String[]{uid}, "subscribe_time DESC");
    }

    /** Stores or drops the subscription; false when no user is signed in or the store failed. */
    public boolean setSubscribed(BookBean book, boolean subscribe) {
        String uid = uid();
        SQLiteDatabase db = uid == null ? null : db();
        if (db == null || book == null) {
            return false;
        }
        String[] args = {uid, String.valueOf(book.mBookId)};
        DbUtils.delete(db, DbHelperHolder.SUBSCRIBE_TABLE, "uid = ? AND book_id = ?", args);
        if (!subscribe) {
            return true;
        }
        ContentValues extra = new ContentValues();
        extra.put("uid", Long.parseLong(uid));
        extra.put("subscribe_time", System.currentTimeMillis());
        return DbUtils.insertIntoTable(DbHelperHolder.SUBSCRIBE_TABLE, db, book, extra) >= 0;
    }
}
