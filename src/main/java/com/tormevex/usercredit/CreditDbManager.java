/*
 * Opens SQLite databases at a given path, at a default path under the app's files folder, or
 * through a DbOpenHelper, and wraps each in a SqliteDbHelper for queries. The default path is
 * fixed at construction and can be replaced with setDbPath before opening.
 */
package com.tormevex.usercredit;

import android.database.sqlite.SQLiteDatabase;

import com.tormevex.base.ETApplication;

public class CreditDbManager {
    /**
     * This path is appended to the app's own files folder.
     */
    public static final String DB_PATH_DEFAULT = "/security/db/data.db";
    public static final String DB_NAME = "tata.db";
    public static final int DB_VERSION = 1;
    private DbOpenHelper dbHelper;
    private String dbPath = "";

    public CreditDbManager() {
        dbPath = ETApplication.getInstance().getFilesDir() + DB_PATH_DEFAULT;
        dbHelper = new DbOpenHelper(ETApplication.getInstance());
    }

    /**
     * Opens read-write without the create flag, so the file must already exist or Android throws.
     */
    public SQLiteDatabase openDatabase(String dbPath) {
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SqliteDbHelper createHelper(String dbPath) {
        SQLiteDatabase sqliteDatabase = openDatabase(dbPath);
        return new SqliteDbHelper(sqliteDatabase);
    }

    public String getDbPath() {
        return dbPath;
    }

    public SQLiteDatabase openDefaultDatabase() {
        return openDatabase(dbPath);
    }

    public SqliteDbHelper createDefaultHelper() {
        return new SqliteDbHelper(openDefaultDatabase());
    }

    public SqliteDbHelper createWritableHelper() {
        return new SqliteDbHelper(this.dbHelper.getWritableDatabase());
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
