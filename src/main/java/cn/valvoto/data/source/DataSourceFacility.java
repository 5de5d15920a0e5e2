/*
 * Stores facility rows in the local "facility" table through a database opened from HelperFacility
 * at construction. save updates or inserts after an exist check and reloads inserted rows through
 * getById, and the row readers map rows through cursorTo in COLUMNS order. The updated flag ties
 * markOutDated, save and removeOutDated into one refresh cycle.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Facility;
import cn.valvoto.data.dbhelper.HelperFacility;

import java.util.ArrayList;
import java.util.List;

public class DataSourceFacility {

	// Database fields
	private SQLiteDatabase database;
	private HelperFacility dbHelper;
	/**
	 * The order must match cursorTo's positional reads; updated is not in this projection, so it
	 * is written but never loaded.
	 */
	private String[] COLUMNS = { "_id",
			"mall_id",
			"name",
			"description",
			"icon_default",
			"icon_selected",
			"update_date",
			"update_by"};

	private static final String TABLE_NAME = "facility";

	public DataSourceFacility(Context context) {
		dbHelper = new HelperFacility(context);
		open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * facility_id must be non-null, as exist and update call toString on it; updated is always set
	 * to 1, so removeOutDated keeps the row.
	 */
	public Facility save(Facility facility) {
		//create ContentValues, or a row to be added 
				
		ContentValues values = new ContentValues();
		values.put("_id",facility.facility_id);
		values.put("mall_id", facility.mall_id);
		values.put("name", facility.name);
		values.put("description", facility.description);
		values.put("icon_default",facility.icon_default);
		values.put("icon_selected", facility.icon_selected);
		values.put("update_date", facility.update_date);
		values.put("update_by", facility.update_by);
		values.put("updated", "1");
		
		if(exist(facility.facility_id)){
			database.update(TABLE_NAME, values,  "_id=?",  new String[] { facility.facility_id.toString() } );
		}
		else{
			long insertId = database.insert(TABLE_NAME, null, values);
			// Only the insert path reloads from the table; a failed insert returns -1 and the
			// lookup then finds no row and returns null.
			facility = getById(insertId);
		}
		return facility;
	}
	
	public Facility getById(Long id){
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[]{id.toString()},null,null,null);
		// Returns null when no row has the id.
		Facility facility = null;
		if(cursor.moveToFirst()){
			facility = cursorTo(cursor);
		}
		cursor.close();
		return facility;
	}
	
	/**
	 * A distinct query on _id alone; true when at least one row matches.
	 */
	public boolean exist(Long id){
		Cursor cursor = database.query(true, TABLE_NAME, new String[]{	"_id"},
				"_id=?", new String[]{id.toString()}, null, null, null, null);
		boolean result = false;
		if(cursor.getCount() > 0) result = true;
		cursor.close();
		return result;
	}

	public void delete(Facility facility) {
		database.delete(TABLE_NAME, "_id = ?", new String[] { facility.facility_id.toString() });
	}
	
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
	 */
	public List<Facility> getAll() {
		List<Facility> facilities = new ArrayList<Facility>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Facility facility = cursorTo(cursor);
			facilities.add(facility);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return facilities;
	}
	
	/**
	 * Reads indices 0 to 7 in COLUMNS order; the icon and update fields are all read as strings.
	 */
	private Facility cursorTo(Cursor cursor) {
		Facility facility = new Facility();
		int i = 0;
		facility.facility_id = cursor.getLong(i++);
		facility.mall_id = cursor.getLong(i++);
		facility.name = cursor.getString(i++);
		facility.description = cursor.getString(i++);
		facility.icon_default = cursor.getString(i++);
		facility.icon_selected = cursor.getString(i++);
		facility.update_date = cursor.getString(i++);
		facility.update_by= cursor.getString(i++);
		return facility;
	}
	
	/**
	 * Clears updated on rows with _id above 0; rows saved afterwards get 1 again, and
	 * removeOutDated deletes the rest.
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
	 * count always yields one row, so an empty table gives 0 rather than an empty cursor.
	 */
	public Integer getFacilityCount(){
		String countQuery = "SELECT count(_id) FROM facility";
		Cursor cursor = database.rawQuery(countQuery , null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
