/*
 * Stores advertisements in a local SQLite table and reads them back as Advertisement objects. The
 * constructor opens one writable database, and every method uses it until close. save inserts or
 * updates a row by id. Each query turns its rows into objects through cursorTo. getActiveAds keeps
 * only ads showing today on one slot and terminal whose content file exists on disk. Because save
 * sets an updated flag to 1, calling markOutDated, then save for each record to keep, then
 * removeOutDated drops every row that was not saved in between.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.dbhelper.HelperAdvertisement;
import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataSourceAdvertisement {

	private static final String LOG_TAG = "DataSourceAdvertisement";
	
	/**
	 * Set by open and used by every query; after close, call open again before any further use.
	 */
	private SQLiteDatabase database;
	private HelperAdvertisement dbHelper;
	/**
	 * The order here is the order cursorTo reads by position, so a column added or moved here must
	 * be read at the same place there.
	 */
	private String[] COLUMNS = { "_id", "adv_group_id", "page_id", "page_name", "slot_id", "slot_code", "content", "content_type", "terminal_id", "duration", "priority", "status", "start_date", "end_date", "date_created" };
	private static final String TABLE_NAME = "advertisement";

	public DataSourceAdvertisement(Context context) {
		dbHelper = new HelperAdvertisement(context);
		this.open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Advertisement save(Advertisement advertisement) {

		ContentValues values = new ContentValues();
		values.put("_id", advertisement.advertisement_id);
		values.put("adv_group_id", advertisement.adv_group_id );
		values.put("page_id", advertisement.page_id);
		values.put("page_name", advertisement.page_name);
		values.put("slot_id", advertisement.slot_id);
		values.put("slot_code", advertisement.slot_code);
		values.put("content", advertisement.content_file);
		values.put("content_type", Advertisement.typeValue(advertisement.content_type));
		values.put("terminal_id", advertisement.terminal_id);
		values.put("duration", advertisement.duration);
		values.put("priority", advertisement.priority);
		
		
		// The boolean is stored as 1 or 0; getActiveAds filters on status = 1 and cursorTo turns
		// it back into a boolean.
		values.put("status", advertisement.status == true ? 1 : 0);
		values.put("start_date", advertisement.start_date);
		values.put("end_date", advertisement.end_date);
		// Marks the row as current, so removeOutDated keeps it after a markOutDated sweep.
		values.put("updated", 1);
		values.put("date_created", advertisement.date_created);

		// If the id exists, the row is updated and the caller's object is returned unchanged.
		// Otherwise the row is inserted and read back by the returned row id; if insert fails it
		// returns -1, getById finds nothing and null is returned.
		if (exist(advertisement.advertisement_id)) {
			database.update(TABLE_NAME, values, "_id=?", 
					new String[] { advertisement.advertisement_id.toString() });
		} else {
			long insertId = database.insert(TABLE_NAME, null, values);
			advertisement = getById(insertId);
		}

		return advertisement;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Advertisement getById(Long id) {

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", 
				new String[]{ id.toString() }, null, null, null);

        Advertisement p = null;
        if (cursor.moveToFirst()) {
            p = cursorTo(cursor);
        }

        cursor.close();

        return p;
	}

	/**
	 * True when at least one row has this id; the distinct query reads only the id column.
	 */
	public boolean exist(final Integer advertisement_id) {
		
		Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" }, 
				"_id=?", new String[] { advertisement_id.toString() }, null, null, null, null);
		
		boolean result = false;

		if (cursor.getCount() > 0) {
			result = true;
		}

		cursor.close();
		return result;
	}

	public void delete(final Advertisement advertisement) {
		database.delete(TABLE_NAME, "_id = ?", 
				new String[]{ advertisement.advertisement_id.toString() });
	}

	/**
	 * Deletes every row in the table.
	 */
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns ads whose date range overlaps today, keyed 0, 1, 2 and so on in descending priority,
	 * with no gaps left for ads whose file is missing.
	 */
	public SparseArray<Advertisement> getActiveAds(final String slot_code, final Long terminal_id) {

		final SparseArray<Advertisement> array = new SparseArray<Advertisement>();
		Long start_date = DateUtil.getTodayStartMilis();
		// The window spans one day from today's start: with a start of S the end is S plus
		// 86,400,000 ms, so an ad running from S minus 1000 to S plus 5000 overlaps it and
		// matches.
		Long end_date = start_date + DateUtil.hourToMilis(24);
		Log.d("Ads", "Start: " + start_date + " End: " + end_date);
		Log.d("Ads", "Start: " + DateUtil.time(start_date) + " End: " + DateUtil.time(end_date));
		
		// Rows with terminal_id 0 match every terminal; rows with status 0 or empty content are
		// excluded.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code = ?  AND ( terminal_id = 0 OR terminal_id = ? )  AND ( end_date >= ? AND start_date <= ? )  AND status = 1 AND content != '' ",
				new String[] { slot_code, terminal_id.toString(),  start_date.toString(), end_date.toString() }, null, null, "priority DESC");

		Log.i(LOG_TAG, "Total ads="+cursor.getCount() +" terminal:"+terminal_id);
		cursor.moveToFirst();
		
		int count = 0;
		while (!cursor.isAfterLast()) {
			Advertisement ads = cursorTo(cursor);
			// only keep ads whose file is present locally
			if(new File(Setting.SAVE_PATH+"advertisement/",ads.content_file).isFile())
			{
				// count grows only for kept ads, so if the second of three rows lacks its file,
				// the other two get keys 0 and 1.
				array.put(count, ads);
				count++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Needs an exact terminal match, unlike getActiveAds, so rows with terminal_id 0 are not
	 * returned for another terminal id.
	 */
	public List<Advertisement> getAllByStatus(int status, final Long terminal_id) {

		List<Advertisement> array = new ArrayList<Advertisement>();
	
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "status = ? and terminal_id = ? ", 
				new String[] { String.valueOf(status) , terminal_id.toString() }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Advertisement ad = cursorTo(cursor);
			array.add(ad);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}

	public List<Advertisement> getAll() {
		List<Advertisement> array = new ArrayList<Advertisement>();

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Advertisement ad = cursorTo(cursor);
			array.add(ad);
			cursor.moveToNext();
		}

		cursor.close();

		return array;
	}

	/**
	 * Reads columns by position in COLUMNS order, so the cursor must come from a query that used
	 * COLUMNS as its projection.
	 */
	private Advertisement cursorTo(Cursor cursor) {
		int i = 0;
		Advertisement advertisement = new Advertisement();
		advertisement.advertisement_id = cursor.getInt(i++);
		advertisement.adv_group_id = cursor.getInt(i++);
		advertisement.page_id = cursor.getInt(i++);
		advertisement.page_name = cursor.getString(i++);
		advertisement.slot_id = cursor.getInt(i++);
		advertisement.slot_code = cursor.getString(i++);
		advertisement.content_file = cursor.getString(i++);
		// Enum.valueOf throws IllegalArgumentException if the stored text is not the name of a
		// ContentType constant.
		advertisement.content_type = Advertisement.ContentType.valueOf(cursor.getString(i++));
		advertisement.terminal_id = cursor.getInt(i++);
		advertisement.duration = cursor.getInt(i++);
		advertisement.priority = cursor.getInt(i++);
		
		
		// status is stored as 1/0
		advertisement.status = Boolean.valueOf(cursor.getInt(i++) == 1);
		advertisement.start_date = cursor.getLong(i++);
		advertisement.end_date = cursor.getLong(i++);
		advertisement.date_created = cursor.getLong(i++);
		return advertisement;
	}
	
	/**
	 * Sets updated to 0 on every row with a positive id, so each row must be saved again before
	 * removeOutDated or it is deleted.
	 */
	public void markOutDated() {
		ContentValues cv = new ContentValues();
        cv.put("updated", "0");
      
        database.update(TABLE_NAME, cv, "_id > ?", new String[] { "0" });
	}
	
	public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?",  new String[] { "0" });
	}
	
	/**
	 * A count query always returns one row, so moveToFirst succeeds even on an empty table and the
	 * result is 0.
	 */
	public Integer getAdsCount() {
		Cursor cursor = database.rawQuery("SELECT count(_id) FROM " + TABLE_NAME, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
