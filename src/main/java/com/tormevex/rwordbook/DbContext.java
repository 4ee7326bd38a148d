/*
 * Wraps one SQLiteDatabase to run statements and queries, closing it when a shared counter of
 * calls in progress drops back to zero. Each operation checks isOpen, increments the counter,
 * runs, then decrements. Unless another DbContext call is running at the same moment, the handle
 * is closed after that call, and later calls on this instance return empty results or do nothing.
 * Queries copy every row into strings before the cursor is closed.
 */
package com.tormevex.rwordbook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DbContext {

    /**
     * Static, so it counts calls in progress across all instances, not per database.
     */
    public static AtomicInteger count = new AtomicInteger();
    private SQLiteDatabase db;

    public DbContext(SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        if (db.isOpen()) {
            count.addAndGet(1);
            db.execSQL(sql);
            if (count.addAndGet(-1) == 0) {
                db.close();
            }
        }
    }

    public void executeSQL(String sql, String[] selectionArgs) {
        if (db.isOpen()) {
            count.addAndGet(1);
            db.execSQL(sql, selectionArgs);
            if (count.addAndGet(-1) == 0) {
                db.close();
            }
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Every column is read with getString, so each row becomes a String array as wide as the
     * result. A closed database gives an empty list.
     */
    public List<String[]> queryList(String sql, String[] selectionArgs) {
        List<String[]> list = new ArrayList<String[]>();
        if (db.isOpen()) {
            count.addAndGet(1);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            int len = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                int i = 0;
                String[] item = new String[len];
                while (i < len) {
                    item[i] = cursor.getString(i);
                    i++;
                }
                list.add(item);
            }
            cursor.close();
            if (count.addAndGet(-1) == 0) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Only column 0 of the first row is read. The result is "" when there is no row or the
     * database is already closed.
     */
    public String queryUnique(String sql, String[] selectionArgs) {
        String result = "";
        if (db.isOpen()) {
            count.addAndGet(1);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            cursor.close();
            if (count.addAndGet(-1) == 0) {
                db.close();
            }
        }
        return result;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }
}
