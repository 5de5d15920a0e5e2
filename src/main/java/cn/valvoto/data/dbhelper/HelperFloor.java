/*
 * Defines the SQLite database file that holds a single floor table. The public constants give
 * callers the table, file and column names, and query turns them into the CREATE statement.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is below
 * Setting.VERSION_CODE. An upgrade discards every floor row and rebuilds an empty table, so the
 * data has to be loaded again afterwards.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperFloor extends SQLiteOpenHelper {

	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "floor";
	/**
	 * A MALL_CODE of X gives the file X_floor.db, so each mall code keeps a separate database.
	 */
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_floor.db";

	public static final String FLOOR_ID = "_id";
	public static final String MALL_ID = "mall_id";
	public static final String BUILDING_ID = "building_id";
	public static final String FLOOR_CODE = "floor_code";
	public static final String DESCRIPTION = "description";
	public static final String LAYOUT_FILE = "layout_file";
	public static final String MAIN_FILE = "main_file";
	public static final String BUTTON = "button";
	public static final String BUTTON_ACTIVE = "button_active";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String UPDATED = "updated";
	public static final String AREA = "area";
	public static final String LEVEL = "level";
	public static final String ORDERING = "ordering";

	private String query = "CREATE TABLE " + TABLE_NAME + " (" + FLOOR_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MALL_ID + " INTEGER,"
			+ BUILDING_ID + " INTEGER," + FLOOR_CODE + " INTEGER,"

			+ DESCRIPTION + " TEXT," + LAYOUT_FILE + " TEXT," + MAIN_FILE
			+ " TEXT," + BUTTON + " TEXT," + BUTTON_ACTIVE + " TEXT,"

			+ UPDATE_DATE + " TEXT," + UPDATE_BY + " TEXT," + UPDATED + " INTEGER,"

			+ AREA + " TEXT," + LEVEL + " TEXT," + ORDERING + " INTEGER);";

	public HelperFloor(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are not migrated; IF EXISTS keeps the drop from failing when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
