/*
 * Keeps the voucher table in a per-mall SQLite file. Each voucher belongs to a mall and a shop and
 * has a code, type, title, description, integer total, start and end dates as text, and a status.
 * onCreate creates the table on first open. onUpgrade, run when Setting.VERSION_CODE exceeds the
 * stored version, drops it and calls onCreate, so every voucher row is lost.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperVoucher extends SQLiteOpenHelper {
	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "voucher";
	public static final String DATABASE_NAME = Setting.MALL_CODE
			+ "_voucher.db";

	public static final String VOUCHER_ID = "_id";
	public static final String MALL_ID = "mall_id";
	public static final String SHOP_ID = "shop_id";
	public static final String VOUCHER_CODE = "voucher_code";
	public static final String VOUCHER_TYPE = "voucher_type";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String TOTAL = "total";
	public static final String DATE_START = "date_start";
	public static final String DATE_END = "date_end";
	public static final String STATUS = "status";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String UPDATED = "updated";

	/**
	 * Dates are TEXT, so range checks on date_start and date_end compare strings and give the
	 * right order only for a sortable format such as yyyy-MM-dd.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (" + VOUCHER_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MALL_ID + " INTEGER,"
			+ SHOP_ID + " INTEGER," + VOUCHER_CODE + " TEXT," + VOUCHER_TYPE
			+ " TEXT," + TITLE + " TEXT," + DESCRIPTION + " TEXT," + TOTAL
			+ " INTEGER," + DATE_START + " TEXT," + DATE_END + " TEXT,"
			+ STATUS + " TEXT," +

			UPDATE_DATE + " TEXT," + UPDATE_BY + " TEXT," + UPDATED
			+ " INTEGER" + ");";

	public HelperVoucher(Context context) {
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
