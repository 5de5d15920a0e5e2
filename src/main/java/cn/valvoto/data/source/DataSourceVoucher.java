/*
 * Maps rows of the voucher table to Voucher objects and back, over a writable SQLite database that
 * the constructor opens from HelperVoucher. Reads use cursorTo, which depends on the column order
 * in COLUMNS; save calls exist to choose between update and insert. The "updated" column drives a
 * refresh cycle: markOutDated clears it on rows with a positive id, save sets it on each row it
 * writes, and removeOutDated deletes the rows still cleared. checkShopHasValidVoucher answers per
 * shop with a single count query.
 */
package cn.valvoto.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.valvoto.data.Voucher;
import cn.valvoto.data.dbhelper.HelperVoucher;

import java.util.ArrayList;
import java.util.List;

public class DataSourceVoucher {
    // Database fields
    private SQLiteDatabase database;
    private HelperVoucher dbHelper;
    /**
     * cursorTo reads these columns by index in this exact order, so total is the eighth value and
     * update_by the thirteenth; changing the list means changing cursorTo to match.
     */
    private String[] COLUMNS = { "_id", "mall_id", "shop_id",
            "voucher_code", "voucher_type", "title",
            "description", "total", "date_start",
            "date_end", "status", "update_date",
            "update_by" };

    private static final String TABLE_NAME = "voucher";

    public DataSourceVoucher(Context context) {
        dbHelper = new HelperVoucher(context);
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Existing ids are updated and the given object is returned unchanged; new ones are inserted
     * and the row is read back by the id insert returns. The "updated" = 1 flag keeps the row
     * through a following removeOutDated.
     */
    public Voucher save(Voucher voucher) {
        ContentValues values = new ContentValues();
        values.put("_id", voucher.voucher_id);
        values.put("mall_id", voucher.mall_id);
        values.put("shop_id", voucher.shop_id);
        values.put("voucher_code", voucher.voucher_code);
        values.put("voucher_type", voucher.voucher_type);
        values.put("title", voucher.title);
        values.put("description", voucher.description);
        values.put("date_start", voucher.date_start);
        values.put("date_end", voucher.date_end);
        values.put("status", voucher.status);
        values.put("update_date", voucher.update_date);
        values.put("update_by", voucher.update_by);
        values.put("updated", "1");
        if (exist(voucher.voucher_id)) {
            database.update(TABLE_NAME, values, "_id=?", new String[] { voucher.voucher_id.toString() });
        } else {
            long insertId = database.insert(TABLE_NAME, null, values);
            voucher = getById(insertId);
        }
        return voucher;
    }

    /**
     * Returns null when no row has the id.
     */
    public Voucher getById(Long id) {
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?",
                new String[] { id.toString() }, null, null, null);
        Voucher v = null;
        if (cursor.moveToFirst()) {
            v = cursorTo(cursor);
        }
        cursor.close();
        return v;
    }

    /**
     * DISTINCT over _id alone; any row counts as a match.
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

    public void delete(Voucher voucher) {
        database.delete(TABLE_NAME, "_id = ?", new String[] { voucher.voucher_id.toString() });
    }

    /**
     * Passing null as the where clause removes all voucher rows.
     */
    public void clearData() {
        database.delete(TABLE_NAME, null, null);
    }

    public List<Voucher> getAll() {
        List<Voucher> array = new ArrayList<Voucher>();

        Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

        // An empty result leaves the cursor after the last row, so the list comes back empty
        // rather than null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Voucher voucher = cursorTo(cursor);
            array.add(voucher);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return array;
    }

    private Voucher cursorTo(Cursor cursor) {
        Voucher voucher = new Voucher();
        int index = 0;
        // Each getter advances index by one, following COLUMNS from _id (index 0) to update_by
        // (index 12).
        voucher.voucher_id = cursor.getLong(index++);
        voucher.mall_id = cursor.getLong(index++);
        voucher.shop_id = cursor.getLong(index++);
        voucher.voucher_code = cursor.getString(index++);
        voucher.voucher_type = cursor.getString(index++);

        voucher.title = cursor.getString(index++);
        voucher.description = cursor.getString(index++);
        voucher.total = cursor.getInt(index++);
        voucher.date_start = cursor.getString(index++);
        voucher.date_end = cursor.getString(index++);
        voucher.status = cursor.getString(index++);
        voucher.update_date = cursor.getString(index++);
        voucher.update_by = cursor.getString(index++);
        return voucher;
    }

    public void markOutDated() {
        ContentValues cv = new ContentValues();
        cv.put("updated", "0"); // Set all vouchers to outdated
        // Rows with _id of 0 or below are left untouched and so are not removed by removeOutDated.
        database.update(TABLE_NAME, cv, "_id > ?", new String[] { "0" });
    }

    /**
     * Deletes only rows whose flag is still "0", meaning they were not saved since the last
     * markOutDated.
     */
    public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?", new String[] { "0" });
    }

    public Integer getVoucherCount() {
        Cursor cursor = database.rawQuery("SELECT count(_id) FROM " + TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public boolean checkShopHasValidVoucher(Long shop_id) {
        // An aggregate without GROUP BY returns one row even when the shop has no vouchers, so
        // moveToFirst always lands on a row.
        String SQL_STMT = "SELECT count(_id)"
                + " , voucher_code"
                + " FROM " + TABLE_NAME + " WHERE shop_id=?";
        Cursor cursor2 = database.rawQuery(SQL_STMT, new String[] { shop_id.toString() });
        cursor2.moveToFirst();
        // The logged getCount is the number of result rows, which is 1 for this aggregate, not the
        // number of vouchers.
        Log.i("DB", "Looking up voucher shop=" + shop_id + " getCount=" + cursor2.getCount() + " result=" + cursor2.getInt(1));
        // Column 0 holds the count: a shop with two voucher rows gives 2 and true, one with none
        // gives 0 and false.
        boolean result = cursor2.getInt(0) > 0 ? true : false;
        cursor2.close();
        return result;

    }
}
