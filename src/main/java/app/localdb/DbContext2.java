/*
 * Wraps one SQLiteDatabase and runs SQL only while it is open. queryRows, queryFirstString and
 * executeThenClose close the database when done, so a wrapper serves one such call, while execute
 * leaves it open. Rows come back as string arrays in column order.
 */
package app.localdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbContext2 {
	private SQLiteDatabase database;
	
	public DbContext2(SQLiteDatabase database) {
		super();
		this.database = database;
	}

	public void execute(String sql) {
		if (database.isOpen()) {
			database.execSQL(sql);
		}
	}
	
	public void executeThenClose(String sql, String[] args) {
		if (database.isOpen()) {
			database.execSQL(sql, args);
			database.close();
		}
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	/**
	 * Every column is read with getString, so numbers arrive as text; a closed database gives an
	 * empty list without running the query.
	 */
	public List<String[]> queryRows(String sql, String[] args) {
		List<String[]> result = new ArrayList<String[]>();
		
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, args);
			
			int columnCount = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String[] itemRow = new String[columnCount];
				for (int i = 0; i < columnCount; i ++) {
					itemRow[i] = cursor.getString(i);
				}
				result.add(itemRow);
			}
			cursor.close();
			database.close();
		} 
		return result;
	}
	
	/**
	 * Returns the first column of the first row, or an empty string when there is no row or the
	 * database is already closed.
	 */
	public String queryFirstString(String sql, String[] args) {
		String result = "";
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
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
