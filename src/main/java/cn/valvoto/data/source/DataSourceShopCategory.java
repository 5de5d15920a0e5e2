/*
 * Reads and writes the shopcategory table through HelperShopCategory, using the same positional
 * cursorTo mapping and the same updated-flag refresh cycle as the shop data source. save upserts
 * by category_id. getAvailableCategories also opens a DataSourceShop to find which categories have
 * shops with a logo, and loads only those categories. If no shop has a logo, it returns every
 * category.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.ShopCategory;
import cn.valvoto.data.dbhelper.HelperShopCategory;

import java.util.ArrayList;
import java.util.List;

public class DataSourceShopCategory {
	private SQLiteDatabase database;
	private HelperShopCategory dbHelper;
	/**
	 * Kept only so getAvailableCategories can open a DataSourceShop.
	 */
	private Context context;
	private String[] COLUMNS = {
			"_id",
			"parent_id", 
			"mall_id", 
			"name", 
			"ordering", 
			"update_date", 
			"update_by"};

	private static final String TABLE_NAME = "shopcategory";
	
	public DataSourceShopCategory(Context context) {
		dbHelper = new HelperShopCategory(context);
    	open();
    	this.context = context;
	}
	
	public void open () throws SQLException {
    	database = dbHelper.getWritableDatabase();
    }
    
    public void close() {
    	 dbHelper.close();
    }
    
    /**
     * Updates the row when category_id exists, otherwise inserts and reads it back by the returned
     * row ID. That read gives null when insert returns -1 and no row has that _id.
     */
    public ShopCategory save(ShopCategory category) {
		ContentValues values = new ContentValues();
		
		values.put("_id", category.category_id);
		values.put("parent_id", category.parent_id);
		values.put("mall_id", category.mall_id);
		values.put("name", category.name);
		values.put("ordering", category.ordering);
		values.put("update_date", category.update_date);
		values.put("update_by", category.update_by);
		// Flags the row as current so a following removeOutDated keeps it.
		values.put("updated", "1");
		
		if(exist(category.category_id)) {
			database.update(TABLE_NAME, values, "_id=?", new String[] {category.category_id.toString()});
		} else {
			long insertId = database.insert(TABLE_NAME, null,
					values);
			category = getById(insertId);
		}
		return category;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public ShopCategory getById(Long id) {
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, 
				"_id = ?", 
				new String[]{id.toString()}, 
				null, null, null);
		ShopCategory r = null;
		if(cursor.moveToFirst()) {
			r = cursorTo(cursor);
			cursor.close();
		}
		return r;
	}
	
	public boolean exist(Long id){
		Cursor cursor = database.query(true, TABLE_NAME, 
				new String[] {"_id"}, 
				"_id=?", 
				new String[] {id.toString()}, 
				null, null, null, null);
		boolean result = false;
		if(cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	
	public void delete(ShopCategory category) {
		database.delete(TABLE_NAME, "_id = ?", new String[]{category.category_id.toString()});
	}
	
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}
	
	public List<ShopCategory> getAll() {
		List<ShopCategory> array = new ArrayList<ShopCategory>();
		Cursor cursor = database.query(TABLE_NAME, 
									   COLUMNS, 
									   null, 
									   null, 
									   null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ShopCategory c = cursorTo(cursor);
			array.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Reads columns 0 to 6 in COLUMNS order by index. Any query passed here must put those columns
	 * first, in that order.
	 */
	private ShopCategory cursorTo(Cursor cursor) {
		ShopCategory category = new ShopCategory();
		int i = 0;
		category.category_id = cursor.getLong(i++);
		category.parent_id = cursor.getLong(i++);
		category.mall_id = cursor.getLong(i++);
		category.name = cursor.getString(i++);
		category.ordering = cursor.getLong(i++);
		category.update_date = cursor.getString(i++);
		category.update_by = cursor.getString(i++);
		return category;
	}

	/**
	 * Clears the flag on rows with a positive _id; call it before the saves of a refresh, then
	 * call removeOutDated.
	 */
	public void markOutDated() {
		ContentValues cv = new ContentValues();
		cv.put("updated", "0");
		database.update(TABLE_NAME, cv, "_id > ?", new String[]{"0"});
	}
	
	public void removeOutDated() {
		database.delete(TABLE_NAME, "updated=?", new String[]{"0"});
	}
	
	/**
	 * Returns categories keyed by category id. SparseArray keeps keys in ascending order, so
	 * iterating by index follows id, not the ordering column used in the query.
	 */
	public SparseArray<ShopCategory> getAvailableCategories()
	{
		DataSourceShop dsShop = new DataSourceShop(context);
		// SQL comparisons with NULL are never true, so shops whose image_logo is NULL, empty or
		// the text 'null' are all excluded.
		Cursor c = dsShop.rawQuery("SELECT DISTINCT shop_category_id FROM shop WHERE image_logo != 'null' AND image_logo != ''", null);
		
		int catCount = c.getCount();
		Log.i("data", "Cat count = " + catCount);
		if(catCount>0) {
	        String[] cat_ids = new String[catCount];
	        SparseArray<ShopCategory> array;
	        
	        c.moveToFirst();
	        int i = 0;
	        while(!c.isAfterLast()) {
	            cat_ids[i] = c.getString(0);
	            c.moveToNext();
	            i++; 
	        }
	        
			array = new SparseArray<ShopCategory>();
			// SELECT * feeds cursorTo, so this relies on the shopcategory table listing _id
			// through update_by as its first seven columns, in COLUMNS order.
			Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id IN (" + DataSource.makePlaceholders(catCount) +
					") ORDER BY ordering", cat_ids);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				ShopCategory c2 = cursorTo(cursor);
				array.put(Integer.valueOf(c2.category_id.toString()), c2);
				cursor.moveToNext();
			}
			cursor.close();
			dsShop.close();
			return array;
		} else {
			SparseArray<ShopCategory> array;
			array = new SparseArray<ShopCategory>();
			// Fallback when no shop has a logo: every category is returned.
			Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "ordering");
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				ShopCategory c2 = cursorTo(cursor);
				array.put(Integer.valueOf(c2.category_id.toString()), c2);
				cursor.moveToNext();
			}
			cursor.close();
			return array;
		}
	}
}
