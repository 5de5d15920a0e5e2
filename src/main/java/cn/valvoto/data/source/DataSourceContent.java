/*
 * Keeps content records (files, text, links and schedule for each display slot) in a local SQLite
 * table. It hands them to callers as lists, as SparseArrays keyed by position or by ref_type_id,
 * and as maps grouped by slot code. The constructor opens one writable database for all methods
 * and keeps the Context so getButtons can look up the current terminal. save inserts or updates a
 * row by id and sets updated to 1, so calling markOutDated, then save for each kept record, then
 * removeOutDated removes the rows not saved in between. Every read goes through cursorTo, which
 * reads columns by position in COLUMNS order.
 */
package cn.valvoto.data.source;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.Content;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.dbhelper.HelperContent;

import com.valvoto.fmt_mall_haile.dateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class DataSourceContent {

	private static final String LOG_TAG = "DataSourceContent";
	
	private SQLiteDatabase database;
	private HelperContent dbHelper;
	/**
	 * Used only by getButtons to look up the current terminal id.
	 */
	private Context context;
	/**
	 * These positions must match the reads in cursorTo.
	 */
	private String[] COLUMNS = { "_id", "page_name", "page_id", "slot_id", "slot_code", "content_file", "content_text", "content_type", "terminal_id", "duration", "priority", "url", "sub_page_id", "ref_type", "ref_type_id", "action_click", "status", "start_date", "end_date" };
	private static final String TABLE_NAME = "content";

	public DataSourceContent(Context context) {
		dbHelper = new HelperContent(context);
		this.open();
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Content save(Content content) {

		ContentValues cv = new ContentValues();
		cv.put("_id", content.content_id);
		cv.put("page_name", content.page_name);
		cv.put("page_id", content.page_id);
		cv.put("slot_id", content.slot_id);
		cv.put("slot_code", content.slot_code);
		cv.put("content_file", content.content_file);
		cv.put("content_text", content.content_text);
		cv.put("content_type", Content.typeValue(content.content_type));
		cv.put("terminal_id", content.terminal_id );
		cv.put("duration", content.duration);
		cv.put("priority", content.priority);
		cv.put("url", content.url);
		cv.put("sub_page_id", content.sub_page_id);
		cv.put("ref_type", content.ref_type);
		cv.put("ref_type_id", content.ref_type_id);
		cv.put("action_click", content.action_click);
		cv.put("status", content.status);
		cv.put("start_date", content.start_date);
		cv.put("end_date", content.end_date);
		// Marks the row as current, so removeOutDated keeps it after a markOutDated sweep.
		cv.put("updated", "1");

		// If the id exists, the row is updated and the passed object is returned. Otherwise the
		// inserted row is read back by its row id, which gives null if insert returns -1.
		if (exist(content.content_id)){
			database.update(TABLE_NAME, cv, "_id=?", 
					new String[] { content.content_id.toString() });
		} else {
			long insertId = database.insert(TABLE_NAME, null, cv);
			content = getById(insertId);
		}
        
		return content;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Content getById(final Long id) {

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "_id = ?", 
				new String[]{ id.toString() }, null, null, null);

        Content p = null;
        if (cursor.moveToFirst()) {
            p = cursorTo(cursor);
        }

        cursor.close();

        return p;
	}

	public boolean exist(final Integer id) {
		
		Cursor cursor = database.query(true, TABLE_NAME, new String[] { "_id" }, 
				"_id=?", new String[] { id.toString() }, null, null, null, null);
		
		boolean result = false;

		if (cursor.getCount() > 0) {
			result = true;
		}

		cursor.close();
		return result;
	}

	public void delete(final Content content) {
		database.delete(TABLE_NAME, "_id = ?", new String[]{ content.content_id.toString() });
	}

	public void clearData() {
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Keys run from 0 to n minus 1 in the order the query returns rows; the query has no ORDER BY.
	 */
	public SparseArray<Content> getAll() {

		final SparseArray<Content> array = new SparseArray<Content>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		int index = 0;
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			array.put(index, content);
			cursor.moveToNext();
			index++;
		}
		cursor.close();
		return array;
	}
	
	public ArrayList<Content> getContentAll() {

		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		ArrayList<Content> array = new ArrayList<Content>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			array.add(content);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}

	public SparseArray<Content> getContentMulti(final String slot_code) {

		final SparseArray<Content> array = new SparseArray<Content>();
		// Sorted by ascending priority, so key 0 holds the row with the lowest priority value.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code=? ", new String[]{ slot_code }, null,null, "priority");
		cursor.moveToFirst();
		int index = 0;
		while (!cursor.isAfterLast()) {

			Content content = cursorTo(cursor);
			array.put(index, content);
			cursor.moveToNext();
			index++;
		}
		cursor.close();
		return array;
	}

	public ArrayList<Content> getContents(final String slot_code) {

		ArrayList<Content> array = new ArrayList<Content>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code=? ", new String[]{ slot_code }, null,null, "priority");
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			array.add(content);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Returns true when compare_date of start_date against the current time is positive, or of
	 * end_date against it is negative, and logs which case applied. The current time is formatted
	 * as yyyy-MM-dd HH:mm:ss before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isExpire(Content content){
		
		boolean b = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
        String dateNow = sdf.format(now); 
		
		if(dateUtil.compare_date(content.start_date, dateNow) > 0){
			b = true;
			Log.w(LOG_TAG, "File Promon not data_start: "+ content.start_date + " " + content.content_text);
		 }else if(dateUtil.compare_date(content.end_date, dateNow) < 0){
			b = true;
			Log.w(LOG_TAG, "File Promon not data_end: "+ content.end_date + " " + content.content_text);
		 }else{
			b = false;
		 }
		return b;
	}
	
	/**
	 * Returns the slot's row with the lowest priority value. When the slot has no rows it returns
	 * a new empty Content, never null.
	 */
	public Content getContentSingle(final String slot_code) {

		Content c = new Content();
		SparseArray<Content> array = getContentMulti(slot_code);
		if(array.size() > 0){
			c = array.get(array.keyAt(0));
		}
		return c;
	}

	/**
	 * Reads by position in COLUMNS order. Enum.valueOf throws IllegalArgumentException if the
	 * stored type text is not a ContentType constant name.
	 */
	private Content cursorTo(Cursor cursor) {
		int i = 0;
		Content content = new Content();
		content.content_id = cursor.getInt(i++);
		content.page_name = cursor.getString(i++);
		content.page_id = cursor.getInt(i++);
		content.slot_id = cursor.getInt(i++);
		content.slot_code = cursor.getString(i++);
		content.content_file = cursor.getString(i++);
		content.content_text = cursor.getString(i++);
		content.content_type = Content.ContentType.valueOf(cursor.getString(i++));
		content.terminal_id = cursor.getInt(i++);
		content.duration = cursor.getInt(i++);
		content.priority = cursor.getInt(i++);
		content.url = cursor.getString(i++);
		content.sub_page_id = cursor.getInt(i++);
		content.ref_type = cursor.getString(i++);
		content.ref_type_id = cursor.getInt(i++);
		content.action_click = cursor.getString(i++);
		// status is stored as 1/0
		content.status = Boolean.valueOf(cursor.getInt(i++) == 1);
		content.start_date = cursor.getString(i++);
		content.end_date = cursor.getString(i++);

		return content;
	}
	
	/**
	 * Sets updated to 0 for every row with a positive id; rows not saved again before
	 * removeOutDated are deleted.
	 */
	public void markOutDated() {
		ContentValues cv = new ContentValues();
        cv.put("updated", "0");
      
        database.update(TABLE_NAME, cv, "_id > ?", new String[] { "0" });
	}
	
	public void removeOutDated() {
        database.delete(TABLE_NAME, "updated=?",  new String[] { "0" });
	}

	/**
	 * A count query always returns one row, so an empty table gives 0 rather than an empty cursor.
	 */
	public Integer getContentCount() {
		Cursor cursor = database.rawQuery("SELECT count(_id) FROM " + TABLE_NAME, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Builds 30 entries keyed 0 to 29 without touching the database; each has only its content
	 * file set.
	 */
	public SparseArray<Content> getAllDummy() {

		final SparseArray<Content> array = new SparseArray<Content>();
		for(int i=0; i < 30; i++){
			Content c = new Content();
			c.content_file = "1E.jpg";
			array.put(i, c);
		}
		return array;
	}
	
	public HashMap<String, SparseArray<Content>> getAppMenus() {
		HashMap<String, SparseArray<Content>> array = new HashMap<String, SparseArray<Content>>();
		// LIKE with 1C% matches every slot code that begins with 1C.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code LIKE ?", new String[]{ "1C%" }, null, null,null);
		cursor.moveToFirst();
		int index = 0;
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			if(array.get(content.slot_code) == null){
				array.put(content.slot_code, new SparseArray<Content>());
			}
			// Groups rows by slot code, each group keyed by ref_type_id; a later row with the same
			// slot and ref_type_id replaces the earlier one.
			array.get(content.slot_code).put(content.ref_type_id, content);
			cursor.moveToNext();
			index++;
		}
		cursor.close();
		return array;
	}
	
	public HashMap<String, SparseArray<Content>> getButtons(final String[] slot) {
		HashMap<String, SparseArray<Content>> array = new HashMap<String, SparseArray<Content>>();
		
		// The query needs one argument per slot code for the IN list and one more for terminal_id.
		// appendParam builds them from the slots and the current terminal's id.
		String[] params = DataSource.appendParam(slot, Terminal.getTerminal(context).terminal_id.toString());
		// Rows with terminal_id 0 apply to every terminal, as well as rows for this terminal.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code IN ("+ DataSource.makePlaceholders(slot.length) +") AND (terminal_id = 0 OR terminal_id = ?)", 
				params, 
				null, null,null);
		
		cursor.moveToFirst();
		Log.i(LOG_TAG, "Content count:"+cursor.getCount());
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			Log.i(LOG_TAG, "Content "+content);
			if(array.get(content.slot_code) == null){
				array.put(content.slot_code, new SparseArray<Content>());
			}
			// A later row with the same slot and ref_type_id overwrites the earlier one.
			array.get(content.slot_code).put(content.ref_type_id, content);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	public HashMap<String, Content> getPageContentBySlot(final String[] slots) {
		HashMap<String, Content> array = new HashMap<String, Content>();
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code IN ("+ DataSource.makePlaceholders(slots.length) +")", 
				slots, 
				null, null,null);
		
		cursor.moveToFirst();
		int index = 0;
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			// Keeps one Content per slot code; when a slot has several rows, the last one returned
			// wins, and with no ORDER BY that row is not fixed.
			array.put(content.slot_code, content);
			cursor.moveToNext();
			index++;
		}
		cursor.close();
		return array;
	}

	public SparseArray<Content> getBySlotIndexByRefTypeId(final String slot_code) {
		SparseArray<Content> array = new SparseArray<Content>();
		// Ascending priority plus keying by ref_type_id means that when two rows share a ref id,
		// the one with the higher priority value overwrites the other.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code=?", new String[]{ slot_code }, null,null, "priority");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Content content = cursorTo(cursor);
			array.put(content.ref_type_id, content);
			cursor.moveToNext();
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Returns the first matching row, or null if none match.
	 */
	public Content getBySlotByRefTypeId(final String slot_code, final String ref_type_id) {
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, "slot_code=? AND ref_type_id=?", new String[]{ slot_code, ref_type_id }, null,null, null);
		Content p = null;
		if (cursor.moveToFirst()) {
			p = cursorTo(cursor);
		}

        cursor.close();
		return p;
	}

	public SparseArray<Content> getBySlotByMultiRefIds(final String slot_code
			, final String[] refIds) {
		SparseArray<Content> contents = new SparseArray<Content>();
		
		// The slot code goes at index 0 and the ref ids move up by one: slot "A" with refIds
		// {"4","7"} gives {"A","4","7"}.
		String[] params = new String[refIds.length+1];
		params[0] = slot_code;
		for(int i=1; i<=refIds.length; i++){
			params[i] = refIds[i-1];
		}
		Log.w(LOG_TAG, "Shop place holder: "+ DataSource.makePlaceholders(params.length));
		
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, 
				"slot_code=? AND ref_type_id IN ("+ DataSource.makePlaceholders(params.length) +")"
				, params
				, null,null, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			Content p = cursorTo(cursor);
			// Keyed by ref_type_id, so duplicate ref ids keep the last row returned.
			contents.put(p.ref_type_id, p);
	        cursor.moveToNext();
		}
		cursor.close();
		return contents;
	}
}
