/*
 * Maps beans to SQLite rows by reflection. columns() gathers the annotated fields, BINDER copies
 * their values to and from ContentValues or a Cursor, and the public methods wrap create, insert,
 * update, query and delete. Failures are logged and turned into 0, -1 or an empty or partial list,
 * never thrown. saveBean first tries an update keyed on book_id and inserts only when no row
 * changed. Tables made by createTable get an extra autoincrement _id column ahead of the bean's
 * columns.
 */
package cn.zenrevik.changtingkit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.lanvotec.FieldBinder;
import app.lanvotec.PlaybackController;
import logging.Logger;

/**
 * Stores beans in SQLite tables. A bean's class names its table and each stored field names its
 * column with {@link PlaybackController}; fields without it are not stored. Values always go in
 * as bound arguments.
 */
public final class DbUtils {
    private static final String TAG = "DbUtils";
    /**
     * saveBean matches on this column to replace a book's row. A bean with no field of this column
     * name is always inserted as a new row.
     */
    private static final String KEY_COLUMN = "book_id";

    /** Moves int, long, boolean, float, double and String fields between beans and rows. */
    private static final FieldBinder BINDER = new FieldBinder() {
        // Puts the field's value in by its declared type, and a null boxed value goes in as SQL
        // NULL. A boolean is stored as 1 or 0, which readField turns back with its != 0 test. For
        // any other type nothing is written and false comes back.
        @Override
        public boolean writeField(ContentValues cv, Object bean, Field field) throws IllegalAccessException {
            String column = columnOf(field);
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                cv.put(column, (Integer) field.get(bean));
            } else if (type == long.class || type == Long.class) {
                cv.put(column, (Long) field.get(bean));
            } else if (type == boolean.class || type == Boolean.class) {
                Boolean b = (Boolean) field.get(bean);
                cv.put(column, b == null ? null : (b ? 1 : 0));
            } else if (type == float.class || type == Float.class) {
                cv.put(column, (Float) field.get(bean));
            } else if (type == double.class || type == Double.class) {
                cv.put(column, (Double) field.get(bean));
            } else if (type == String.class) {
                cv.put(column, (String) field.get(bean));
            } else {
                return false;
            }
            return true;
        }

        // Leaves the field as the bean's constructor set it when the column is missing from the
        // cursor or is NULL. For example, a RecentBean row with a NULL category_id keeps
        // categoryId at 1.
        @Override
        public boolean readField(Cursor c, Object bean, Field field) throws IllegalAccessException {
            int index = c.getColumnIndex(columnOf(field));
            if (index < 0 || c.isNull(index)) {
                return false;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(bean, c.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, c.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                // Any non-zero value reads as true, not just 1.
                field.set(bean, c.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(bean, c.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(bean, c.getDouble(index));
            } else if (type == String.class) {
                field.set(bean, c.getString(index));
            } else {
                return false;
            }
            return true;
        }
    };

    private DbUtils() {
    }

    private static String columnOf(Field field) {
        // Only called on fields that columns() picked for carrying the annotation, so
        // getAnnotation does not return null here.
        return field.getAnnotation(PlaybackController.class).name();
    }

    /** The table named on the bean's class, or null. */
    public static String tableOf(Class<?> type) {
        PlaybackController table = type.getAnnotation(PlaybackController.class);
        return table == null ? null : table.name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up to, but not including, Object, so annotated superclass fields
        // are stored too, after the class's own. Static fields are never columns.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(PlaybackController.class)) {
                    // Lets BINDER read and write private fields. The list is built again on every
                    // call.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** Creates the table for the bean class, with extra column definitions ("recent_type INTEGER"). */
    public static void createTable(SQLiteDatabase db, String table, Class<?> type, String... extraColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            Class<?> t = f.getType();
            // The SQL type follows the field's Java type: String becomes TEXT, primitive float or
            // double becomes REAL, and everything else becomes INTEGER. For RecentBean this gives,
            // for example, book_name TEXT and progress INTEGER.
            String sqlType = t == String.class ? "TEXT" : (t == float.class || t == double.class ? "REAL" : "INTEGER");
            sql.append(", ").append(columnOf(f)).append(' ').append(sqlType);
        }
        for (String extra : extraColumns) {
            sql.append(", ").append(extra);
        }
        // IF NOT EXISTS makes a call on an existing table do nothing, so fields later added to the
        // bean do not become columns there.
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues toValues(Object bean, ContentValues extra) {
        ContentValues values = new ContentValues();
        for (Field f : columns(bean.getClass())) {
            try {
                // A field that cannot be read is logged and left out, and the rest of the row is
                // still written.
                BINDER.writeField(values, bean, f);
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "write " + f.getName() + ": " + e.getMessage());
            }
        }
        if (extra != null) {
            // Applied after the bean's columns, so a key present in both takes extra's value.
            values.putAll(extra);
        }
        return values;
    }

    private static <T> T fromCursor(Cursor c, Class<T> type) throws ReflectiveOperationException {
        // The bean class needs a no-argument constructor. If it has none, the exception reaches
        // queryWithOrder, which logs it and returns the rows read up to that point.
        T bean = type.getDeclaredConstructor().newInstance();
        for (Field f : columns(type)) {
            BINDER.readField(c, bean, f);
        }
        return bean;
    }

    public static <T> List<T> queryWithOrder(SQLiteDatabase db, String table, Class<T> type, String where,
                                             String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        // A null table, which tableOf gives for a class without the annotation, yields an empty
        // list rather than an error.
        if (db == null || table == null) {
            return list;
        }
        Cursor c = null;
        try {
            // A null column list selects every column, so each annotated field finds its column by
            // name.
            c = db.query(table, null, where, args, null, null, orderBy);
            while (c.moveToNext()) {
                list.add(fromCursor(c, type));
            }
        } catch (Exception e) {
            // Any failure ends the reading, and the rows converted before it are still returned.
            Logger.e(TAG, "query " + table + ": " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public static <T> List<T> queryFromTable(SQLiteDatabase db, String table, Class<T> type, String where, String[] args) {
        return queryWithOrder(db, table, type, where, args, null);
    }

    /** Rows of the bean class's own table. */
    public static <T> List<T> queryByType(SQLiteDatabase db, Class<T> type, String where, String[] args) {
        return queryWithOrder(db, tableOf(type), type, where, args, null);
    }

    /** Updates the rows of table that match with the bean's columns and extra; the count of rows. */
    public static long updateInTable(String table, SQLiteDatabase db, Object bean, ContentValues extra, String where,
                                     String[] args) {
        if (db == null || table == null || bean == null) {
            // Zero here cannot be told apart from an update that matched no row.
            return 0;
        }
        try {
            return db.update(table, toValues(bean, extra), where, args);
        } catch (Exception e) {
            Logger.e(TAG, "update " + table + ": " + e.getMessage());
            return 0;
        }
    }

    public static long updateWithValues(SQLiteDatabase db, Object bean, ContentValues extra, String where, String[] args) {
        // The table comes from the bean's class. An unannotated class gives a null table, and so
        // 0.
        return bean == null ? 0 : updateInTable(tableOf(bean.getClass()), db, bean, extra, where, args);
    }

    /** Inserts the bean with extra into table; the new row id, or -1. */
    public static long insertIntoTable(String table, SQLiteDatabase db, Object bean, ContentValues extra) {
        if (db == null || table == null || bean == null) {
            return -1;
        }
        try {
            return db.insert(table, null, toValues(bean, extra));
        } catch (Exception e) {
            Logger.e(TAG, "insert " + table + ": " + e.getMessage());
            return -1;
        }
    }

    public static long insertIntoTable(String table, SQLiteDatabase db, Object bean) {
        return insertIntoTable(table, db, bean, null);
    }

    public static long insertWithValues(SQLiteDatabase db, Object bean, ContentValues extra) {
        // As with updateWithValues, an unannotated bean class gives a null table, and so -1.
        return bean == null ? -1 : insertIntoTable(tableOf(bean.getClass()), db, bean, extra);
    }

    /**
     * Stores the bean in its class's table, replacing the row of the same book (book_id) when the
     * bean has that column, as the audiobook tables are keyed.
     */
    public static long saveBean(SQLiteDatabase db, Object bean) {
        if (db == null || bean == null) {
            return -1;
        }
        for (Field f : columns(bean.getClass())) {
            if (KEY_COLUMN.equals(columnOf(f))) {
                try {
                    // The key value is passed as text. For a bookId of 42 the update runs with
                    // "book_id = ?" and "42". A positive result is the count of rows changed,
                    // while the insert below returns the new row id or -1.
                    long updated = updateWithValues(db, bean, null, KEY_COLUMN + " = ?", new String[]{String.valueOf(f.get(bean))});
                    if (updated > 0) {
                        return updated;
                    }
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "save: " + e.getMessage());
                }
                // Only the first field with the book_id column is tried. If it matched nothing or
                // could not be read, the bean is inserted.
                break;
            }
        }
        return insertWithValues(db, bean, null);
    }

    /** Deletes the matching rows of table (all rows for a null where); the count of rows. */
    public static long delete(SQLiteDatabase db, String table, String where, String[] args) {
        if (db == null || table == null) {
            return 0;
        }
        try {
            return db.delete(table, where, args);
        } catch (Exception e) {
            Logger.e(TAG, "delete " + table + ": " + e.getMessage());
            return 0;
        }
    }
}
