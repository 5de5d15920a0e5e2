/*
 * Provides the per-mall SQLite file for the segment table, whose rows describe a coded line on a
 * floor by its start and end x and y. SQLiteOpenHelper creates the table on first open. When
 * Setting.VERSION_CODE rises, onUpgrade drops and recreates it, losing all rows.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperSegment extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "segment";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_segment.db";

	public static final String SEGMENT_ID = "_id";
	public static final String MALL_ID = "mall_id";
	public static final String BUILDING_ID = "building_id";
	public static final String FLOOR_ID = "floor_id";
	public static final String SEGMENT_CODE = "segment_code";
	public static final String X_START = "x_start";
	public static final String Y_START = "y_start";
	public static final String X_END = "x_end";
	public static final String Y_END = "y_end";
	public static final String UPDATED = "updated";

	/**
	 * The coordinates are TEXT columns, so ORDER BY or comparisons on them work on strings: "10"
	 * sorts before "9" unless the query casts them to numbers.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (" + SEGMENT_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MALL_ID + " INTEGER,"
			+ BUILDING_ID + " INTEGER," + FLOOR_ID + " INTEGER,"
			+ SEGMENT_CODE + " TEXT," + X_START + " TEXT," + Y_START + " TEXT,"
			+ X_END + " TEXT," + Y_END + " TEXT," + UPDATED + " INTEGER" + ");";

	public HelperSegment(Context context) {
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
