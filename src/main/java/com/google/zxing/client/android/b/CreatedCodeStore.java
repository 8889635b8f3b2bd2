/*
 * Created codes live in the created table of the shared database, each with an image file named
 * after its row id. add writes a row and its file name, and getQuickActions turns every row into a
 * QuickAction, newest first. delete drops both the row and the file from the activity's private
 * files, and setDisplay changes only the label. The activity given to the constructor supplies
 * both the database context and the file storage.
 */
package com.google.zxing.client.android.b;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.model.QuickAction;

/**
 * Store for codes created by the user and they are used as quick actions
 */

public class CreatedCodeStore {

    /**
     * getQuickActions() reads these columns by position: 0 text, 1 display, 2 format, 4 path,
     * 5 qrtype. Changing the order breaks it.
     */
    private static final String[] COLUMNS = { "text", "display",
            "format", "timestamp", "path", "qrtype" };

    private final Activity activity;

    public CreatedCodeStore(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inserts a created code and returns the image file name derived from its row id. For example,
     * row 7 gives "7.png". The id is known only after the insert, so the path is stored by a
     * second update.
     */
    public String add(String contents, String format, String display, int isProduct) {

        // This is the same shared helper HistoryStore uses, so both write to one database file.
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getWritableDatabase();
        String path = "";
        long date = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("text", contents);
        values.put("format", format);
        values.put("display", display);
        // isProduct goes into qrtype and comes back unchanged through setIconRes in
        // getQuickActions.
        values.put("qrtype", isProduct);
        values.put("timestamp", date);

        long rowId = db.insert("created", "timestamp", values);
        path = rowId + ".png";

        values = new ContentValues();
        values.put("path", path);
        // The row is found again by the id just assigned.
        db.update("created", values, "id=?", new String[]{Long.toString(rowId)});

        return path;
    }
    
    public List<QuickAction> getQuickActions()
    {
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(activity);
        List<QuickAction> quickActions = new ArrayList<QuickAction>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // There is no selection, so every created row becomes a quick action, latest timestamp
            // first.
            cursor = db.query("created", COLUMNS, null, null, null,
                    null, "timestamp DESC");
            while (cursor.moveToNext()) {
                QuickAction qa = new QuickAction();
                
                // Display text is preferred. When it is null or blank, the format is shown
                // instead.
                String label = cursor.getString(1);
                if (label != null && label.trim().length() > 0) {
                    qa.setLabel(label);
                } else {
                    qa.setLabel(cursor.getString(2));
                }
                // The code's text becomes the action's value, and the stored file name becomes its
                // uri.
                qa.setValue(cursor.getString(0));
                qa.setUri (cursor.getString(4));
            	qa.setIconRes(cursor.getInt(5));
                quickActions.add(qa);
             
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return quickActions;
    }
    
    /**
     * The deleted file name follows the "<id>.png" pattern from add(String, String, String, int).
     */
    public void delete(long id)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
        // deleteFile reports a missing file by returning false, which is not checked, so a row
        // without an image file is still deleted.
        db.delete("created", "id=?", new String[]{Long.toString(id)});
        activity.deleteFile(Long.toString(id)+".png");
      
    }
    public void setDisplay(long id, String display)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display", display);
        // Only display changes; setting it blank makes getQuickActions show the format instead.
        db.update("created", values, "id=?", new String[]{Long.toString(id)});
      
    }
}
