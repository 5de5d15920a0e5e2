/*
 * Stores floor rows in the local "floor" table through a database opened from HelperFloor at
 * construction. save updates or inserts after an exist check, reads map rows by position through
 * cursorTo, and both list readers sort by the ordering column. Here updated is part of the
 * projection, so loaded floors carry the refresh flag that markOutDated, save and removeOutDated
 * work with.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Floor;
import cn.valvoto.data.dbhelper.HelperFloor;

import java.util.ArrayList;
import java.util.List;

public class DataSourceFloor {

	// Database fields
	private SQLiteDatabase database;
	private HelperFloor dbHelper;
	/**
	 * Fifteen columns read by index in cursorTo; adding or moving one means changing both places
	 * together.
	 */
	private String[] COLUMNS = { "_id",
			"mall_id",
			"building_id",
			"floor_code",
			"description",
			"layout_file",
			"main_file",
			"button",
			"button_active",
			"update_date",
			"update_by",
			"updated",
			"area",
			"level",
			"ordering"
	};

	private static final String TABLE_NAME = "floor";

	public DataSourceFloor(Context context) {
		dbHelper = new HelperFloor(context);
		open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * floor_id must be non-null for the exist check; updated is written as 1 whatever
	 * floor.updated holds, so a loaded floor that is saved again survives removeOutDated.
	 */
	public Floor save(Floor floor) {
		//create ContentValues, or a row to be added 
				
		ContentValues values = new ContentValues();
		values.put("_id",floor.floor_id);
		values.put("mall_id", floor.mall_id);
		values.put("building_id",floor.building_id);
		values.put("floor_code", floor.floor_code);
		values.put("description", floor.description);
		values.put("layout_file", floor.layout_file);
		values.put("main_file",floor.main_file);
		values.put("button",floor.button);
		values.put("button_active", floor.button_active);
		values.put("update_date", floor.update_date);
		values.put("update_by",floor.update_by);
		values.put("updated", "1");
		values.put("area", floor.area);
		values.put("level", floor.level);
		values.put("ordering", floor.ordering);
		
		if(exist(floor.floor_id)){
			database.update(TABLE_NAME, values,  "_id=?",  new String[] { floor.floor_id.toString() } );
		}
		else{
			// A failed insert returns -1, so getById finds no row and null is returned.
			long insertId = database.insert(TABLE_NAME, null, values);
			floor = getById(insertId);
		}
		return floor;
	}
	
	public Floor getById(Long id){
		Floor floor = null;
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[]{id.toString()},null,null,null);
		if(cursor.moveToFirst()){
			floor = cursorTo(cursor);
		}
		cursor.close();
		return floor;
	}
	
	public boolean exist(Long id){
		Cursor cursor = database.query(true, TABLE_NAME, new String[]{	"_id"},
				"_id=?", new String[]{id.toString()}, null, null, null, null);
		boolean result = false;
		if(cursor.getCount() > 0) result = true;
		cursor.close();
		return result;
	}

	public void delete(Floor floor) {
		database.delete(TABLE_NAME, "_id = ?", new String[] { floor.floor_id.toString() });
	}
	
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Sorted by ordering ascending; floors with equal ordering come back in no fixed order.
	 */
	public List<Floor> getAll() {
		List<Floor> floors = new ArrayList<Floor>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "ordering ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Floor floor = cursorTo(cursor);
			floors.add(floor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return floors;
	}
	
	private Floor cursorTo(Cursor cursor) {
		Floor floor = new Floor();
		int i = 0;
		floor.floor_id = cursor.getLong(i++);
		floor.mall_id = cursor.getLong(i++);
		floor.building_id = cursor.getLong(i++);
		floor.floor_code = cursor.getString(i++);
		floor.description = cursor.getString(i++);
		floor.layout_file = cursor.getString(i++);
		floor.main_file = cursor.getString(i++);
		floor.button = cursor.getString(i++);
		floor.button_active = cursor.getString(i++);
		floor.update_date = cursor.getString(i++);
		floor.update_by= cursor.getString(i++);
		// Index 11 is updated, stored as "1" or "0" by save and markOutDated and read back here as
		// a long.
		floor.updated = cursor.getLong(i++);
		floor.area = cursor.getString(i++);
		floor.level = cursor.getString(i++);
		floor.ordering = cursor.getLong(i++);
		return floor;
	}
	
	/**
	 * Sets updated to 0 on rows with _id above 0; call it before saving fresh floors, and
	 * removeOutDated then deletes the rest.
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
	 * An empty table still yields one row holding 0.
	 */
	public Integer getFloorCount(){
		String countQuery = "SELECT count(_id) FROM floor";
		Cursor cursor = database.rawQuery(countQuery , null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Same query and order as getAll, returned as an ArrayList.
	 */
	public ArrayList<Floor> getAllFloorIndexById(){
		ArrayList<Floor> floors = new ArrayList<Floor>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "ordering ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Floor floor = cursorTo(cursor);
			floors.add(floor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return floors;
	}
	
	/**
	 * Finds another floor on the same level, excluding the row whose _id is floor_id; null when
	 * none matches. With no ORDER BY the choice among several matches is not fixed: level "2" with
	 * id 5 returns some floor on level "2" other than floor 5.
	 */
	public Floor getFloorBylevel(String level,Long floor_id){
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id != ? and level = ?", new String[]{floor_id.toString(),level},null,null,null);
		Floor floor = null;
		if(cursor.moveToFirst()){
			floor = cursorTo(cursor);
		}
		cursor.close();
		return floor;
	}
}
