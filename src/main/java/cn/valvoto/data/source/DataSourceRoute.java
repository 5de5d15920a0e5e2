/*
 * Keeps route rows in the SQLite table route and converts them to and from Route objects. The
 * constructor opens a writable database through HelperRoute, save upserts by route_id, and every
 * read goes through cursorTo. The updated column supports a refresh cycle: markOutDated clears the
 * flag, save sets it again for each current route, and removeOutDated deletes rows that were not
 * saved in between. getByStartEnd looks a route up by its two endpoint locations and is the only
 * method that locks on dbHelper and reopens a closed database.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Route;
import cn.valvoto.data.dbhelper.HelperRoute;

import java.util.ArrayList;
import java.util.List;

public class DataSourceRoute {
    private SQLiteDatabase database;
    private HelperRoute dbHelper;
    private static final String TABLE_NAME = "route";
    /**
     * cursorTo reads by index, so the column order must match.
     */
    private String[] COLUMNS = {
        "_id",
        "location_start",
        "location_end",
        "floor_id",
        "update_date",
        "update_by",
        "segments"
    };

    public DataSourceRoute(Context context) {
        dbHelper = new HelperRoute(context);
        open();
    }

    /**
     * Not synchronized; getByStartEnd takes the dbHelper lock before it calls this.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * An existing route_id updates that row and returns the given route. Otherwise the inserted
     * row is read back, and a failed insert (id -1) makes save return null. route_id must not be
     * null, or exist throws.
     */
    public Route save(Route route) {
        ContentValues values = new ContentValues();
        values.put("_id", route.route_id);
        values.put("location_start", route.location_start);
        values.put("location_end", route.location_end);
        values.put("floor_id", route.floor_id);
        values.put("update_date", route.update_date);
        values.put("update_by", route.update_by);
        values.put("segments", route.segments);
        values.put("updated", "1");

        if(exist(route.route_id)) {
            database.update(TABLE_NAME, values, "_id = ?", new String[] {route.route_id.toString()});
        } else {
            long insertId = database.insert(TABLE_NAME, null, values);
            // Replaces the argument with the stored copy, so the caller sees exactly what the
            // table now holds.
            route = getById(insertId);
        }

        return route;
    }

    /**
     * Returns null when no row has the id.
     */
    public Route getById(Long id) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[] { id.toString() }, null, null, null);
        Route route = null;
        if(cursor.moveToFirst()) {
            route = cursorTo(cursor);
        }
        cursor.close();
        return route;
    }

    public boolean exist(Long id) {
        Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" }, "_id=?", new String[] { id.toString() }, null, null, null, null);
        boolean result = (cursor.getCount() > 0);
        cursor.close();
        return result;
    }

    public void delete(Route route) {
        database.delete(TABLE_NAME, "_id = ?", new String[] {route.route_id.toString()});
    }

    public void clearData() {
         database.delete(TABLE_NAME, null, null);
    }

    public List<Route> getAll() {
        List<Route> array = new ArrayList<Route>();

        Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // With no rows, isAfterLast is true right after this call, so an empty list is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Route route = cursorTo(cursor);
            array.add(route);
            cursor.moveToNext();
        }
        cursor.close();

        return array;
    }

    /**
     * Reads columns 0 to 6 in COLUMNS order; location_start and location_end come back through
     * getInt, and _id and floor_id through getLong.
     */
    private Route cursorTo(Cursor cursor) {
        Route route = new Route();
        int i = 0;
        route.route_id = cursor.getLong(i++);
        route.location_start = cursor.getInt(i++);
        route.location_end = cursor.getInt(i++);
        route.floor_id = cursor.getLong(i++);
        route.update_date = cursor.getString(i++);
        route.update_by = cursor.getString(i++);
        route.segments = cursor.getString(i++);

        return route;
    }

    public void markOutDated() {
        ContentValues cv = new ContentValues();
        cv.put("updated", "0");
        // Resets updated to 0 on rows with _id above 0; rows with a lower _id keep their flag.
        database.update(TABLE_NAME, cv, "_id > ?", new String[] {"0"});
    }


    /**
     * Deletes only rows still at updated 0, that is, rows marked by markOutDated and not saved
     * afterwards.
     */
    public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?", new String [] {"0"});
    }

    /**
     * Holds the dbHelper lock while it reopens a closed database and runs the query, so another
     * thread locking on dbHelper cannot reopen it at the same moment. Both ids are bound as
     * strings, and null ids throw NullPointerException. The first matching row is returned, or
     * null when none matches.
     */
    public Route getByStartEnd(Long startid, Long endid) {
        synchronized (dbHelper) {
            if(!database.isOpen()) {
                open();
            }
            Cursor cursor = database.query(TABLE_NAME, COLUMNS, "location_start = ? and location_end = ? ", new String[] { startid.toString(), endid.toString() }, null, null, null);
            Route route = null;
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                route = cursorTo(cursor);
                cursor.close();
            }
            return route;
        }
    }
}
