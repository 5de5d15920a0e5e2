/*
 * Defines the per-mall SQLite file for the slot table, which records slot_id, slot_code,
 * slot_type, slot_heigth and slot_width, the last two as text. onCreate builds the table, and
 * onUpgrade drops and recreates it when Setting.VERSION_CODE rises above the stored version.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperSlot extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "slot";
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_slot.db";

	/**
	 * slot_id is an ordinary INTEGER column, separate from the autoincrement key, so the schema
	 * lets two rows share the same slot_id.
	 */
	public static final String SLOT_ID = "slot_id";
	public static final String SLOT_CODE = "slot_code";
	public static final String SLOT_TYPE = "slot_type";
	public static final String SLOT_HEIGTH = "slot_heigth";
	public static final String SLOT_WIDTH = "slot_width";

	// the primary key column is named after the table
	private String query = "CREATE TABLE " + TABLE_NAME + " (" + TABLE_NAME
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ SLOT_ID + " INTEGER," + SLOT_CODE + " TEXT," + SLOT_TYPE + " TEXT," + SLOT_HEIGTH + " TEXT,"
			+ SLOT_WIDTH + " TEXT" +");";

	public HelperSlot(Context context) {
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
