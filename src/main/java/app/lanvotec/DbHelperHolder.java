package app.lanvotec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pref.AppContextHolder;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.changtingkit.db.DbUtils;

/**
 * The audiobook database on the device: recent books, their books, the chapters played of each,
 * the now-playing chapter list and each user's subscribed books.
 */
public final class DbHelperHolder extends SQLiteOpenHelper {
    private static final String NAME = "prinedor.db";
    private static final int VERSION = 1;
    private static DbHelperHolder helper;

    private DbHelperHolder(Context context) {
        super(context, NAME, null, VERSION);
    }

    /** Each user's subscribed books: the book's columns with the user's uid and the time. */
    public static final String SUBSCRIBE_TABLE = "prinedor_subscribe";

    public static synchronized DbHelperHolder getHelper() {
        if (helper == null) {
            helper = new DbHelperHolder(AppContextHolder.getContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbUtils.createTable(db, DbUtils.tableOf(RecentBean.class), RecentBean.class, "recent_type INTEGER");
        DbUtils.createTable(db, DbUtils.tableOf(BookBean.class), BookBean.class);
        DbUtils.createTable(db, "recent_play_chapters", ChapterBean.class);
        DbUtils.createTable(db, "prinedor_now_playing", ChapterBean.class);
        DbUtils.createTable(db, SUBSCRIBE_TABLE, BookBean.class, "uid INTEGER", "subscribe_time INTEGER");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
