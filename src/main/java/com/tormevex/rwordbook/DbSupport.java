/*
 * Builds DbContext objects over either a database file path, by default on external storage, or
 * the app's helper-managed database. Each call opens a fresh connection, which its DbContext may
 * close after an operation.
 */
package com.tormevex.rwordbook;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

import app.localdb.WordBookOpenHelper;

public class DbSupport {

    public static final String DB_PATH = "/security/db/data.db";
    public static final String SYSTEM_DATABASE_NAME = "wordbook.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;

    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
    private WordBookOpenHelper dbConnection;

    /**
     * ETApplication.getInstance() must already return the application when this runs, since the
     * helper is bound to it.
     */
    public DbSupport() {
        dbConnection = new WordBookOpenHelper(ETApplication.getInstance());
    }

    public SQLiteDatabase getDB(String dbPath) {
        // Flag 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so opening fails when the file
        // does not exist.
        return SQLiteDatabase.openDatabase(dbPath, null, 0);
    }

    public DbContext getDbContext(String dbPath) {
        return new DbContext(getDB(dbPath));
    }

    public String getDbPath() {
        return dbPath;
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    /**
     * Uses the wordbook.db helper instead of a file path, bound to the application instance.
     */
    public DbContext getSystemDbContext() {
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
