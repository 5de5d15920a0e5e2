/*
 * Creates and versions the per-mall content database: one content table keyed by _id with seven
 * indexes, rebuilt empty by onUpgrade whenever the schema version rises.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperContent extends SQLiteOpenHelper {

	/**
	 * Follows the app version code, so a new release with a higher code wipes and recreates this
	 * table.
	 */
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
    
	public static final String TABLE_NAME = "content";
	public static final String CONTENT_ID = "_id";
	public static final String PAGE_NAME ="page_name";
	public static final String PAGE_ID = "page_id";
	public static final String SLOT_ID = "slot_id";
	public static final String SLOT_CODE ="slot_code";
	public static final String CONTENT_TEXT ="content_text";
	public static final String CONTENT_FILE = "content_file";
	public static final String CONTENT_TYPE = "content_type";
	public static final String ACTION_CLICK = "action_click";
	public static final String REF_TYPE = "ref_type";
	public static final String REF_TYPE_ID ="ref_type_id";
	public static final String UPDATED = "updated";
	/**
	 * One database file per mall code; for example, a code ABC gives ABC_content.db.
	 */
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_content.db";
	public static final String TERMINAL_ID = "terminal_id";
	public static final String DURATION = "duration";
	public static final String PRIORITY = "priority";
	public static final String URL = "url";
	public static final String SUB_PAGE_ID = "sub_page_id";
	public static final String STATUS = "status";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";

	/**
	 * duration and priority are TEXT columns here, so numbers stored in them become text and sort
	 * as strings: 10 comes before 9 when ordering by priority.
	 */
	private String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
	        + " page_name TEXT,page_id INTEGER,slot_id INTEGER," +
			"slot_code TEXT,content_file TEXT,content_text TEXT,content_type TEXT,terminal_id INTEGER," +
			"duration TEXT,priority TEXT,url TEXT,sub_page_id INTEGER,ref_type TEXT,ref_type_id INTEGER," +
			"action_click TEXT,status INTEGER,start_date INTEGER,end_date INTEGER,updated INTEGER);";

	/**
	 * Each name yields one index; for example, ref_type gives ref_type_idx on content(ref_type),
	 * and these names only need to be unique inside this file's database.
	 */
	private String[] INDEXES = {"slot_code", "priority", "terminal_id","ref_type","status","start_date","end_date"};

	public HelperContent(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_QUERY);
		if (INDEXES!=null){
			for (String idx: INDEXES)
				db.execSQL("CREATE INDEX " + idx + "_idx ON " +TABLE_NAME+ "("+idx+")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops before recreating, since CREATE TABLE would fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
}
