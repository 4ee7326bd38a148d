/*
 * Wraps one SQLiteDatabase to run statements and read results as strings. Every method first
 * checks that the database is open and silently does nothing when it is not; all but execSql close
 * the database afterwards, so one helper serves a single closing call.
 */
package com.tormevex.usercredit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqliteDbHelper {
    private SQLiteDatabase database;

    public SqliteDbHelper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSql(String sql) {
        if (database.isOpen()) {
            database.execSQL(sql);
        }
    }

    public void execSqlAndClose(String sql, String[] params) {
        if (database.isOpen()) {
            database.execSQL(sql, params);
            database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Reads each row into a String array by column index, where a SQL NULL comes back as null. A
     * closed database gives an empty list.
     */
    public List<String[]> queryRows(String sql, String[] params) {
        List<String[]> rows = new ArrayList<String[]>();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery(sql, params);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String[] row = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
            cursor.close();
            database.close();
        }
        return rows;
    }

    /**
     * Returns the first column of the first row only, or an empty string when no row matches or
     * the database is closed.
     */
    public String queryFirstString(String sql, String[] params) {
        String result = "";
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                result = cursor.getString(0);
                break;
            }
            cursor.close();
            database.close();
        }
        return result;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }
}
