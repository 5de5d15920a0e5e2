/*
 * Stores location rows in the local "location" table through a database opened from HelperLocation
 * at construction, and answers lookups by floor, item, location type and code. save updates or
 * inserts after an exist check, and each query that builds Location objects projects COLUMNS so
 * that cursorTo can read fields by position. Single-row lookups return the first match or null;
 * the List-returning lookups give an empty list when nothing matches. The updated flag links
 * markOutDated, save and removeOutDated into one refresh cycle.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Location;
import cn.valvoto.data.dbhelper.HelperLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSourceLocation {

	// Database fields
	private SQLiteDatabase database;
	private HelperLocation dbHelper;
	/**
	 * Twelve columns in the order cursorTo reads them; updated is written by save but not
	 * projected.
	 */
	private String[] COLUMNS = { "_id",
			"location_code",
			"item_id",
			"location_type_id",
			"mall_id",
			"building_id",
			"floor_id",
			"position_x",
			"position_y",
			"lot_no",
			"update_date",
			"update_by" };

	private static final String TABLE_NAME = "location";

	public DataSourceLocation(Context context) {
		dbHelper = new HelperLocation(context);
		open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * location_id must be non-null for the exist check; updated is set to 1, so the row survives
	 * removeOutDated.
	 */
	public Location save(Location location) {
		//create ContentValues, or a row to be added 
				
		ContentValues values = new ContentValues();
		values.put("_id",location.location_id);
		values.put("location_code", location.location_code);
		values.put("item_id",location.item_id);
		values.put("location_type_id", location.location_type_id);
		values.put("mall_id", location.mall_id);
		values.put("building_id",location.building_id);
		values.put("floor_id",location.floor_id);
		values.put("position_x",location.position_x);
		values.put("position_y", location.position_y);
		values.put("lot_no", location.lot_no);
		values.put("update_date", location.update_date);
		values.put("update_by",location.update_by);
		values.put("updated", "1");
		
		if(exist(location.location_id)){
			database.update(TABLE_NAME, values,  "_id=?",  new String[] { location.location_id.toString() } );
		}
		else{
			// A failed insert returns -1, and getById then returns null.
			long insertId = database.insert(TABLE_NAME, null, values);
			location = getById(insertId);
		}
		return location;
	}
	
	public Location getById(Long id){
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[]{id.toString()},null,null,null);
		Location l = null;
		// Checking getCount before moveToFirst gives the same result as testing moveToFirst
		// directly.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			l = cursorTo(cursor);
		}
		cursor.close();
		return l;
	}
	
	public boolean exist(Long id){
		Cursor cursor = database.query(true, TABLE_NAME, new String[]{	"_id"},
				"_id=?", new String[]{id.toString()}, null, null, null, null);
		boolean result = false;
		if(cursor.getCount() > 0) result = true;
		cursor.close();
		return result;
	}

	public void delete(Location location) {
		database.delete(TABLE_NAME, "_id = ?", new String[] { location.location_id.toString() });
	}
	
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	public List<Location> getAll() {
		List<Location> locations = new ArrayList<Location>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Location location = cursorTo(cursor);
			locations.add(location);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return locations;
	}
	
	/**
	 * Returns the rows on the floor for the item, leaving out those whose location_type_id is 1;
	 * the int itemid is bound as text, so 12 becomes "12".
	 */
	public List<Location> getByFloorIdItemId(Long floorid,int itemid){ 
		String where = "item_id = ? and floor_id = ? and location_type_id !=1";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{String.valueOf(itemid),floorid.toString()},null,null,null);
		
		List<Location> locations = new ArrayList<Location>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Location location = cursorTo(cursor);
			locations.add(location);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return locations;
	}
	
	/**
	 * Reads indices 0 to 11; the ids and both positions come back as longs, and code, lot and
	 * update fields as strings.
	 */
	private Location cursorTo(Cursor cursor) {
		Location location = new Location();
		int i = 0;
		location.location_id = cursor.getLong(i++);
		location.location_code = cursor.getString(i++);
		location.item_id = cursor.getLong(i++);
		location.location_type_id = cursor.getLong(i++);
		location.mall_id = cursor.getLong(i++);
		location.building_id = cursor.getLong(i++);
		location.floor_id = cursor.getLong(i++);
		location.position_x = cursor.getLong(i++);
		location.position_y = cursor.getLong(i++);
		location.lot_no = cursor.getString(i++);
		location.update_date = cursor.getString(i++);
		location.update_by= cursor.getString(i++);
		return location;
	}
	
	
	
	/**
	 * Clears updated on rows with _id above 0; run it before saving the fresh set, and
	 * removeOutDated then deletes every such row not saved since.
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
	 * count yields one row even when the table is empty, so 0 is returned then.
	 */
	public Integer getLocationCount(){
		String countQuery = "SELECT count(_id) FROM location";
		Cursor cursor = database.rawQuery(countQuery , null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * typeid is bound as a string; when several rows match, the first one SQLite returns is used.
	 */
	public Location getByFloorIdTypeId(Long floorid,String typeid){
		String where = "floor_id = ? and location_type_id = ? ";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{floorid.toString(),typeid},null,null,null);
		
		Location l = null;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			l = cursorTo(cursor);
		}
		cursor.close();
		return l;
	}
	
	/**
	 * Filters only on floor_id and item_id, with no location type, so the first row for that item
	 * on the floor is returned.
	 */
	public Location getEntranceByFloorid(Long floorid,String itemid){
		String where = "floor_id = ? and item_id = ? ";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{floorid.toString(),itemid},null,null,null);
		
		Location l = null;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			l = cursorTo(cursor);
		}
		cursor.close();
		return l;
	}
	
	/**
	 * Searches across all floors by item and type; returns the first match or null.
	 */
	public Location getByItemIdTypeID(Long itemid,Long typeid){
		String where = "item_id = ? and location_type_id = ? ";
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, new String[]{itemid.toString(),typeid.toString()},null,null,null);
		Location l = null;
		if(cursor.moveToFirst()){
			l = cursorTo(cursor);
		}
		cursor.close();
		return l;
	}
	
	/**
	 * Returns every location on one floor in table order, with no type filter.
	 */
	public List<Location> getByFloorId(Long floor_id){
		List<Location> locations = new ArrayList<Location>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "floor_id=?", new String[]{floor_id.toString()}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Location location = cursorTo(cursor);
			locations.add(location);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return locations;
	}
	
	public HashMap<Long,List<Location>> getByFloorIdIndexByItemId(Long floor_id){
		HashMap<Long,List<Location>> item_leftPosHash = new HashMap<Long,List<Location>>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "floor_id=?", new String[]{floor_id.toString()}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cursorTo(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return null;
	}
	
	
	
	/**
	 * Returns all rows on the floor with the given location_type_id, or an empty list when none
	 * match.
	 */
	public ArrayList<Location> getLeftsByFloorId(Long floor_id,String typeid){
			ArrayList<Location> lefts = new ArrayList<Location>();
		
			Cursor cursor = database.query(TABLE_NAME, COLUMNS, "floor_id = ? and location_type_id = ? ", new String[]{floor_id.toString(),typeid},null,null,null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Location location = cursorTo(cursor);
				lefts.add(location);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return lefts;
	}
	
	/**
	 * Code, floor and type must all match together; null when no row does, and the first row if
	 * several do.
	 */
	public Location getLeftByCode(String location_code,Long floor_id, String typeid){ 
			Cursor cursor = database.query(TABLE_NAME, COLUMNS, "location_code = ? and floor_id = ? and location_type_id = ? ", new String[]{location_code,floor_id.toString(),typeid},null,null,null);
			Location l = null;
			
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				l = cursorTo(cursor);
			}
			cursor.close();
			return l;
		}
	
}
