/*
 * Keeps the per-mall event database: onCreate makes the event table with indexes on start and end,
 * and onUpgrade drops and rebuilds it when the version rises.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperEvent extends SQLiteOpenHelper {

	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
    
	public static final String TABLE_NAME = "event";
	public static final String EVENT_ID = "_id";
	public static final String MALL_ID = "mall_id";	
	public static final String SHOP_ID = "shop_id";
	public static final String NAME ="name";
	public static final String DESCRIPTION = "description";
	public static final String START = "start";      
	public static final String END = "end";
	public static final String IMAGE_MAIN ="image_main"; 
	public static final String UPDATED = "updated";
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_event.db";

	/**
	 * start and end are TEXT columns, so range queries on them compare strings; the stored values
	 * must share one sortable format to order correctly.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
		+" mall_id INTEGER,shop_id INTEGER,name TEXT," +
			"description TEXT,start TEXT,end TEXT," +
			"image_main TEXT,updated INTEGER);";
	/**
	 * Gives start_idx and end_idx, so queries filtering on the event window can use an index.
	 */
	private String[] indexes = {"start", "end"};
	
	public HelperEvent(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);
		for (String idx: indexes)
			db.execSQL("CREATE INDEX " + idx + "_idx ON " +TABLE_NAME+ "("+idx+")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops first, because the CREATE statement has no IF NOT EXISTS and would fail on the old
		// table.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
}
