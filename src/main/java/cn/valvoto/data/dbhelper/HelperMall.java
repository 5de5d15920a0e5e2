/*
 * Stores the mall table in a per-mall SQLite file; its text columns carry branding, splash, menu
 * image, idle time, ticker colour and password settings. Callers may fill the public INDEXES
 * array, and onCreate then builds the table plus one index per listed column. onUpgrade drops the
 * table, which also drops its indexes, before calling onCreate again. Because onCreate only runs
 * when the file is first opened or the version rises, INDEXES must be set before the first
 * database call to take effect.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperMall extends SQLiteOpenHelper {
	/**
	 * Public, unlike most other helpers, but it is still bound to Setting.VERSION_CODE, so any
	 * change to the app version code rebuilds this table.
	 */
	public static final int SCHEMA_VERSION = Setting.VERSION_CODE;

	public static final String TABLE_NAME = "mall";
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_mall.db";

	public static final String MALL_ID = "_id";
	public static final String MALL_CODE = "mall_code";
	public static final String MALL_LOGO = "mall_logo";

	public static final String NAME = "name";
	public static final String DESC = "description";
	public static final String SPLASH_FILE = "splash_file";
	public static final String SPLASH_TYPE = "splash_type";
	public static final String SPLASH_TIMEOUT = "splash_timeout";

	public static final String TERMINAL_ICON_DEFAULT = "terminal_icon_default";
	public static final String TERMINAL_ICON_ACTIVE = "terminal_icon_active";
	public static final String TOP_HEADER = "top_header";
	public static final String MENU_BG = "menu_background";
	public static final String MENU_HOME = "menu_home";

	public static final String MENU_SHOPDIR = "menu_shopdir";
	public static final String MENU_FLOORMAP = "menu_floormap";
	public static final String MENU_PROMO = "menu_promo";
	public static final String MENU_EVENT = "menu_event";
	public static final String MENU_FEEDBACK = "menu_feedback";

	public static final String ICON_CURRENT_LOCATION = "icon_current_location";
	public static final String IDLE_TIME = "idle_time";
	public static final String TICKER_COLOR = "ticker_color";

	public static final String PASSWORD = "password";
	public static final String LAST_UPDATE = "last_update";
	public static final String UPDATED = "updated";

	/**
	 * Null unless a caller assigns it. Each entry must be a column name and appear only once,
	 * since a repeated entry produces the same index name twice and the second CREATE INDEX fails.
	 */
	public String[] INDEXES;

	public String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("
			+ MALL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MALL_CODE
			+ " TEXT," + MALL_LOGO + " TEXT," + NAME + " TEXT," + DESC
			+ " TEXT," + SPLASH_FILE + " TEXT," + SPLASH_TYPE + " TEXT,"
			+ SPLASH_TIMEOUT + " TEXT," + TERMINAL_ICON_DEFAULT + " TEXT,"
			+ TERMINAL_ICON_ACTIVE + " TEXT," + TOP_HEADER + " TEXT,"
			+ MENU_BG + " TEXT," + MENU_HOME + " TEXT," +

			MENU_SHOPDIR + " TEXT," + MENU_FLOORMAP + " TEXT," + MENU_PROMO
			+ " TEXT," + MENU_EVENT + " TEXT," + MENU_FEEDBACK + " TEXT,"

			+ ICON_CURRENT_LOCATION + " TEXT," + IDLE_TIME + " TEXT,"
			+ TICKER_COLOR + " TEXT," +

			PASSWORD + " TEXT," + LAST_UPDATE + " TEXT," + UPDATED
			+ " INTEGER" + ");";

	public HelperMall(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_QUERY);

		// creating indexes
		if (INDEXES != null) {
			for (String field : INDEXES) {
				// Entries go into the SQL unquoted; for example, LAST_UPDATE gives CREATE INDEX
				// last_update_idx ON mall(last_update).
				db.execSQL("CREATE INDEX " + field + "_idx ON " + TABLE_NAME
						+ "(" + field + ")");
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table removes its indexes too, so onCreate can recreate them without name
		// clashes.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	

}
