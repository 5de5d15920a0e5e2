/*
 * Holds the per-mall facility database with one facility table and no secondary indexes; a schema
 * version change drops the table and recreates it empty.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperFacility extends SQLiteOpenHelper {

	/**
	 * Uses the app version code, so installing a release with a higher code clears the facility
	 * rows.
	 */
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
    
	public static final String TABLE_NAME = "facility";
	public static final String FACILITY_ID = "_id";
	public static final String MALL_ID = "mall_id";	
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String ICON_DEFAULT = "icon_default";
	public static final String ICON_SELECTED = "icon_selected";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String UPDATED = "updated";
	/**
	 * One file per mall code; for example, code ABC gives ABC_facility.db.
	 */
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_facility.db";

	/**
	 * FACILITY_ID refers to the _id autoincrement key defined here.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
		+" mall_id INTEGER,name TEXT," +
			"description TEXT,icon_default TEXT,icon_selected TEXT," +
			"update_date TEXT,update_by TEXT," +
			"updated INTEGER);";
	
	public HelperFacility(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first is needed because onCreate's CREATE TABLE fails if the table exists.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
}
