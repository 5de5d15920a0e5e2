/*
 * Stores Slot records in the slot table opened through HelperSlot: save upserts by slot_id,
 * getById and getAll map rows to Slot objects, and markOutDated clears the updated flag. cursorTo
 * reads by index, so it must follow COLUMNS order.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Slot;
import cn.valvoto.data.dbhelper.HelperSlot;

import java.util.ArrayList;
import java.util.List;

public class DataSourceSlot {

	private SQLiteDatabase database;
	private HelperSlot dbHelper;

	private String[] COLUMNS = { 
			"slot_id",
			"slot_code",
			"slot_type",
			"slot_heigth",
			"slot_width" };

	private static final String TABLE_NAME = "slot";

	public DataSourceSlot(Context context) {
		dbHelper = new HelperSlot(context);
		open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Updates when slot_id exists, otherwise inserts and reloads by the row ID that insert
	 * returns. save returns null if that lookup finds no row.
	 */
	public Slot save(Slot slot) {
		ContentValues values = new ContentValues();
		
		values.put("slot_id", slot.slot_id);
		values.put("slot_code", slot.slot_code);
		values.put("slot_type", slot.slot_type);
		values.put("slot_heigth", slot.slot_heigth);
		values.put("slot_width", slot.slot_width);
		
		if (exist(slot.slot_id)) {
			database.update(TABLE_NAME, values, "slot_id = ?",
					new String[] { slot.slot_id.toString() });
		} else {
			long insertId = database.insert(TABLE_NAME, null, values);
			slot = getById(insertId);
		}
		return slot;
	}
	
	/**
	 * Returns null when no row has the id.
	 */
	public Slot getById(Long slot_id) {
		// Matches on slot_id rather than _id.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_id = ?",
									   new String[] { slot_id.toString() }, 
									   null, 
									   null, 
									   null);
		Slot r = null;
		if (cursor.moveToFirst()) {
			r = cursorTo(cursor);
		}
		cursor.close();
		return r;
	}

	/**
	 * Takes an int, unlike the Long-keyed exist in the other data sources.
	 */
	public boolean exist(int id){
	Cursor cursor = database.query(true, TABLE_NAME, 
	new String[] {"slot_id"},
	"slot_id=?",
	new String[] {String.valueOf(id)},
	null, null, null, null);
	boolean result = false;
	if(cursor.getCount() > 0) {
	result = true;
	}
	cursor.close();
	return result;
	}

	public void delete(Slot slot) {
		database.delete(TABLE_NAME, "slot_id = ?", new String[] { slot.slot_id.toString() });
	}

	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	public List<Slot> getAll() {
		List<Slot> array = new ArrayList<Slot>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS,	null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Slot f = cursorTo(cursor);
			array.add(f);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}

	/**
	 * Reads slot_id as an int, and reads height and width as strings, in COLUMNS order.
	 */
	private Slot cursorTo(Cursor cursor) {
		Slot slot = new Slot();
		int i = 0;
		slot.slot_id = cursor.getInt(i++);
		slot.slot_code = cursor.getString(i++);
		slot.slot_type = cursor.getString(i++);
		slot.slot_heigth = cursor.getString(i++);
		slot.slot_width = cursor.getString(i++);
		return slot;
	}
	
	/**
	 * Sets updated to 0 on rows whose _id is positive.
	 */
	public void markOutDated() {
		ContentValues cv = new ContentValues();
		cv.put("updated", "0");
		database.update(TABLE_NAME, cv, "_id > ?", new String[]{"0"});
	}
}
