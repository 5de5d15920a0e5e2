/*
 * Reads and writes the shop table in the SQLite database that HelperShop opens for writing when
 * the object is built. Every read runs a query over COLUMNS and turns each row into a Shop through
 * cursorTo, which reads fields by position. save writes a row with updated set to 1, then updates
 * or inserts it depending on exist. With markOutDated and removeOutDated this supports a refresh
 * in a fixed order: mark every row, save each incoming shop, then delete the rows still marked 0.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.Shop;
import cn.valvoto.data.dbhelper.HelperShop;

import java.util.ArrayList;
import java.util.List;

public class DataSourceShop {
	private SQLiteDatabase database;
	private HelperShop dbHelper;

	/**
	 * Query projection shared by every read here; cursorTo reads columns by index, so reordering,
	 * adding or removing an entry here must be mirrored there. updated is written but not listed,
	 * so it never reaches a Shop.
	 */
	private String[] COLUMNS = {
			"_id",
			"floor_id",
			"mall_id",
			"shop_category_id", 
			"lot_no",
			"name",
			"image_main",
			"description",
			"image_logo",
			"icon_file",
			"image1_file",
			"image2_file",
			"image3_file", 
			"image4_file",
			"image5_file",
			"phone",
			"website",
			"email", 
			"location_id", 
			"update_date",
			"update_by",
			"areas",
			"ordering",
			"content_file_5D"}; 
	
	private static final String TABLE_NAME = "shop";
	
	/**
	 * Opens the database at once, so every other method can be called right after construction.
	 */
	public DataSourceShop(Context context) {
		dbHelper = new HelperShop(context);
    	open();
	}
	
	public void open () throws SQLException {
    	database = dbHelper.getWritableDatabase();
    }
    
    public void close() {
    	 dbHelper.close();
    }
    
    /**
     * Writes shop as a row keyed by shop.shop_id. An existing id is updated in place and the
     * passed object is returned unchanged. A new id is inserted and the row is read back by the
     * row ID that insert returns. insert returns -1 on failure, and the lookup then finds no row
     * unless one has _id -1, so save returns null.
     */
    public Shop save(Shop shop) {
		ContentValues values = new ContentValues();
		values.put("_id", shop.shop_id);
		values.put("mall_id", shop.mall_id);
		values.put("floor_id", shop.floor_id);
		values.put("shop_category_id", shop.shop_category_id);
		values.put("lot_no", shop.lot_no);
		values.put("name", shop.name);
		values.put("image_main", shop.image_main);
		values.put("description", shop.description);
		values.put("image_logo", shop.image_logo);
		values.put("icon_file", shop.icon_file);
		values.put("image1_file", shop.image1_file);
		values.put("image2_file", shop.image2_file);
		values.put("image3_file", shop.image3_file);
		values.put("image4_file", shop.image4_file);
		values.put("image5_file", shop.image5_file);
		values.put("phone", shop.phone);
		values.put("website", shop.website);
		values.put("email", shop.email);
		values.put("location_id", shop.location_id);
		values.put("update_date", shop.update_date);
		values.put("update_by", shop.update_by);
		values.put("areas", shop.areas);
		// Marks the row as current so a later removeOutDated keeps it.
		values.put("updated", "1");
		values.put("ordering", shop.ordering);
		values.put("content_file_5D", shop.content_file_5D);
		
		if(exist(shop.shop_id)) {
			database.update(TABLE_NAME, values, "_id=?", new String[] {shop.shop_id.toString()});
		} else {
			long insertId = database.insert(TABLE_NAME, null,
					values);
			shop = getById(insertId);
		}
		return shop;
	}

	/**
	 * Returns the single row with this _id, or null when there is none; id must be non-null
	 * because toString is called on it.
	 */
	public Shop getById(Long id) {
		Cursor cursor = database.query(TABLE_NAME, 
				COLUMNS, 
				"_id = ?", 
				new String[]{id.toString()}, 
				null, null, null);
		Shop r = null;
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			r = cursorTo(cursor);
			cursor.close();	
		}
		return r;
	}
	
	/**
	 * Returns null when no shop has the name.
	 */
	public Shop getByName(String name) {
		// Exact match on name; when several rows share it, only the first row the cursor returns
		// is used. name must be non-null.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "name = ?", 
				new String[]{name.toString()}, 
				null, null, null);
		Shop r = null;
		if(cursor.moveToFirst()) {
			r = cursorTo(cursor);
		}
		cursor.close();
		return r;
	}
	
	/**
	 * Selects only _id, and only checks whether any row came back.
	 */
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
	
	public void delete(Shop shop) {
		database.delete(TABLE_NAME, "_id = ?", new String[]{shop.shop_id.toString()});
	}
	
	/**
	 * Deletes every row in the table.
	 */
	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Despite the parameter name, this filters on shop_category_id and returns every shop in that
	 * category, in no stated order.
	 */
	public List<Shop> getByParentId(Long parentId) {
		System.out.println("parentid = " + parentId);
		List<Shop> array = new ArrayList<Shop>();
		Cursor cursor = database.query(TABLE_NAME, 
										COLUMNS, 
										"shop_category_id = ?", 
										new String[]{parentId.toString()}, 
										null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			array.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	public List<Shop> getByFloorId(Long floorId) {
		System.out.println("getByFloorId = " + floorId);
		List<Shop> array = new ArrayList<Shop>();
		Cursor cursor = database.query(TABLE_NAME, 
										COLUMNS, 
										"floor_id = ?", 
										new String[]{floorId.toString()}, 
										null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			array.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	public List<Shop> getByLikeName(String name) {
		System.out.println("ShopName = " + name);
		List<Shop> array = new ArrayList<Shop>();
		// Substring match: name "cafe" binds "%cafe%", so "Blue Cafe" matches. Case handling is
		// left to SQLite's LIKE.
		Cursor cursor = database.query(TABLE_NAME, 
										COLUMNS, 
										"name like ?", 
										new String[]{new String("%"+name+"%")}, 
										null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			array.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	public List<Shop> getAll() {
		List<Shop> array = new ArrayList<Shop>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			array.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Maps the current cursor row to a new Shop by index, 0 to 23, in the same order as COLUMNS.
	 * Id-like fields use getLong, the rest getString.
	 */
	private Shop cursorTo(Cursor cursor) {
		Shop shop = new Shop();
		int i = 0;
	    shop.shop_id = cursor.getLong(i++);
	    shop.floor_id = cursor.getLong(i++);
	    shop.mall_id = cursor.getLong(i++); 
	    shop.shop_category_id = cursor.getLong(i++);
	    shop.lot_no = cursor.getString(i++);
	    shop.name = cursor.getString(i++);
	    shop.image_main = cursor.getString(i++); 
	    shop.description = cursor.getString(i++);
	    shop.image_logo = cursor.getString(i++);
	    shop.icon_file = cursor.getString(i++);
	    shop.image1_file = cursor.getString(i++);
	    shop.image2_file = cursor.getString(i++);
	    shop.image3_file = cursor.getString(i++);
	    shop.image4_file = cursor.getString(i++);
	    shop.image5_file = cursor.getString(i++);
	    shop.phone = cursor.getString(i++);
	    shop.website = cursor.getString(i++);
	    shop.email = cursor.getString(i++);
	    shop.location_id = cursor.getLong(i++);
	    shop.update_date = cursor.getString(i++);
	    shop.update_by = cursor.getString(i++);
	    shop.areas = cursor.getString(i++);
	    shop.ordering = cursor.getLong(i++);
	    shop.content_file_5D = cursor.getString(i++);
		return shop;
	}
	
	/**
	 * Sets updated to 0 on every row with a positive _id. Rows with _id 0 or below are left as
	 * they are, so removeOutDated only deletes them if they were already 0.
	 */
	public void markOutDated() {
		ContentValues cv = new ContentValues();
		cv.put("updated", "0");
		database.update(TABLE_NAME, cv, "_id > ?", new String[]{"0"});
	}
	
	/**
	 * Deletes rows that no save has touched since the last markOutDated.
	 */
	public void removeOutDated() {
		database.delete(TABLE_NAME, "updated=?", new String[]{"0"});
	}
	
	
	/**
	 * Counts all rows in shop.
	 */
	public Integer getShopCount() {
		// count(_id) skips rows whose _id is NULL; the result is boxed into an Integer.
		Cursor query = database.rawQuery("SELECT count(_id) FROM shop", null);
		query.moveToFirst();
		int count = query.getInt(0);
		query.close();
		return count;
	}
	
	/**
	 * Picks one of four queries, depending on which filters are null, all sorted by ordering.
	 * filter_alpha is a prefix match: "B" binds "B%". The caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor getDirectoryListing(String category_id, String filter_alpha) {
		Cursor query = null;
		if(category_id == null && filter_alpha == null) {		//no filter
			Log.i("Query", "query no filter");
			query = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "ordering");			
		} else if (category_id != null && filter_alpha == null) {		//category only
			Log.i("Query", "query category only");
			query = database.query(TABLE_NAME, COLUMNS, "shop_category_id=?", new String[]{category_id}, null, null, "ordering");
		} else if (category_id == null && filter_alpha != null) {		//alpha search only
			Log.i("Query", "query alpha only");
			query = database.query(TABLE_NAME, COLUMNS, "name LIKE ?", 
					new String[]{filter_alpha+"%"}, null, null, "ordering");
		} else { 		// both set
			Log.i("Query", "query Both set");
			query = database.query(TABLE_NAME, COLUMNS, "shop_category_id=? AND "
										+ "name LIKE ? ", 
					new String[]{category_id, (filter_alpha + "%")}, null, null, "ordering");
		}
		return query;
	}
	
	/**
	 * Drains getDirectoryListing into Shop objects in ordering order and closes the cursor.
	 */
	public ArrayList<Shop> getDirectoryListingArray(String category_id, String filter_alpha) {
		ArrayList<Shop> shopList = new ArrayList<Shop>();
		Cursor query = getDirectoryListing(category_id, filter_alpha);
		query.moveToFirst();
		int i = 0;
		while(!query.isAfterLast()) {
			Shop shop = cursorTo(query);
			shopList.add(shop);
			query.moveToNext();
			i++;
		}
		query.close();
		return shopList;
	}
	
	/**
	 * Passes SQL straight to the database; the caller must close the returned cursor.
	 */
	public Cursor rawQuery(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}
	
	/**
	 * Same four-way choice as getDirectoryListing, but it filters on floor_id instead of category.
	 * Results are keyed 0, 1, 2 in ordering order, so key i is the i-th shop.
	 */
	public SparseArray<Shop> getByFilter(String floor_id, String filterText) {
		SparseArray<Shop> shops = new SparseArray<Shop>();
		Cursor c;
		if(floor_id==null && filterText==null) {
			c = database.query(TABLE_NAME, COLUMNS, null, null, null, null, "ordering");				//no filter
		} else if(floor_id==null && filterText!=null){
			c = database.query(TABLE_NAME, COLUMNS, "name LIKE ?", new String[]{filterText+"%"}, null, null, "ordering");
		} else if (floor_id!=null && filterText==null ) {			//floor filter only
			c = database.query(TABLE_NAME, COLUMNS, "floor_id=?", new String[]{floor_id}, null, null, "ordering");
		} else {
			c = database.query(TABLE_NAME, COLUMNS, "floor_id=? AND name LIKE ?", new String[]{floor_id,filterText+"%"}, null, null, "ordering");
		}
		c.moveToFirst();
		int i = 0;
		while(!c.isAfterLast()) {
			Shop shop = cursorTo(c);
			shops.put(i, shop);
			c.moveToNext();
			i++;
		}
		c.close();
		return shops;
	}
	
	/**
	 * Returns shops in the caller's order: the key is the index in shopIds. Each id string must
	 * parse as an Integer, or Integer.valueOf throws NumberFormatException.
	 */
	public SparseArray<Shop> getFromShopIds(String[] shopIds)
	{
		SparseArray<Shop> shops = new SparseArray<Shop>();
		// The IN clause is sized by shopIds.length and bound to the shopIds strings themselves.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id IN (" + DataSource.makePlaceholders(shopIds.length) + ")", shopIds, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			// First pass keys each found shop by its own id, so the second pass can find it
			// whatever order the database returned.
			shops.put(Integer.valueOf(shop.shop_id.toString()), shop);
			cursor.moveToNext();
		}
		cursor.close();

		SparseArray<Shop> a = new SparseArray<Shop>();
		for(int i = 0; i<shopIds.length; i++)
		{
			Log.w("LOG SHOP ID", shopIds[i].toString());
			// An id with no matching row maps to null, because SparseArray.get returns null for a
			// missing key. A repeated id puts the same Shop at each of its positions. For example,
			// {"7","3","7"} gives 0→shop 7, 1→shop 3, 2→shop 7.
			a.put(i, shops.get(Integer.valueOf(shopIds[i])));
		}
		return a;
	}
	
	/**
	 * Joins strings with a comma after each one, so {"3","%ab%"} gives "3,%ab%,". null gives "".
	 * Used only to build log text.
	 */
	private String implode(String[] strings)
	{
		String s = "";
		if(strings == null) {
			return s;
		}
		for(int i = 0; i<strings.length;i++)
		{
			s += strings[i] + ",";
		}
		return s;
	}
	
	/**
	 * Builds an optional WHERE clause from whichever of floor_id and filterText is non-null. When
	 * both are null the whole table is searched.
	 */
	public SparseArray<Shop> getByNameByFloorFilter(String floor_id, String filterText) {
		String where = null;
		String [] whereArgs = null;
		if(floor_id==null && filterText==null) {
		} else if(floor_id!=null && filterText==null) {
			where = "floor_id=?";
			whereArgs = new String[]{floor_id};
		} else if(floor_id==null && filterText!=null) {
			where = "name LIKE ?";
			// Substring match here, unlike the prefix match in getByFilter: "ab" binds "%ab%".
			whereArgs = new String[]{"%" + filterText + "%"};
		} else {
			where = "floor_id=? AND name LIKE ?";
			whereArgs = new String[]{floor_id,"%" + filterText + "%"};
		}
		
		Log.i("Data", "Filter text: " + where + this.implode(whereArgs));
		
		SparseArray<Shop> shops = new SparseArray<Shop>();
		
		// Sorted by name and capped at 6 rows by the limit argument; results are keyed 0 to 5 in
		// that order.
		Cursor c = database.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, 
				"name", "6");

		c.moveToFirst();
		int i = 0;
		while(!c.isAfterLast()) {
			Shop shop = cursorTo(c);
			shops.put(i, shop);
			c.moveToNext();
			i++;
		}
		c.close();
		
		return shops;
	}
	
	/**
	 * Like getFromShopIds, but the result follows the order the database returns, and ids with no
	 * row are simply absent.
	 */
	public ArrayList<Shop> getFromShopListIds(String[] shopIds) {
		ArrayList<Shop> shops = new ArrayList<Shop>();
		
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id IN (" + DataSource.makePlaceholders(shopIds.length) + ")", shopIds, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Shop shop = cursorTo(cursor);
			shops.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return shops;
	}
}
