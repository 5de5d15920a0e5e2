/*
 * Holds the shopcategory table in its own per-mall SQLite file; each category row has a parent id,
 * mall id, name and ordering value. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * once Setting.VERSION_CODE exceeds the stored version. The upgrade drops the table, discarding
 * every category, and recreates it.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperShopCategory extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "shopcategory";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_shopcategory.db";

	/**
	 * Named _id, the column name Android's CursorAdapter requires, so a plain query on this table
	 * can back a list adapter.
	 */
	public static final String CATEGORY_ID = "_id";
	public static final String PARENT_ID = "parent_id";
	public static final String MALL_ID = "mall_id";
	public static final String NAME = "name";
	public static final String ORDERING = "ordering";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String UPDATED = "updated";

	private String query = "CREATE TABLE " + TABLE_NAME + " (" + CATEGORY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PARENT_ID + " INTEGER,"
			+ MALL_ID + " INTEGER," + NAME + " TEXT," + ORDERING + " INTEGER,"

			+ UPDATE_DATE + " TEXT," + UPDATE_BY + " TEXT," + UPDATED
			+ " INTEGER" + ");";

	public HelperShopCategory(Context context) {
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
