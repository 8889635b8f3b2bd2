/*
 * Stores generated codes in the "created" table. addItem inserts a row and derives its image file
 * name from the new row id, getAllItems reads every row newest first into list items, and the
 * remaining methods delete or edit one row by id. Each method builds its own helper and database
 * handle and closes the database in a finally block, so no connection is held between calls.
 */
package com.google.zxing.client.android.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.model.CreatedListItem;

public class CreatedManager {
	/**
	 * Column order matters because getAllItems reads by position: 0 text, 1 display, 2 format, 4
	 * path, 5 qrtype; timestamp at 3 is fetched but never read.
	 */
	private static final String[] EXPORT_COL_PROJECTION = {
		"text",
		"display",
		"format",
		"timestamp",
		"path",
		"qrtype"
	 };

	private final Activity activity;

	public CreatedManager(Activity activity) {
		this.activity = activity;
	}

	public String addItem(String text, String format, String display, int type) {
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		String path;
		try {
			long ts = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("text", text);
			values.put("format", format);
			values.put("display", display);
			values.put("qrtype", type);
			values.put("timestamp", ts);
			// The second argument names timestamp as the column SQLite may set to NULL if values
			// were empty; here values always carries ts.
			long id = db.insert("created", "timestamp", values);
			// The file name is tied to the row id, e.g. id 7 gives "7.png"; deleteItem removes the
			// file by the same rule.
			path = id + ".png";
			ContentValues values2 = new ContentValues();
			values2.put("path", path);
			// the new row is found again by its id
			db.update("created", values2,
					  "id=?",
					  new String[]{Long.toString(id)});
		} finally {
			db.close();
		}
		return path;
	}

	public List<CreatedListItem> getAllItems() {
		SQLiteOpenHelper helper = new DBHelper(activity);
		List<CreatedListItem> items = new ArrayList<CreatedListItem>();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("created", EXPORT_COL_PROJECTION, null, null, null, null, "timestamp DESC");
		
			while (cursor.moveToNext()) {
				CreatedListItem item = new CreatedListItem();
				String alias = cursor.getString(1);
				// A blank alias such as "  " counts as unset, so the item title falls back to the
				// format column.
				if(alias != null && alias.trim().length() > 0){
					item.setText(alias);
				}else{
					item.setText(cursor.getString(2));
				}
				item.setContent(cursor.getString(0));
				item.setPath(cursor.getString(4));
				item.setType(cursor.getInt(5));
				items.add(item);
			}
			return items;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public void deleteItem(long id){
			SQLiteOpenHelper helper = new DBHelper(activity);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("created", "id=?" , new String[] {Long.toString(id)});
				// The row goes first, then the image file named by addItem's id rule is removed
				// from the app's private files.
				activity.deleteFile(Long.toString(id) + ".png");
			} finally {
				db.close();
			}	
	}
	
	//Sets the alias for the item
	public void setAlias(long id, String value){
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("display", value);
			db.update("created", values, "id=?" , new String[] {Long.toString(id)});
		} finally {
			db.close();
		}	
	}
	
	//Sets the item contents
	public void setContents(long id, String value){
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("text", value);
			db.update("created", values, "id=?" , new String[] {Long.toString(id)});
		} finally {
			db.close();
		}	
	}	
}
