/*
 * Keeps event rows in the local "event" table through a database opened from HelperEvent when the
 * object is built. save checks exist and then updates or inserts, and the row readers turn rows
 * into Event objects through cursorTo. The two day-window readers keep only events whose start to
 * end span overlaps today. markOutDated, save and removeOutDated share the updated column: clear
 * every flag, save the fresh records, then delete the rows that still hold 0.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.Event;
import cn.valvoto.data.dbhelper.HelperEvent;
import cn.valvoto.mall.utils.DateUtil;

import java.util.ArrayList;

public class DataSourceEvent {

	// Database fields
	private SQLiteDatabase database;
	private HelperEvent dbHelper;
	/**
	 * cursorTo reads fields by position, so this order must match its reads; save writes updated,
	 * but updated is not in this list, so it is never loaded.
	 */
	private String[] COLUMNS = { 
			"_id",
			"mall_id",
			"shop_id",
			"name",
			"description",
			"start",
			"end",
			"image_main"
			};

	private static final String TABLE_NAME = "event";
 
	public DataSourceEvent(Context context) {
		dbHelper = new HelperEvent(context);
		open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * event_id must be non-null, since exist calls toString on it; updated is always written as 1,
	 * so removeOutDated keeps this row.
	 */
	public Event save(Event event) {
				
		ContentValues values = new ContentValues();
		values.put("_id",event.event_id);
		values.put("mall_id", event.mall_id);
		values.put("shop_id", event.shop_id);
		values.put("name", event.name);
		values.put("description", event.description);
		values.put("start",event.start);
		values.put("end", event.end);
		values.put("image_main", event.image_main);
		values.put("updated", "1");
		
		// On update the caller's object comes back unchanged; only an insert reloads the row from
		// the table.
		if(exist(event.event_id)){
			database.update(TABLE_NAME, values,  "_id=?",  new String[] { event.event_id.toString() } );
		}
		else{
			// insert returns -1 on failure, and getById then finds no row and returns null.
			long insertId = database.insert(TABLE_NAME, null, values);
			event = getById(insertId);
		}
		return event;
	}
	
	public Event getById(Long id){
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[]{id.toString()},null,null,null);
		// Returns null when no row has the id.
		Event event = null;
		if(cursor.moveToFirst()){
			event = cursorTo(cursor);
		}
		cursor.close();
		return event;
	}
	
	/**
	 * Projects only _id and returns true when at least one row matches.
	 */
	public boolean exist(Long id){
		Cursor cursor = database.query(true, TABLE_NAME, new String[]{	"_id"},
				"_id=?", new String[]{id.toString()}, null, null, null, null);
		boolean result = false;
		if(cursor.getCount() > 0) result = true;
		cursor.close();
		return result;
	}

	public void delete(Event event) {
		database.delete(TABLE_NAME, "_id = ?", new String[] { event.event_id.toString() });
	}
	
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * The window runs from today's start S to S plus hourToMilis(24); an event is kept when it
	 * ends at or after S and starts at or before the window end, so an event that began before S
	 * but ends after it still qualifies.
	 */
	public SparseArray<Event> getAllIndexById(){
		Long start_date = DateUtil.getTodayStartMilis();
		Long end_date = start_date + DateUtil.hourToMilis(24);
		Log.d("Ads","Start: "+start_date + " End: "+end_date);
		Log.d("Ads","Start: "+DateUtil.time(start_date) + " End: "+DateUtil.time(end_date));
		SparseArray<Event> EventSparse = new SparseArray<Event>();
		String where = " ( end >= ? AND start <= ? ) ";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{start_date.toString(),end_date.toString()}, null, null, "start");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Event event = cursorTo(cursor);
			// The key is event_id parsed as an int, so an id beyond int range throws
			// NumberFormatException; SparseArray orders by key, so the start order from the query
			// is not kept.
			EventSparse.put(Integer.valueOf(event.event_id.toString()), event);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return EventSparse;
	}
	
	private Event cursorTo(Cursor cursor) {
		Event event = new Event();
		int i = 0;
		event.event_id = cursor.getLong(i++);
		event.mall_id = cursor.getLong(i++);
		event.shop_id = cursor.getLong(i++);
		event.name = cursor.getString(i++);
		event.description = cursor.getString(i++);
		event.start = cursor.getLong(i++);
		event.end = cursor.getLong(i++);
		event.image_main = cursor.getString(i++);
		return event;
	}
	
	
	
	/**
	 * Sets updated to 0 on every row with _id above 0, so a following removeOutDated deletes each
	 * such row that save did not touch in between.
	 */
	public void markOutDated(){
		ContentValues cv = new ContentValues();
		cv.put("updated", "0"  );
		database.update(TABLE_NAME, cv, "_id > ?", new String[]{"0"});
	}
	
	public void removeOutDated(){
		database.delete(TABLE_NAME, "updated=?", new String[]{"0"});
	}
	
	/**
	 * count(_id) yields one row even for an empty table, so moveToFirst succeeds and 0 is
	 * returned.
	 */
	public Integer getEventCount(){
		String countQuery = "SELECT count(_id) FROM event";
		Cursor cursor = database.rawQuery(countQuery , null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	public ArrayList<Event> getAll(){
		ArrayList<Event> eventArray = new ArrayList<Event>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "start");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Event event = cursorTo(cursor);
			eventArray.add(event);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return eventArray;
	}
	
	/**
	 * Same overlap-with-today query as getAllIndexById, but the list keeps the start order.
	 */
	public ArrayList<Event> getAllIndexByIds(){
		Long start_date = DateUtil.getTodayStartMilis();
		Long end_date = start_date + DateUtil.hourToMilis(24);
		Log.d("Ads","Start: "+start_date + " End: "+end_date);
		Log.d("Ads","Start: "+DateUtil.time(start_date) + " End: "+DateUtil.time(end_date));
		ArrayList<Event> eventArray = new ArrayList<Event>();
		String where = " ( end >= ? AND start <= ? ) ";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{start_date.toString(),end_date.toString()}, null, null, "start");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Event event = cursorTo(cursor);
			eventArray.add(event);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return eventArray;
	}

}
