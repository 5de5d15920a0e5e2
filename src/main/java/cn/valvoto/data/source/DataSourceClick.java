/*
 * Stores click records in a local SQLite table and reads them back as ClickRate objects. The
 * constructor opens one writable database, and every method uses it. save inserts or updates a row
 * by cid. getById, getAll and exist read rows back, and cursorTo turns each row into an object by
 * the positions in COLUMNS.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.dbhelper.HelperClick;

import com.valvoto.fmt_mall_haile.common.ClickRate;

import java.util.ArrayList;
import java.util.List;

public class DataSourceClick {
	
	private HelperClick dbHelper;
	private SQLiteDatabase database;
	/**
	 * These positions are what cursorTo reads, no matter what order save puts the values in.
	 */
	private String[] COLUMNS = { "cid", "click_time", "fmt_code", "mall_code", "shop_id", "shop_name", "slot_code", "slot_name", "slot_id" };

	private static final String TABLE_NAME = "clicks";

	public DataSourceClick(Context context) {
		dbHelper = new HelperClick(context);
		this.open();
	}

	/**
	 * open and close are synchronized on this instance; the query and write methods are not.
	 */
	public synchronized void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public synchronized void close() {
		dbHelper.close();
	}

	public ClickRate save(ClickRate clickrate) {

		ContentValues values = new ContentValues();
		values.put("cid", clickrate.cid);
		values.put("click_time", clickrate.click_time);
		values.put("fmt_code", clickrate.fmt_code);
		values.put("mall_code", clickrate.mall_code);
		values.put("shop_id", clickrate.shop_id);
		values.put("slot_id", clickrate.slot_id);
		values.put("slot_code", clickrate.slot_code);
		values.put("shop_name", clickrate.shop_name);
		values.put("slot_name", clickrate.slot_name);
	
		// If the cid exists, the row is updated and the passed object is returned. Otherwise the
		// row is inserted and read back through getById with the returned row id; if insert fails
		// and returns -1, the result is null.
		if (exist(clickrate.cid)) {
			database.update(TABLE_NAME, values, "cid=?", 
					new String[] { new Long(clickrate.cid).toString() });
		} else {
			long insertId = database.insert(TABLE_NAME, null, values);
			clickrate = getById(insertId);
		}

		return clickrate;
	}

	/**
	 * Returns null when no row matches.
	 */
	public ClickRate getById(Long id) {

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "cid = ?", 
				new String[]{ id.toString() }, null, null, null);

        ClickRate m = null;
        if (cursor.moveToFirst()) {
            m = cursorTo(cursor);
        }

        cursor.close();

        return m;
	}

	public List<ClickRate> getAll() {

		List<ClickRate> array = new ArrayList<ClickRate>();

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ClickRate cr = cursorTo(cursor);
			array.add(cr);
			cursor.moveToNext();
		}

		cursor.close();

		return array;
	}

	public void delete(final ClickRate clickRate) {
		database.delete(TABLE_NAME, "cid = ?", new String[]{ new Long(clickRate.cid).toString() });
	}

	/**
	 * True when any row has this cid.
	 */
	public boolean exist(final Long id) {
		
		Cursor cursor = database.query(true, TABLE_NAME, new String[] { "cid" }, 
				"cid=?", new String[] { id.toString() }, null, null, null, null);
		
		boolean result = false;
		if (cursor.getCount() > 0) {
			result = true;
		}

		cursor.close();
		return result;
	}

	/**
	 * Reads by position in COLUMNS order, so shop_name is read before slot_code here, although
	 * save puts slot_id first.
	 */
	private ClickRate cursorTo(Cursor cursor) {
		int i = 0;
		ClickRate clickRate = new ClickRate();
		clickRate.cid = cursor.getLong(i++);
		clickRate.click_time = cursor.getString(i++);
		clickRate.fmt_code = cursor.getString(i++);
		clickRate.mall_code = cursor.getString(i++);
		clickRate.shop_id = cursor.getLong(i++);
		clickRate.shop_name = cursor.getString(i++);
		clickRate.slot_code = cursor.getString(i++);
		clickRate.slot_name = cursor.getString(i++);
		clickRate.slot_id = cursor.getLong(i++);
		return clickRate;
	}

}
