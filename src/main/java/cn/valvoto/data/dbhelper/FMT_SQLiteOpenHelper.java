/*
 * Abstract SQLiteOpenHelper base whose subclasses supply a table name, a CREATE statement and
 * optional index columns; a schema version change drops the table and rebuilds it.
 */
package cn.valvoto.data.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.valvoto.mall.utils.Setting;

public abstract class FMT_SQLiteOpenHelper extends SQLiteOpenHelper {
	public static int SCHEMA_VERSION = Setting.VERSION_CODE;
	/**
	 * Static, so one value is shared by every subclass; a null name gives SQLiteOpenHelper an
	 * in-memory database.
	 */
	public static String DATABASE_NAME = null;
	public static String TABLE_NAME = "_";
	public String CREATE_QUERY ;
	public String[] INDEXES;
	
	public FMT_SQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		if (CREATE_QUERY==null)
			Log.e("SQLiteOpenHelper", "CREATE TABLE isNULL!");
		// Both checks only log, and construction goes on.
		if (TABLE_NAME=="_")
			Log.e("SQLiteOpenHelper", "Please set table name");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_QUERY);
		if (INDEXES!=null){
			for (String idx: INDEXES)
				db.execSQL("CREATE INDEX " + idx + "_idx ON " + TABLE_NAME + "("
						+ idx + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
