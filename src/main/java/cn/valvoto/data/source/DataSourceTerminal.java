/*
 * Maps rows of the terminal table to Terminal objects and back, over a writable SQLite database
 * opened from HelperTerminal when the object is built. Reads go through cursorTo, which depends on
 * the column order in COLUMNS, and save chooses between update and insert by calling exist first.
 * The "updated" flag links three methods into a refresh cycle: markOutDated clears the flag on
 * every row, save sets it on each row written, and removeOutDated then drops every row still
 * unflagged.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.valvoto.data.Terminal;
import cn.valvoto.data.dbhelper.HelperTerminal;

import java.util.ArrayList;
import java.util.List;

public class DataSourceTerminal {
    // Database fields
    private SQLiteDatabase database;
    private HelperTerminal dbHelper;
    /**
     * Order matters: cursorTo reads these columns by position, so reordering or inserting a name
     * here shifts every field it fills.
     */
    private String[] COLUMNS = { "_id", "fmt_id",
            "mall_id", "floor_id", "orientation",
            "name", "description", "status",
            "last_update", "location_id" };

    private static final String TABLE_NAME = "terminal";

    public DataSourceTerminal(Context context) {
        dbHelper = new HelperTerminal(context);
        // The constructor opens the database, so every query method can be called straight away;
        // after close, open must be called again before further use.
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Always sets "updated" to 1, so a row saved after markOutDated survives the next
     * removeOutDated. An existing _id is updated in place and the passed object is returned;
     * otherwise the row is inserted and re-read by the row id that insert returns.
     */
    public Terminal save(Terminal terminal) {
        ContentValues values = new ContentValues();
        values.put("_id", terminal.terminal_id);
        values.put("fmt_id", terminal.fmt_id);
        values.put("mall_id", terminal.mall_id);
        values.put("floor_id", terminal.floor_id);
        values.put("orientation", terminal.orientation);
        values.put("name", terminal.name);
        values.put("description", terminal.description);
        values.put("status", terminal.status);
        values.put("last_update", terminal.last_update);
        values.put("location_id", terminal.location_id);
        values.put("updated", "1");
        if (exist(terminal.terminal_id)) {
            database.update(TABLE_NAME, values, "_id=?", new String[] { terminal.terminal_id.toString() });
        } else {
            long insertId = database.insert(TABLE_NAME, null, values);
            terminal = getById(insertId);
        }
        return terminal;
    }

    /**
     * Returns the first row whose fmt_id matches, or null if none does.
     */
    public Terminal getByFMT(String FMT_CODE) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "fmt_id = ?",
                new String[] { FMT_CODE }, null, null, null);
        Terminal terminal = null;
        if (cursor.moveToFirst()) {
            terminal = cursorTo(cursor);
            cursor.close();
        }
        return terminal;
    }

    public Terminal getById(Long id) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?",
                new String[] { id.toString() }, null, null, null);
        Terminal terminal = null;
        if (cursor.moveToFirst()) {
            terminal = cursorTo(cursor);
            cursor.close();
        }
        return terminal;
    }

    /**
     * Selects only _id with DISTINCT and reports true as soon as the cursor holds at least one
     * row.
     */
    public boolean exist(Long id) {
        Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" },
                "_id=?", new String[] { id.toString() }, null, null, null, null);
        boolean result = false;
        if (cursor.getCount() > 0)
            result = true;
        cursor.close();
        return result;
    }

    public void delete(Terminal terminal) {
        database.delete(TABLE_NAME, "_id = ?", new String[] { terminal.terminal_id.toString() });
    }

    /**
     * A null where clause makes SQLite delete every row in the table.
     */
    public void clearData() {
        database.delete(TABLE_NAME, null, null);
    }

    public List<Terminal> getAll() {
        List<Terminal> array = new ArrayList<Terminal>();

        Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Terminal terminal = cursorTo(cursor);
            array.add(terminal);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return array;
    }

    private Terminal cursorTo(Cursor cursor) {
        Terminal terminal = new Terminal();
        int index = 0;
        terminal.terminal_id = cursor.getLong(index++);
        terminal.fmt_id = cursor.getString(index++);
        terminal.mall_id = cursor.getLong(index++);
        terminal.floor_id = cursor.getLong(index++);

        terminal.orientation = cursor.getString(index++);
        terminal.name = cursor.getString(index++);
        terminal.description = cursor.getString(index++);
        // Only a stored value of 1 gives true; 0 or any other integer gives false.
        terminal.status = cursor.getInt(index++) == 1;
        terminal.last_update = cursor.getString(index++);
        terminal.location_id = cursor.getLong(index++);
        return terminal;
    }

    public void markOutDated() {
        ContentValues cv = new ContentValues();
        cv.put("updated", "0"); // Set all terminals to outdated
        // The "_id > 0" condition limits the reset to rows with a positive id.
        database.update(TABLE_NAME, cv, "_id > ?", new String[] { "0" });
    }

    public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?", new String[] { "0" });
    }

    public Integer getTerminalCount() {
        // count() always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0.
        Cursor cursor = database.rawQuery("SELECT count(_id) FROM " + TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
