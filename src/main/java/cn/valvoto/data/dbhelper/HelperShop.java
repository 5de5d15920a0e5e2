/*
 * Manages the per-mall SQLite file for the shop table, which holds each shop's name, lot,
 * description, image and icon files, contact fields, location, areas, ordering and content file.
 * onCreate runs the CREATE statement and then one CREATE INDEX per entry in indexes, in that order
 * because an index needs its table. onUpgrade, reached when Setting.VERSION_CODE exceeds the
 * stored version, drops the table with its indexes and runs onCreate again, so shop data must be
 * reloaded.
 */
package cn.valvoto.data.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valvoto.mall.utils.Setting;

@SuppressLint("DefaultLocale")
public class HelperShop extends SQLiteOpenHelper {

	private static final int SCHEMA_VERSION = Setting.VERSION_CODE;
	public static final String TABLE_NAME = "shop";
	public static final String DATABASE_NAME = Setting.MALL_CODE + "_shop.db";

	public static final String SHOP_ID = "_id";
	public static final String MALL_ID = "mall_id";
	public static final String FLOOR_ID = "floor_id";
	public static final String SHOP_CATEGORY_ID = "shop_category_id";
	public static final String NAME = "name";
	public static final String LOT_NO = "lot_no";
	public static final String DESCRIPTION = "description";
	public static final String IMAGE_MAIN = "image_main";
	public static final String IMAGE_LOGO = "image_logo";
	public static final String ICON_FILE = "icon_file";
	public static final String IMAGE_FILE1 = "image1_file";
	public static final String IMAGE_FILE2 = "image2_file";
	public static final String IMAGE_FILE3 = "image3_file";
	public static final String IMAGE_FILE4 = "image4_file";
	public static final String IMAGE_FILE5 = "image5_file";
	public static final String PHONE = "phone";
	public static final String WEBSITE = "website";
	public static final String EMAIL = "email";
	public static final String LOCATION_ID = "location_id";
	public static final String UPDATE_DATE = "update_date";
	public static final String UPDATE_BY = "update_by";
	public static final String AREAS = "areas";
	public static final String UPDATED = "updated";
	public static final String ORDERING = "ordering";
	public static final String CONTENT_FILE_5D = "content_file_5D";

	/**
	 * Columns are created in this order rather than the order of the constants above (lot_no comes
	 * before name), which matters to any code that reads SELECT * results by position.
	 */
	private String query = "CREATE TABLE " + TABLE_NAME + " (" + SHOP_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MALL_ID + " INTEGER,"
			+ FLOOR_ID + " INTEGER," + SHOP_CATEGORY_ID + " INTEGER," + LOT_NO
			+ " TEXT," + NAME + " TEXT," + IMAGE_MAIN + " TEXT," +

			DESCRIPTION + " TEXT," + IMAGE_LOGO + " TEXT," + ICON_FILE
			+ " TEXT," + IMAGE_FILE1 + " TEXT," + IMAGE_FILE2 + " TEXT,"
			+ IMAGE_FILE3 + " TEXT," + IMAGE_FILE4 + " TEXT," + IMAGE_FILE5
			+ " TEXT," +

			PHONE + " TEXT," + WEBSITE + " TEXT," + EMAIL + " TEXT,"
			+ LOCATION_ID + " INTEGER," + UPDATE_DATE + " TEXT,"
			+ UPDATE_BY + " TEXT," + AREAS + " TEXT," + UPDATED + " INTEGER,"
			+ ORDERING + " INTEGER," + CONTENT_FILE_5D + " TEXT" + ");";

	/**
	 * Index names are built from these column names. They stay unique only because each entry
	 * appears once and the database file holds no other table.
	 */
	private String[] indexes = { MALL_ID, FLOOR_ID, SHOP_CATEGORY_ID, ORDERING };

	public HelperShop(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);

		for (String field : indexes) {
			// For example, FLOOR_ID gives CREATE INDEX floor_id_idx ON shop(floor_id). No IF NOT
			// EXISTS is needed because the preceding DROP TABLE removes the old indexes.
			db.execSQL("CREATE INDEX " + field + "_idx ON " + TABLE_NAME + "("
					+ field + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
