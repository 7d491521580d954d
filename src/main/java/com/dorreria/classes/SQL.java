/*
 * Stores received notifications in a local SQLite table and reads them back newest first. open
 * must be called before any other method. It names the database, builds the inner helper, which
 * creates the table the first time, and keeps a writable handle in db that every query uses until
 * close.
 */
package com.dorreria.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorreria.notifications.NotificationModal;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQL {
    private static final int DATABASE_VERSION = 1;
    public static final String NOTI_ID = "__id";
    public static final String NOTI_CONTENT = "__content";
    public static final String NOTI_TITLE = "__title";
    public static final String NOTI_IMG = "__img";
    public static final String NOTI_DATE = "__date";
    public static final String TBL_NOTIFICATION = "tbl_notifications";
    /**
     * The DBHelper constructor reads this field, so it must be set before a helper is built; with
     * a null name, SQLiteOpenHelper uses an in-memory database.
     */
    public String DATABASE_NAME = null;
    public final Context context;
    public DBHelper dbHelper;
    public SQLiteDatabase db;

    public SQL(Context context) {
        this.context = context;
    }

    public SQL open() throws SQLiteException {
        // This line has to run before new DBHelper, which reads the name.
        DATABASE_NAME = "DorreRia_db";
        dbHelper = new DBHelper(context);
        // getWritableDatabase calls onCreate when the database file is first created, so the table
        // exists before any insert.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The timestamp is a locale-formatted string meant for display, not for sorting;
     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
     */
    public long insertNotification(String title, String content, String img) {
        ContentValues cv = new ContentValues();
        DateFormat format = DateFormat.getDateTimeInstance();

        cv.put(NOTI_DATE, format.format(new Date()));
        cv.put(NOTI_CONTENT, content);
        cv.put(NOTI_TITLE, title);
        cv.put(NOTI_IMG, img);

        return db.insert(TBL_NOTIFICATION, null, cv);
    }

    public int getTotalNotifications() {
        int rows = 0;
        try {
            // Counts rows by loading them all into a cursor; on any exception the method returns
            // 0.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_NOTIFICATION, null);
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    //remove notification
    public void deleteNotification(int id) {
        // Because the id is an int, the condition is always a plain number; for example, id 7
        // gives "__id=7".
        delete(TBL_NOTIFICATION, NOTI_ID + "=" + id);
    }


    //get notification data
    public List<NotificationModal> getNotifications() {
        List<NotificationModal> list = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so descending id order puts the newest notification first.
        String query = "SELECT * FROM " + TBL_NOTIFICATION + " ORDER BY " + NOTI_ID + " DESC";
        try {
            Cursor c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each column index is looked up by name, so the column order of SELECT *
                        // does not matter.
                        String content = c.getString(c.getColumnIndex(NOTI_CONTENT));
                        String title = c.getString(c.getColumnIndex(NOTI_TITLE));
                        int id = c.getInt(c.getColumnIndex(NOTI_ID));
                        String date = c.getString(c.getColumnIndex(NOTI_DATE));
                        String img = c.getString(c.getColumnIndex(NOTI_IMG));
                        NotificationModal modal = new NotificationModal(id, title, img, date, content);
                        list.add(modal);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public NotificationModal getLastNotification() {
        NotificationModal notificationModal = null;
        // With LIMIT 1 the loop body runs at most once; an empty table leaves the result null, so
        // callers must check for null.
        String query = "SELECT * FROM " + TBL_NOTIFICATION + " ORDER BY " + NOTI_ID + " DESC LIMIT 1";
        try {
            Cursor c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String content = c.getString(c.getColumnIndex(NOTI_CONTENT));
                        String title = c.getString(c.getColumnIndex(NOTI_TITLE));
                        int id = c.getInt(c.getColumnIndex(NOTI_ID));
                        String date = c.getString(c.getColumnIndex(NOTI_DATE));
                        String img = c.getString(c.getColumnIndex(NOTI_IMG));
                        notificationModal = new NotificationModal(id, title, img, date, content);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationModal;
    }


    //delete table
    public void delete(String tbl) {
        db.execSQL("DELETE FROM " + tbl);
    }

    //delete row
    public void delete(String tbl, String cond) {
        // An empty condition deletes every row; cond is inserted as raw SQL, so it must already be
        // a valid expression.
        db.execSQL("DELETE FROM " + tbl + ((cond.isEmpty()) ? "" : (" WHERE " + cond)));
    }


    /**
     * An inner, non-static class, so its constructor can read the outer DATABASE_NAME.
     */
    public class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("TAG", "onCreate Method Call of SQL");

            try {
                // IF NOT EXISTS makes this harmless when the table already exists; any failure
                // here is only logged.
                String create = "CREATE TABLE IF NOT EXISTS " + TBL_NOTIFICATION +
                        " (" + NOTI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        NOTI_CONTENT + " TEXT," +
                        NOTI_TITLE + " VARCHAR," +
                        NOTI_IMG + " VARCHAR," +
                        NOTI_DATE + " VARCHAR)";
                db.execSQL(create);
            } catch (Exception e) {
                Log.d("TAG", e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
