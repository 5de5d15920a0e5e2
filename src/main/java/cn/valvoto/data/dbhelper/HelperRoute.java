/*
 * Sets up the per-mall SQLite file for the route table, which links a start and an end location on
 * a floor to a segments value. onCreate builds the table; onUpgrade, triggered when
 * Setting.VERSION_CODE rises, drops it and recreates it empty.
 */
package cn.valvoto.data.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

public class HelperRoute extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "route";
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_route.db";
	
	public static final String ROUTE_ID = "_id";
	public static final String LOCATION_START = "location_start";
	public static final String LOCATION_END = "location_end";
	public static final String FLOOR_ID = "floor_id";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String SEGMENTS = "segments";
	public static final String UPDATED = "updated";
	
	/**
	 * STRING is not one of SQLite's type keywords, so the segments column takes NUMERIC affinity:
	 * text that reads as a number, such as "12", is stored as the integer 12.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (" +
			ROUTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ LOCATION_START + " INTEGER," + LOCATION_END + " INTEGER," 
			+ FLOOR_ID + " INTEGER," + UPDATE_DATE + " TEXT," 
			+ UPDATE_BY + " TEXT," + SEGMENTS + " STRING," + UPDATED + " INTEGER" + ");";
	
	public HelperRoute(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
