/*
 * Gives the app one shared handle on a local SQLite database, pois.db, with a single poiInfo
 * table. getMe builds the instance on its first call and attaches a DBhelper made from that call's
 * Context. Later calls return the same object and ignore their Context.
 */
package com.cylavan.banma.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PoiDao {
	private DBhelper helper;

	private static PoiDao instance;

	private PoiDao() {
	}

	public static PoiDao getMe(Context context) {
		if(instance == null) {
			instance = new PoiDao();
			// DBhelper is an inner class, so it needs an existing PoiDao and can only be built
			// after the instance.
			instance.helper = instance.new DBhelper(context);
		}
		return instance;
	}

	// 建数据库表
	class DBhelper extends SQLiteOpenHelper {
		public static final String DBNAME = "pois.db";
		public static final String TABLENAME_POI = "poiInfo";
		public static final int DB_Version = 1;
		public static final String TABLE_CREATER_SQL = "create table if not EXISTS "
				+ " "
				+ TABLENAME_POI
				+ "("
				+ "_id INTEGER primary key autoincrement,"
				+ "id TEXT,"
				+ "name TEXT,"
				+ "longitude TEXT,"
				+ "latitude TEXT,"
				+ "type INTEGER,"
				+ "date long" + ")";

		public DBhelper(Context context) {
			super(context, DBNAME, null, DB_Version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; "if not EXISTS" keeps a repeated
			// run from failing.
			db.execSQL(TABLE_CREATER_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
