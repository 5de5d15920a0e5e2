/*
 * Persists segment rows in the SQLite table segment, each with mall, building and floor ids, a
 * code and start and end x/y coordinates, and converts them to Segment objects. A writable
 * database is opened in the constructor through HelperSegment and used by every method. save
 * upserts by segment_id and sets updated to 1; markOutDated and removeOutDated then let a caller
 * drop marked rows that were not saved again. getSegmentCount returns the total row count.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Segment;
import cn.valvoto.data.dbhelper.HelperSegment;

import java.util.ArrayList;
import java.util.List;

public class DataSourceSegment {
    private SQLiteDatabase database;
    private HelperSegment dbHelper;
    private static final String TABLE_NAME = "segment";
    /**
     * cursorTo reads these by position, so reordering them changes which field each value lands
     * in; updated is written by save but not listed, so Segment never carries it.
     */
    private String[] COLUMNS = {
        "_id",
        "mall_id",
        "building_id",
        "floor_id",
        "segment_code",
        "x_start",
        "y_start",
        "x_end",
        "y_end"
    };

    public DataSourceSegment(Context context) {
        dbHelper = new HelperSegment(context);
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * An existing segment_id updates that row and returns the given segment; a new id inserts and
     * returns the row read back. A null segment_id throws NullPointerException in exist.
     */
    public Segment save(Segment segment) {
        ContentValues values = new ContentValues();
        values.put("_id", segment.segment_id);
        values.put("mall_id", segment.mall_id);
        values.put("building_id", segment.building_id);
        values.put("floor_id", segment.floor_id);
        values.put("segment_code", segment.segment_code);
        values.put("x_start", segment.x_start);
        values.put("y_start", segment.y_start);
        values.put("x_end", segment.x_end);
        values.put("y_end", segment.y_end);
        values.put("updated", "1");

        if(exist(segment.segment_id)) {
            database.update(TABLE_NAME, values, "_id=?", new String[] {segment.segment_id.toString()});
        } else {
            // A failed insert returns -1, so getById finds nothing and save returns null.
            long insertId = database.insert(TABLE_NAME, null, values);
            segment = getById(insertId);
        }

        return segment;
    }

    /**
     * A missing id returns null. The cursor is left open in that case.
     */
    public Segment getById(Long id) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", new String[] { id.toString() }, null, null, null);
        Segment segment = null;
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            segment = cursorTo(cursor);
            cursor.close();
        }
        return segment;
    }

    /**
     * Any count above 0 means the id is present; only _id is fetched.
     */
    public boolean exist(Long id) {
        Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" }, "_id=?", new String[] { id.toString() }, null, null, null, null);
        boolean result = (cursor.getCount() > 0);
        cursor.close();
        return result;
    }

    public void delete(Segment segment) {
        database.delete(TABLE_NAME, "_id = ?", new String[] {segment.segment_id.toString()});
    }

    public void clearData() {
        // With a null where clause every row is deleted, including ones with updated still at 1.
        database.delete(TABLE_NAME, null, null);
    }

    public List<Segment> getAll() {
        List<Segment> array = new ArrayList<Segment>();

        Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // For an empty table this leaves isAfterLast true, so the loop never runs.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Segment segment = cursorTo(cursor);
            array.add(segment);
            cursor.moveToNext();
        }
        cursor.close();

        return array;
    }

    /**
     * Indexes 0 to 3 are ids read as long, 4 is segment_code, and 5 to 8 are the coordinates read
     * as int, in the order start x, start y, end x, end y.
     */
    private Segment cursorTo(Cursor cursor) {
        Segment segment = new Segment();
        int i = 0;
        segment.segment_id = cursor.getLong(i++);
        segment.mall_id = cursor.getLong(i++);
        segment.building_id = cursor.getLong(i++);
        segment.floor_id = cursor.getLong(i++);
        segment.segment_code = cursor.getString(i++);
        segment.x_start = cursor.getInt(i++);
        segment.y_start = cursor.getInt(i++);
        segment.x_end = cursor.getInt(i++);
        segment.y_end = cursor.getInt(i++);

        return segment;
    }

    public void markOutDated() {
        ContentValues cv = new ContentValues();
        cv.put("updated", "0");
        // Only rows with _id above 0 are reset to 0; others keep their current flag.
        database.update(TABLE_NAME, cv, "_id > ?", new String[] {"0"});
    }


    /**
     * Removes the rows left at 0 since the last markOutDated; rows saved after it have 1.
     */
    public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?", new String [] {"0"});
    }

    /**
     * The aggregate always returns one row, so moveToFirst succeeds and an empty table gives 0;
     * null _id values are not counted.
     */
    public Integer getSegmentCount(){
        String query = "SELECT count(_id) FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
