/*
 * Opens databases for DbContext2: either a read-write file at a settable path, by default under
 * external storage, or the app's wordbook.db through WordBookOpenHelper. Each getter opens the
 * database again and returns a fresh wrapper, since the wrapper's query methods close it after one
 * use.
 */
package app.localdb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbManager {
	
	public static final String SYSTEM_DATABASE_NAME = "wordbook.db";
	public static final int SYSTEM_DATABASE_VERSION = 1;
	public static final String DB_PATH = "/security/db/data.db";
	private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
	private WordBookOpenHelper dbConnection;
	
	public DbManager() {
		dbConnection = new WordBookOpenHelper(ETApplication.getInstance());
	}
	
	/**
	 * No create flag is passed, so the file at databasePath must already exist.
	 */
	public SQLiteDatabase getDB(String databasePath) {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath,
				null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	public DbContext2 getDbContext(String databasePath) {
		return new DbContext2(getDB(databasePath));
	}

	public String getDbPath() {
		return dbPath;
	}

	public SQLiteDatabase getDefaultDB() {
		return getDB(dbPath);
	}

	public DbContext2 getDefaultDbContext() {
		return new DbContext2(getDefaultDB());
	}
	
	public DbContext2 getSystemDbContext() {
		return new DbContext2(dbConnection.getWritableDatabase());
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
	
	
	
}
