/*
 * Wraps one lazily created DbOpenHelper, built on the application instance, for raw SQL access.
 * query returns an open cursor from the readable database, or null if opening or querying throws.
 * Both exec methods run a statement on the writable database, then close it, and log and swallow
 * any exception.
 */
package cn.drabevo.tftpay.plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.db.DbOpenHelper;

public class DbManager {

	private DbOpenHelper helper;

	private static DbManager instance;

	private DbManager() {
		this.helper = new DbOpenHelper(TFT_Application.getInstance());
	}

	public static DbManager getInstance() {
		if (instance == null)
			instance = new DbManager();
		return instance;
	}

	public  Cursor query(String sql, String[] selectionArgs){
		Cursor cursor = null;
		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			// The caller owns the returned cursor and must close it.
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}

	public  void execSql(String sql){
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
        {
        	if (database != null)
        		database.close();
        }
	}

	public void execStatement(String sql){
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
				database.close();
		}
	}
}
