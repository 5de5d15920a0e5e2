/*
 * Owns the per-mall advertisement database file and its single table: onCreate builds the table
 * and six indexes, and onUpgrade drops and rebuilds them, so any version rise clears stored
 * adverts.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperAdvertisement extends SQLiteOpenHelper {

	/**
	 * Tied to the app version code, so each release with a higher code runs onUpgrade; a lower
	 * code makes SQLiteOpenHelper's default onDowngrade throw.
	 */
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
    
	public static final String TABLE_NAME = "advertisement";
	public static final String ADVERTISEMENT_ID = "_id";
	public static final String PAGE_ID = "page_id";
	public static final String PAGE_NAME ="page_name";
	public static final String UPDATED = "updated";
	/**
	 * This table lives in its own file named after the mall code, so index names reused in other
	 * helpers' files do not collide with these.
	 */
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_advertisement.db";
	/**
	 * The key CONTENT_TFILE maps to the column named content.
	 */
	public static final String CONTENT_TFILE = "content";
	public static final String CONTENT_TYPE = "content_type";
	public static final String TERMINAL_ID = "terminal_id";
	public static final String DURATION = "duration";
	public static final String PRIORITY = "priority";
	public static final String STATUS = "status";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
    public static final String ADV_GROUP_ID =  "adv_group_id";
	public static final String DATE_CREATED = "date_created";
	public static final String SLOT_CODE = "slot_code";
	public static final String SLOT_ID = "slot_id";

	private String query = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+" adv_group_id INTEGER,page_id INTEGER,page_name TEXT,slot_id INTEGER,slot_code TEXT," +
			"content TEXT,content_type TEXT,terminal_id INTEGER,duration INTEGER,priority INTEGER," +
			"status INTEGER,start_date TEXT,end_date TEXT,updated INTEGER,date_created TEXT);";
	
	/**
	 * Each entry becomes an index named after its column; for example, slot_code gives CREATE
	 * INDEX slot_code_idx ON advertisement(slot_code).
	 */
	private String[] indexes = {"slot_code", "priority", "terminal_id","status","start_date","end_date"};

	public HelperAdvertisement(Context context) {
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
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
}
