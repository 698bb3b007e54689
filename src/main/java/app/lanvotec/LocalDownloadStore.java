/*
 * Stores each chapter download as one row keyed by a unique chapter id. The task's state is kept
 * as its DownloadState ordinal, and the chapter and book beans as Java-serialised blobs. Inserts
 * replace any row for the same chapter, updates change only the state columns, and reads rebuild
 * DownloadTask objects, filtered on the Finished state. Each database call catches
 * RuntimeException and logs it, then returns -1, false, null or the items read so far, so callers
 * see a failure only through those values.
 */
package app.lanvotec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.mod.download.DownloadState;
import logging.Logger;
import pref.AppContextHolder;
import task.DownloadTask;

/**
 * The chapter downloads in a database of the app: one row per chapter with the task's state and
 * file, and the chapter and book as they were when the download was added.
 */
public class LocalDownloadStore extends SQLiteOpenHelper implements DownloadStore {

    private static final String TAG = "LocalDownloadStore";
    private static final String TABLE = "chapter_download";
    /**
     * This order fixes the column indexes 0 to 7 that queryTasks reads, with chapter at 7. The
     * book column is not included.
     */
    private static final String COLUMNS = "_id, book_id, chapter_id, state, progress, save_path, total_length, chapter";

    public LocalDownloadStore() {
        this(AppContextHolder.getContext());
    }

    public LocalDownloadStore(Context context) {
        // onCreate runs only when the file does not exist yet. A changed CREATE statement
        // therefore reaches existing installs only through a higher version and an onUpgrade step.
        super(context, "chapter_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chapter_id is UNIQUE, which lets insertTask replace by chapter and lets updateTask and
        // deleteTask address one row by chapter id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
                + " chapter_id INTEGER UNIQUE, state INTEGER, progress REAL, save_path TEXT,"
                + " total_length INTEGER, chapter BLOB, book BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public long insertTask(BookBean book, ChapterBean chapter, DownloadTask task) {
        ContentValues values = stateValues(task);
        values.put("book_id", task.bookId);
        values.put("chapter_id", task.chapterId);
        // toBytes returns null when writing fails, so the blob is stored as NULL. Readers then
        // skip that chapter or book, or leave its fields unset.
        values.put("chapter", toBytes(chapter));
        values.put("book", toBytes(book));
        try {
            // CONFLICT_REPLACE deletes the existing row for the chapter and inserts a new one.
            // Re-adding a download therefore gets a new _id and takes the task's state and
            // progress.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            Logger.e(TAG, "insertTask", e);
            return -1;
        }
    }

    @Override
    public boolean updateTask(DownloadTask task) {
        try {
            // The row is found by chapter id, and only the state columns change. When no row
            // matches, 0 rows are updated and the result is false.
            return getWritableDatabase().update(TABLE, stateValues(task), "chapter_id = ?",
                    new String[]{String.valueOf(task.chapterId)}) > 0;
        } catch (RuntimeException e) {
            Logger.e(TAG, "updateTask", e);
            return false;
        }
    }

    private static ContentValues stateValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        // Stored rows depend on the order of DownloadState's constants. Reordering them changes
        // what existing rows mean.
        values.put("state", task.state.ordinal());
        values.put("progress", task.progress);
        values.put("save_path", task.savePath);
        values.put("total_length", task.totalLength);
        return values;
    }

    @Override
    public void deleteTask(long chapterId) {
        try {
            getWritableDatabase().delete(TABLE, "chapter_id = ?", new String[]{String.valueOf(chapterId)});
        } catch (RuntimeException e) {
            Logger.e(TAG, "deleteTask", e);
        }
    }

    @Override
    public List<DownloadTask> getFinishedTasks() {
        return queryTasks("state = ?", String.valueOf(DownloadState.Finished.ordinal()));
    }

    @Override
    public List<DownloadTask> getPendingTasks() {
        // Pending means any state other than Finished.
        return queryTasks("state != ?", String.valueOf(DownloadState.Finished.ordinal()));
    }

    @Override
    public List<DownloadTask> getFinishedTasksByBookId(long bookId) {
        return queryTasks("state = ? AND book_id = ?", String.valueOf(DownloadState.Finished.ordinal()),
                String.valueOf(bookId));
    }

    /** A task kept as running is paused: nothing runs it after a restart. */
    private List<DownloadTask> queryTasks(String where, String... args) {
        List<DownloadTask> tasks = new ArrayList<>();
        // Rows come back in _id order, which is insertion order. A replaced row moves to the end
        // because it gets a new _id.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS.split(", "), where, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.dbId = cursor.getLong(0);
                task.bookId = cursor.getLong(1);
                task.chapterId = cursor.getLong(2);
                DownloadState[] states = DownloadState.values();
                int state = cursor.getInt(3);
                // A stored number outside the constants' range becomes Paused instead of failing
                // on the array index.
                task.state = state >= 0 && state < states.length ? states[state] : DownloadState.Paused;
                if (task.state == DownloadState.Downloading || task.state == DownloadState.Preparing) {
                    task.state = DownloadState.Paused;
                }
                task.progress = cursor.getFloat(4);
                task.savePath = cursor.getString(5);
                task.totalLength = cursor.getInt(6);
                // Only the timestamp and link info come from the stored chapter. A missing or
                // unreadable blob leaves those fields unset.
                ChapterBean chapter = fromBytes(cursor.getBlob(7), ChapterBean.class);
                if (chapter != null) {
                    task.timestamp = chapter.mTimestamp;
                    task.downLinkInfo = chapter.mDownLinkInfo;
                    task.playLinkInfo = chapter.mPlayLinkInfo;
                }
                tasks.add(task);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "queryTasks", e);
        }
        return tasks;
    }

    @Override
    public List<ChapterBean> getChapters(long bookId) {
        List<ChapterBean> chapters = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"chapter"}, "state = ? AND book_id = ?",
                new String[]{String.valueOf(DownloadState.Finished.ordinal()), String.valueOf(bookId)},
                null, null, null)) {
            while (cursor.moveToNext()) {
                ChapterBean chapter = fromBytes(cursor.getBlob(0), ChapterBean.class);
                if (chapter != null) {
                    chapters.add(chapter);
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "getChapters", e);
        }
        // The query asks for no order, so the chapters are sorted here by mIndex after reading.
        Collections.sort(chapters, (a, b) -> Integer.compare(a.mIndex, b.mIndex));
        return chapters;
    }

    @Override
    public ChapterBean getChapter(long chapterId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"chapter"}, "chapter_id = ?",
                new String[]{String.valueOf(chapterId)}, null, null, null)) {
            return cursor.moveToFirst() ? fromBytes(cursor.getBlob(0), ChapterBean.class) : null;
        } catch (RuntimeException e) {
            Logger.e(TAG, "getChapter", e);
            return null;
        }
    }

    @Override
    public List<BookBean> getBooks() {
        Map<Long, BookBean> books = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"book_id", "book"}, "state = ?",
                new String[]{String.valueOf(DownloadState.Finished.ordinal())}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                long bookId = cursor.getLong(0);
                // Each book is taken once, from the first row whose blob reads back. Later rows
                // for that book are not deserialised.
                if (!books.containsKey(bookId)) {
                    BookBean book = fromBytes(cursor.getBlob(1), BookBean.class);
                    if (book != null) {
                        books.put(bookId, book);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "getBooks", e);
        }
        // The LinkedHashMap keeps first-seen order, so books come out in the order of their
        // earliest kept finished row.
        return new ArrayList<>(books.values());
    }

    private static byte[] toBytes(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            Logger.e(TAG, "toBytes", e);
            return null;
        }
        return bytes.toByteArray();
    }

    private static <T> T fromBytes(byte[] data, Class<T> type) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            Object value = in.readObject();
            // A blob of another type, or one that cannot be read or whose class is not found,
            // gives null instead of an exception.
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
