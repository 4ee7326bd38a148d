/*
 * Creates and opens wordbook.db at version 1. onCreate runs only when the file is first made and
 * creates favorite_word. onUpgrade does nothing.
 */
package app.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WordBookOpenHelper extends SQLiteOpenHelper {

	public WordBookOpenHelper(Context context) {
		super(context, "wordbook.db", null, DbManager.SYSTEM_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlString = "create table favorite_word(id bigint auto_increment,newsId int,saveTime bigint,word varchar(200),content text,primary key(id));";
		db.execSQL(sqlString);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
