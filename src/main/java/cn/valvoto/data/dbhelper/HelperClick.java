/*
 * Opens the per-mall click log database with one clicks table whose columns all hold text apart
 * from the cid key; a version change drops the table, losing logged clicks.
 */
package cn.valvoto.data.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

public class HelperClick extends SQLiteOpenHelper {

	public static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "clicks";
	public static final String CID = "cid";
	public static final String MALL_CODE = "mall_code";
	public static final String FMT_CODE = "fmt_code";
	public static final String CLICK_TIME = "click_time";
	public static final String SHOP_ID = "shop_id";
	public static final String SHOP_NAME = "shop_name";
	public static final String SLOT_ID = "slot_id";
	public static final String SLOT_CODE = "slot_code";
	public static final String SLOT_NAME = "slot_name";

	public static final String DATABASE_NAME = Setting.MALL_CODE + "_click.db";

	/**
	 * Names the table literally instead of using TABLE_NAME, so both must change together.
	 */
	public String CREATE_QUERY = "CREATE TABLE clicks (cid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " mall_code TEXT,fmt_code TEXT,click_time TEXT,shop_id TEXT,shop_name TEXT,slot_id TEXT,slot_code TEXT,slot_name TEXT);";
	/**
	 * Null by default, so no indexes are built; a caller may assign it before the first database
	 * open, since onCreate runs only then.
	 */
	public String[] INDEXES;

	public HelperClick(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_QUERY);
		if (INDEXES != null) {
			for (String idx : INDEXES)
				db.execSQL("CREATE INDEX " + idx + "_idx ON " + TABLE_NAME + "("
						+ idx + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The literal table name here must match TABLE_NAME as well.
		db.execSQL("DROP TABLE IF EXISTS clicks");
		onCreate(db);
	}
}
