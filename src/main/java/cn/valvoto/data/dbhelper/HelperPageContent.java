/*
 * Creates and versions the per-mall SQLite file for the page_content table, which stores text
 * content per page and slot, with terminal, status and created/modified fields. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when Setting.VERSION_CODE exceeds the stored version.
 * The upgrade drops the table and recreates it empty.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperPageContent extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "page_content";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_page_content.db";

	/**
	 * Unlike most helpers here, the key is not named _id, so Android's CursorAdapter, which needs
	 * an _id column, can only use this table if a query aliases the key as _id.
	 */
	public static final String PAGE_CONTENT_ID = "page_content_id";
	public static final String PAGE_ID = "page_id";
	public static final String SLOT_ID = "slot_id";
	public static final String CONTENT = "content";
	public static final String TERMINAL_ID = "terminal_id";
	public static final String STATUS = "status";
	public static final String USER_CREATED = "user_created";
	public static final String DATE_CREATED = "date_created";
	public static final String USER_MODIFIED = "user_modified";
	public static final String DATE_MODIFIED = "date_modified";

	private String query = "CREATE TABLE " + TABLE_NAME + " (" + PAGE_CONTENT_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PAGE_ID + " INTEGER,"
			+ SLOT_ID + " INTEGER," + CONTENT + " TEXT," + TERMINAL_ID + " TEXT,"

			+ STATUS + " TEXT,"
			+ USER_CREATED + " TEXT," + DATE_CREATED + " TEXT,"

			+ USER_MODIFIED + " TEXT," + DATE_MODIFIED + " TEXT" + ");";

	public HelperPageContent(Context context) {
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
