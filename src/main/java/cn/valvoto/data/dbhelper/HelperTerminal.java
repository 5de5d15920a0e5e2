/*
 * Maintains the per-mall SQLite file for the terminal table, which gives each terminal an fmt_id,
 * mall, floor, orientation, name, description, integer status, last update and location id.
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade when Setting.VERSION_CODE exceeds the
 * stored version. The upgrade drops the table and recreates it empty.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperTerminal extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "terminal";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_terminal.db";

	public static final String TERMINAL_ID = "_id";
	public static final String FMT_ID = "fmt_id";
	public static final String MALL_ID = "mall_id";
	public static final String FLOOR_ID = "floor_id";

	public static final String ORIENTATION = "orientation";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";

	public static final String STATUS = "status";
	public static final String LAST_UPDATE = "last_update";
	public static final String LOCATION_ID = "location_id";

	public static final String UPDATED = "updated";

	/**
	 * status is INTEGER here, while several other helpers store status as TEXT. Under INTEGER
	 * affinity a text value such as "1" is stored as the integer 1, while non-numeric text stays
	 * text.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (" + TERMINAL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FMT_ID + " INTEGER,"
			+ MALL_ID + " INTEGER," + FLOOR_ID + " INTEGER," + ORIENTATION
			+ " TEXT," + NAME + " TEXT," + DESCRIPTION + " TEXT," +

			STATUS + " INTEGER," + LAST_UPDATE + " TEXT," + LOCATION_ID
			+ " INTEGER," + UPDATED + " INTEGER" + ");";

	public HelperTerminal(Context context) {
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
