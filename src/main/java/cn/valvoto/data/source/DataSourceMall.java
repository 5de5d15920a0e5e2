/*
 * Stores mall records in the SQLite table mall and converts rows to Mall objects and back. The
 * constructor opens a writable database through HelperMall, and every query and write then goes
 * through that one database field. save writes a row with updated set to 1, markOutDated resets
 * the flag to 0, and removeOutDated deletes rows still at 0. So calling mark, then save for each
 * current mall, then remove drops the marked rows that were not saved since the mark. All reads go
 * through cursorTo, which depends on the order of COLUMNS.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Mall;
import cn.valvoto.data.dbhelper.HelperMall;

import java.util.ArrayList;
import java.util.List;

public class DataSourceMall {
    /**
     * Set by open; after close it points at a closed database until open is called again.
     */
    private SQLiteDatabase database;
    private HelperMall dbHelper;
    private static final String TABLE_NAME = "mall";
    /**
     * cursorTo reads by index, so the order here decides which field each column fills; the
     * updated column written by save is not listed, so it is never read back into a Mall.
     */
    private String[] COLUMNS = {
        "_id",
        "mall_code",
        "mall_logo",
        "name",
        "description",
        "splash_file",
        "splash_type",
        "splash_timeout",
        "terminal_icon_default",
        "terminal_icon_active",
        "top_header",
        "menu_background",
        "menu_home",
        "menu_shopdir",
        "menu_floormap",
        "menu_promo",
        "menu_event",
        "menu_feedback",
        "icon_current_location",
        "idle_time",
        "ticker_color",
        "password",
        "last_update"
    };

    /**
     * Opens the database at once, so a new instance can query without an explicit open call.
     */
    public DataSourceMall(Context context) {
        dbHelper = new HelperMall(context);
        open();
    }

    /**
     * Synchronized with close on this instance, so the two do not run at the same time on
     * different threads.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it handed out; later queries need open() first.
     */
    public synchronized void close() {
        dbHelper.close();
    }

    /**
     * Upserts by mall_id: an existing id updates that row and returns the given object unchanged,
     * while a new id inserts and returns the row read back through getById. A null mall_id throws
     * NullPointerException in exist.
     */
    public Mall save(Mall mall) {
        ContentValues values = new ContentValues();
        values.put("_id", mall.mall_id);
        values.put("mall_code", mall.mall_code);
        values.put("mall_logo", mall.mall_logo);
        values.put("name", mall.name);
        values.put("description", mall.description);
        values.put("splash_file", mall.splash_file);
        values.put("splash_timeout", mall.splash_timeout);
        values.put("terminal_icon_default", mall.terminal_icon_default);
        // Some column names differ from field names: terminal_icon_selected goes to
        // terminal_icon_active and, below, menu_promotion to menu_promo; cursorTo maps them back
        // the same way.
        values.put("terminal_icon_active", mall.terminal_icon_selected);
        values.put("top_header", mall.top_header);
        values.put("menu_background", mall.menu_background);
        values.put("menu_home", mall.menu_home);
        values.put("menu_shopdir", mall.menu_shopdir);
        values.put("menu_floormap", mall.menu_floormap);
        values.put("menu_promo", mall.menu_promotion);
        values.put("menu_event", mall.menu_event);
        values.put("menu_feedback", mall.menu_feedback);
        values.put("icon_current_location", mall.icon_current_location);
        values.put("idle_time", mall.idle_time);
        values.put("ticker_color", mall.ticker_color);
        values.put("password", mall.password);
        values.put("last_update", mall.last_update);
        // Marks the row as current, so a following removeOutDated keeps it.
        values.put("updated", "1");

        if(exist(mall.mall_id)) {
            database.update(TABLE_NAME, values, "_id=?", new String[] {mall.mall_id.toString()});
        } else {
            // insert returns -1 on failure, in which case getById finds no row and save returns
            // null.
            long insertId = database.insert(TABLE_NAME, null, values);
            mall = getById(insertId);
        }

        return mall;
    }

    /**
     * Returns null when no row has the id.
     */
    public Mall getById(Long id) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[] { id.toString() }, null, null, null);
        Mall mall = null;
        if(cursor.moveToFirst()) {
            mall = cursorTo(cursor);
        }
        cursor.close();
        return mall;
    }

    /**
     * A distinct query on _id alone; any count above 0 means at least one row has the id.
     */
    public boolean exist(Long id) {
        Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" }, "_id=?", new String[] { id.toString() }, null, null, null, null);
        boolean result = (cursor.getCount() > 0);
        cursor.close();
        return result;
    }

    public void delete(Mall mall) {
        database.delete(TABLE_NAME, "_id = ?", new String[] {mall.mall_id.toString()});
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void clearData() {
        database.delete(TABLE_NAME, null, null);
    }

    public List<Mall> getAll() {
        List<Mall> array = new ArrayList<Mall>();

        Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Mall mall = cursorTo(cursor);
            array.add(mall);
            cursor.moveToNext();
        }
        cursor.close();

        return array;
    }

    /**
     * Reads the current row by position, so i must line up with COLUMNS: index 7 is
     * splash_timeout, read as an int, and index 22 is last_update, the 23rd and last column.
     */
    private Mall cursorTo(Cursor cursor) {
        Mall mall = new Mall();
        int i = 0;
        mall.mall_id = cursor.getLong(i++);
        mall.mall_code = cursor.getString(i++);
        mall.mall_logo = cursor.getString(i++);
        mall.name = cursor.getString(i++);
        mall.description = cursor.getString(i++);
        mall.splash_file = cursor.getString(i++);
        mall.splash_type = cursor.getString(i++);
        mall.splash_timeout = cursor.getInt(i++);
        mall.terminal_icon_default = cursor.getString(i++);
        mall.terminal_icon_selected = cursor.getString(i++);
        mall.top_header = cursor.getString(i++);
        mall.menu_background = cursor.getString(i++);
        mall.menu_home = cursor.getString(i++);
        mall.menu_shopdir = cursor.getString(i++);
        mall.menu_floormap = cursor.getString(i++);
        mall.menu_promotion = cursor.getString(i++);
        mall.menu_event = cursor.getString(i++);
        mall.menu_feedback = cursor.getString(i++);
        mall.icon_current_location = cursor.getString(i++);
        mall.idle_time = cursor.getInt(i++);
        mall.ticker_color = cursor.getString(i++);
        mall.password = cursor.getString(i++);
        mall.last_update = cursor.getString(i++);

        return mall;
    }

    public void markOutDated() {
        ContentValues cv = new ContentValues();
        cv.put("updated", "0");
        // Only rows whose _id compares greater than 0 are reset, so a row with _id 0 or below
        // keeps its flag and survives removeOutDated.
        database.update(TABLE_NAME, cv, "_id > ?", new String[] {"0"});
    }

    public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?", new String [] {"0"});
    }

    /**
     * count() yields exactly one row even on an empty table, so moveToFirst succeeds and the
     * result is 0 there; rows with a null _id are not counted.
     */
    public Integer getMallCount(){
        String query = "SELECT count(_id) FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public Mall getByCode(String mall_code) {
        // If several rows share the code, the first row the query returns is used; with no ORDER
        // BY, which row that is is not fixed.
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "mall_code = ?", new String[] { mall_code }, null, null, null);
        Mall mall;
        if(cursor.moveToFirst()) {
            mall = cursorTo(cursor);
            cursor.close();
        } else {
            mall = null;
        }
        return mall;
    }
}
