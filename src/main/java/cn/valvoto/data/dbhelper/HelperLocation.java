/*
 * Keeps the location table in its own per-mall SQLite file. Each row ties an item and a location
 * type to a mall, building and floor, with integer x and y coordinates and a lot number as text.
 * SQLiteOpenHelper runs onCreate when the file is first opened and onUpgrade when
 * Setting.VERSION_CODE rises above the stored version, which drops the table and recreates it
 * empty.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperLocation extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "location";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_location.db";

	public static final String LOCATION_ID = "_id";
	public static final String LOCATION_CODE = "location_code";
	public static final String ITEM_ID = "item_id";
	public static final String LOCATION_TYPE_ID = "location_type_id";
	public static final String MALL_ID = "mall_id";
	public static final String BUILDING_ID = "building_id";
	public static final String FLOOR_ID = "floor_id";
	public static final String POSITION_X = "position_x";
	public static final String POSITION_Y = "position_y";
	public static final String LOT_NO = "lot_no";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String UPDATED = "updated";

	private String query = "CREATE TABLE " + TABLE_NAME + " (" + LOCATION_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + LOCATION_CODE
			+ " INTEGER," + ITEM_ID + " INTEGER," + LOCATION_TYPE_ID
			+ " INTEGER," + MALL_ID + " INTEGER," + BUILDING_ID + " INTEGER,"
			+ FLOOR_ID + " INTEGER," + POSITION_X + " INTEGER," + POSITION_Y
			+ " INTEGER," + LOT_NO + " TEXT," +

			UPDATE_DATE + " TEXT," + UPDATE_BY + " TEXT," + UPDATED
			+ " INTEGER" + ");";

	public HelperLocation(Context context) {
		// SQLiteOpenHelper rejects a version below 1 with IllegalArgumentException, so
		// Setting.VERSION_CODE must be at least 1. The file itself is opened lazily, on the first
		// getReadableDatabase or getWritableDatabase call.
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
