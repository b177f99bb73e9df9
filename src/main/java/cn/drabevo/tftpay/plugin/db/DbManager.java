package cn.drabevo.tftpay.plugin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drabevo.tftpay.plugin.TFT_Application;

public class DbManager {

	private static DbManager instance = null;

	private DbOpenHelper dbHelper = null;

	private DbManager() {
		dbHelper = new DbOpenHelper(TFT_Application.getInstance());
	}

	public static DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * 查询
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public void execute(String sql) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null)
				db.close();
		}
	}

	public void executeUpdate(String sql) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null)
				db.close();
		}
	}

	/**
	 * Executes a statement with bound arguments.
	 */
	public void executeUpdate(String sql, Object[] bindArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db != null)
				db.close();
		}
	}

}
