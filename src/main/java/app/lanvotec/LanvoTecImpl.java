/*
 * Stores recent books, played chapters, book records and the now-playing list in SQLite through
 * DbUtils. Each method first gets a database from getWritableDb, which logs any failure and
 * returns null. Most write methods stop and return false on a null database, while the query
 * methods hand the result straight to DbUtils. The recents table name, and the book table that
 * deleteBook uses, come from the PlaybackController annotation on the bean class. Chapter rows use
 * the fixed tables "recent_play_chapters" and "prinedor_now_playing". Single writes update by key
 * first and insert only when nothing was updated; batch chapter and now-playing writes run in one
 * transaction.
 */
package app.lanvotec;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.changtingkit.db.DbUtils;

import java.util.Collection;
import java.util.List;

public class LanvoTecImpl implements LanvoTecManager
{
  private static final String LOG_TAG = "LanvoTecMgrImp";
  
  /** 返回可写数据库对象 */
  private SQLiteDatabase getWritableDb()
  {
	SQLiteDatabase db = null;
    try
    {
      db = DbHelperHolder.getHelper().getWritableDatabase();
    }
    catch(Throwable e)
    {
      // Any Throwable, including Errors, is logged and swallowed here, so callers get null instead
      // of an exception and must check for it.
      Logger.error(LOG_TAG, "getWritableDatabase error", e);
    }
    return db;
  }
  
  @Override
  public List<RecentBean> getRecentBooksById(long bookId)
  {
	SQLiteDatabase db = this.getWritableDb();
    // The table name is read from RecentBean's PlaybackController annotation on every call.
    String playBackTabeName = RecentBean.class.getAnnotation(PlaybackController.class).name();
    // These fill the three placeholders in order: recent_type 1, recent_type 3, then the book id;
    // the results come newest access first.
    String[] params = { String.valueOf(1), String.valueOf(3), String.valueOf(bookId) };
    List<RecentBean> list = DbUtils.queryWithOrder(db, playBackTabeName, RecentBean.class, "(recent_type = ? OR recent_type = ?) AND book_id = ?", params, "last_access_time DESC");
    return list;
  }
  
  @Override
  public List<RecentBean> getRecentsByType(int recentType)
  {
    SQLiteDatabase db = this.getWritableDb();
    List<RecentBean> list = DbUtils.queryByType(db, RecentBean.class, "recent_type = ?", new String[] { String.valueOf(recentType) });
    return list;
  }
  
  @Override
  public BookBean getBook(RecentBean bean)
  {
	SQLiteDatabase db = this.getWritableDb();
    List<BookBean> list = DbUtils.queryByType(db, BookBean.class, "book_id = ?", new String[] { String.valueOf(bean.bookId) });
    // Only the first match is returned when several rows share the book_id, and null covers both a
    // null list and no match.
    if (list != null && !list.isEmpty())
    {
      return list.get(0);
    }
    return null;
  }
  
  @Override
  public boolean updateRecent(RecentBean bean, int recentType)
  {
	SQLiteDatabase db = this.getWritableDb();
    long ret;
    if (db == null)
    {
      return false;
    }
    else
    {
      String whereClause = "book_id = ?";
      String[] whereArgs = new String[] { String.valueOf(bean.bookId) };

      // The values hold only the recent_type override, which goes with the bean to both the update
      // and the fallback insert.
      ContentValues values = new ContentValues();
      values.put("recent_type", recentType);
      ret = DbUtils.updateWithValues(db, bean, values, whereClause, whereArgs);
      // A result of 0 or less means no row had this book_id, so the same bean and values are
      // inserted and ret then holds the insert result.
      if (ret <= 0)
      {
        Logger.info(LOG_TAG, "recent bean 还不存在，做插入操作");
        ret = DbUtils.insertWithValues(db, bean, values);
      }
    }
    Logger.info(LOG_TAG, "update ret : " + ret);
    return ret > 0;
  }
  
  @Override
  public boolean updateRecents(List<RecentBean> lists, int recentType)
  {
    // The result of each updateRecent call is not checked, so true only means the list was
    // non-empty.
    if (lists != null && lists.size() > 0)
    {
      for(RecentBean bean : lists)
      {
        this.updateRecent(bean, recentType);
      }
    }
    else
    {
      return false;
    }
    return true;
  }
  
  @Override
  public boolean deleteRecents(List<RecentBean> list)
  {
    String playBackName;
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    
    if (list != null && !list.isEmpty())
    {
      // The table name comes from the first element's runtime class and is used for every item in
      // the list.
      PlaybackController playback = list.get(0).getClass().getAnnotation(PlaybackController.class);
      playBackName = playback.name();
      for(RecentBean recentBean : list)
      {
        // One delete runs per bean, keyed only by book_id, so it removes every recent row of that
        // book.
        DbUtils.delete(db, playBackName, "book_id =? ",
                      new String[] { String.valueOf(recentBean.bookId) });
      }
    }
    else
    {
      return false;
    }
    return true;
  }
  
  @Override
  public boolean updateRecentPlayChapters(List<ChapterBean> chapters)
  {
    
    if (chapters != null && !chapters.isEmpty())
    {
      SQLiteDatabase db = this.getWritableDb();
      if (db == null)
      {
        return false;
      }
      // The book_id comes from the first chapter for every row, and only chapter_id changes per
      // bean: for book 7 with mRid 10 and 11, the args are {"7","10"} and then {"7","11"}.
      String bookID = String.valueOf(chapters.get(0).mBookId);
      long ret;
      db.beginTransaction();
      try
      {
        for (ChapterBean bean : chapters)
        {
          ret = DbUtils.updateInTable("recent_play_chapters", db, bean, null, "book_id =? AND chapter_id =?", new String[] { bookID, String.valueOf(bean.mRid) });
          if (ret <= 0)
          {
            DbUtils.insertIntoTable("recent_play_chapters", db, bean);
          }
        }
        // This is reached only after every bean is written; an exception skips it, so
        // endTransaction rolls back the whole batch and false is returned.
        db.setTransactionSuccessful();
      }
      catch(Exception e)
      {
        return false;
      }
      finally
      {
        db.endTransaction();
      }
    }
    // A null or empty list also returns true without opening the database.
    return true;
  }
  
  @Override
  public boolean updateRecentPlayChapter(ChapterBean bean)
  {
    if (bean != null)
    {
      SQLiteDatabase db = this.getWritableDb();
      if (db == null)
      {
        return false;
      }
      // Rows are keyed by book and chapter id together; when the update touches no row, the bean
      // is inserted.
      long ret = DbUtils.updateInTable("recent_play_chapters", db, bean, null, "book_id =? AND chapter_id =?", new String[] { String.valueOf(bean.mBookId), String.valueOf(bean.mRid) });
      if (ret <= 0)
      {
        Logger.info(LOG_TAG, "updateRecentPlayChapter chapter bean 还不存在，做插入操作");
        DbUtils.insertIntoTable("recent_play_chapters", db, bean);
      }
    }
    else
    {
      return false;
    }
    return true;
  }
  
  @Override
  public boolean deleteBook(BookBean bean)
  {
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    PlaybackController isPlaybackController = bean.getClass().getAnnotation(PlaybackController.class);
    // A class without PlaybackController gives no table name, so nothing is deleted and false is
    // returned.
    if (isPlaybackController == null)
    {
      return false;
    }
    DbUtils.delete(db, isPlaybackController.name(), "book_id =? ", new String[] { String.valueOf(bean.mBookId) });
    return true;
  }
  
  @Override
  public boolean deleteRecentPlayChapters(long bookId)
  {
    String whereClause = null;
    String[] whereArgs = null;
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    // A bookId of -1 leaves the clause and args null, so the delete has no book filter.
    if (-1 != bookId)
    {
      whereClause = "book_id =? ";
      whereArgs = new String[] { String.valueOf(bookId) };
    }
    DbUtils.delete(db, "recent_play_chapters", whereClause, whereArgs);
    return true;
  }
  
  @Override
  public List<ChapterBean> getAccessedChapters(ChapterBean bean)
  {
    String whereClause = null;
    String[] whereArgs = null;
    // A null bean drops the whole filter, including the last_access_time>0 condition, so
    // unaccessed chapters are returned too.
    if (bean != null)
    {
      whereClause = "book_id = ? AND last_access_time>0";
      whereArgs = new String[] { String.valueOf(bean.mBookId) };
    }
    SQLiteDatabase db = this.getWritableDb();
    List<ChapterBean> list = DbUtils.queryWithOrder(db, "recent_play_chapters", ChapterBean.class, whereClause, whereArgs, "last_access_time DESC");
    return list;
  }
  
  @Override
  public List<ChapterBean> getRecentPlayChapters(long bookId)
  {
    String whereClause = null;
    String[] whereArgs = null;
    // A bookId of -1 drops the book filter; rows are ordered by chapter_index ascending.
    if (-1 != bookId)
    {
      whereClause = "book_id = ?";
      whereArgs = new String[] { String.valueOf(bookId) };
    }
    SQLiteDatabase db = this.getWritableDb();
    List<ChapterBean> list = DbUtils.queryWithOrder(db, "recent_play_chapters", ChapterBean.class, whereClause, whereArgs, "chapter_index ASC");
    return list;
  }
  
  @Override
  public boolean insertRecents(Collection<RecentBean> list)
  {
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    
    if (list != null && list.size() > 0)
    {
      // One shared ContentValues sets recent_type 1 on every inserted bean; the insert results are
      // ignored, so true follows any non-empty list.
      ContentValues values = new ContentValues();
      values.put("recent_type", 1);
      for(RecentBean bean : list)
      {
        DbUtils.insertWithValues(db, bean, values);
      }
      return true;
    }
    return false;
  }
  
  @Override
  public boolean saveBook(BookBean bean)
  {
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    DbUtils.saveBean(db, bean);
    return true;
  }
  
  @Override
  public List<RecentBean> getRecentPlayed()
  {
    SQLiteDatabase db = this.getWritableDb();
    String[] params = { String.valueOf(1), String.valueOf(3)};
    List<RecentBean> list = DbUtils.queryWithOrder(db, RecentBean.class.getAnnotation(PlaybackController.class).name(), RecentBean.class, "recent_type = ? OR recent_type = ?", params, "last_access_time DESC");
    return list;
  }
  
  @Override
  public boolean saveNowPlaying(List<ChapterBean> list, boolean clearPlayinglist)
  {
    SQLiteDatabase db = this.getWritableDb();
    if (db == null)
    {
      return false;
    }
    
	db.beginTransaction();
	try
	{
	  // The clear runs inside the same transaction as the inserts, so a failed insert also brings
	  // back the cleared rows.
	  if(clearPlayinglist)
	  {
	    DbUtils.delete(db, "prinedor_now_playing", null, null);
	  }
	  
	  // With clearPlayinglist true and an empty list, the call only empties the table.
	  if(list != null && list.size() > 0)
	  {
	    for(ChapterBean bean : list)
	    {
	      DbUtils.insertIntoTable("prinedor_now_playing", db, bean);
	    }
	  }
      db.setTransactionSuccessful();
    }
    catch (Exception e)
    {
	  return false;
	}
	finally
	{
      db.endTransaction();
	}
    return true;
  }
  
  @Override
  public List<ChapterBean> getNowPlaying()
  {
    SQLiteDatabase db = this.getWritableDb();
    // A null filter and no ordering return every now-playing row as stored.
    List<ChapterBean> list = DbUtils.queryFromTable(db, "prinedor_now_playing", ChapterBean.class, null, null);
    return list;
  }
  
  @Override
  public boolean clearRecents()
  {
    SQLiteDatabase db = this.getWritableDb();
    String nPlayBackTableName = RecentBean.class.getAnnotation(PlaybackController.class).name();
    long count = DbUtils.delete(db, nPlayBackTableName, null, null);
    
    // The result is true only when DbUtils.delete reports a positive count, so an already empty
    // table gives false.
    if(count > 0)
    {
      return true;
    }
    else
    {
        return false;
    }
  }
}
