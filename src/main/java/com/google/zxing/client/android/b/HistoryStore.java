/*
 * Scanned codes are rows of the history table, keyed by their scan timestamp and typed by bit
 * flags: 1 for history, 2 for favorite. addToHistory writes a row with flag 1. setFavorite,
 * toggleFavorite and removeFromHistory read the flags with getType, change one bit and write back
 * through setType, which deletes a row left with no flag. getEntries selects rows by a flag mask
 * into QrResult items, and deleteProduct works on the product tables, removing the history row
 * once a barcode's last product is gone.
 */
package com.google.zxing.client.android.b;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.zxing.Result;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.QrResult;

/**
 * Access to the history of scanned codes and to saved barcode products.
 */
public final class HistoryStore {

    private static final String TAG = HistoryStore.class.getSimpleName();

    /**
     * Column read by getType(long timestamp).
     */
    private static final String[] TYPE_COLUMNS = { "type" };
    /**
     * getEntries(int) reads these by position: 0 text, 1 display, 2 format, 3 timestamp.
     */
    private static final String[] COLUMNS = { "text", "display", "format",
            "timestamp" };
    private static final DateFormat DATE_FORMAT = DateFormat
            .getDateTimeInstance();

    /**
     * Supplies the helper's context and the intent read by addToHistory.
     */
    private final Activity activity;

    public HistoryStore(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rows are keyed by timestamp. A type of 0 means no flag is left, so the row is deleted
     * instead of updated.
     */
    private void setType(long timestamp, int type) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getWritableDatabase();
        if (type != 0) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            // The key is written into the clause as digits, for example timestamp==12345, and
            // every row with that value changes.
            db.update("history", values, "timestamp==" + timestamp, null);
        } else {
            db.delete("history", "timestamp==" + timestamp, null);
        }

    }

    /**
     * Returns the type flags of the entry, or 0 when no row has this timestamp.
     */
    public int getType(long timestamp) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getReadableDatabase();

        Cursor cursor = null;
        try {
            // SQLite column names ignore case, so TIMESTAMP names the timestamp column.
            cursor = db.query("history", TYPE_COLUMNS, "TIMESTAMP==" + timestamp,
                    null, null, null, "timestamp DESC");
            if (cursor.moveToFirst()) {
                // Only the first matching row counts, and its type is read as text and parsed to
                // an int.
                return Integer.parseInt(cursor.getString(0));
            } else
                return 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns entries whose type shares a bit with the mask, newest first. For example, 1 gives
     * history, 2 favorites and 3 both.
     */
    public List<QrResult> getEntries(int type) {
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(activity);
        List<QrResult> history = new ArrayList<QrResult>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The clause type&mask is true when non-zero: with mask 2, type 3 matches (3&2 is 2)
            // and type 1 does not (1&2 is 0).
            cursor = db.query("history", COLUMNS, "type&" + type, null, null,
                    null, "timestamp DESC");
            while (cursor.moveToNext()) {
                // Only text, format and timestamp are rebuilt; raw bytes and result points stay
                // null. valueOf needs the enum name that addToHistory stored with toString().
                Result result = new Result(cursor.getString(0),
                        null, null, com.google.zxing.BarcodeFormat.valueOf(cursor.getString(2)),
                        cursor.getLong(3));
                // isFavorite runs another query for each row.
                QrResult item = new QrResult(result, cursor.getString(1),
                        isFavorite(cursor.getLong(3)));
                history.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return history;

    }

    public void setDisplay(long timestamp, String display) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display", display);
        db.update("history", values, "timestamp==" + timestamp, null);

    }

    /**
     * Sets or clears flag 2. For example, 1 becomes 3 when favorited and 3 becomes 1 when
     * unfavorited. A favorite-only entry, 2, drops to 0 and is deleted.
     */
    public void setFavorite(long timestamp, boolean isFavorite) {

        // A missing row reads as 0, so favoriting then updates no row and unfavoriting deletes no
        // row.
        int type = getType(timestamp);
        if (isFavorite)
            setType(timestamp, type | 0x00000002);
        else
            setType(timestamp, type & (~0x00000002));
    }

    /**
     * Earlier rows with the same text are removed first, so a rescan leaves one entry. It gets the
     * new timestamp and type 1, so a previous favorite flag is lost.
     */
    public void addToHistory(Result result) {
        // The flag comes from the intent of the activity passed to the constructor.
        Intent intent = activity.getIntent();
        // The caller may turn off saving to the history.
        boolean save = intent.getBooleanExtra("SAVE_HISTORY", true);
        if (save) {
            SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                    .getWritableDatabase();

            // The match is on exact text, so the same code scanned again replaces its row.
            db.delete("history", "text=?", new String[] { result.getText() });

            ContentValues values = new ContentValues();
            values.put("text", result.getText());
            values.put("format", result.getBarcodeFormat().toString());
            values.put("display", "");
            // The Result's timestamp becomes the key that every other method here uses.
            values.put("timestamp", result.getTimestamp());
            values.put("type", 1);
            db.insert("history", "timestamp", values);
        }
    }

    /**
     * Sets the favorite flag of a barcode_product row.
     */
    public void setProductFavorite(long productId, boolean isFavorite) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getWritableDatabase();
        ContentValues values = new ContentValues();
        // Written as 1 or 0; ProductRepository.loadProduct treats any value above 0 as starred.
        values.put("product_favorites", isFavorite ? 1 : 0);

        // An unknown productId updates no row and raises no error.
        db.update("barcode_product", values, "id = " + productId, null);
    }

    /**
     * True when flag 2 is set; false also for a missing row.
     */
    public boolean isFavorite(long timestamp) {
        // Example: type 3 gives 3&2 = 2, so true; type 1 gives 0, so false.
        return (getType(timestamp) & 2) > 0;
    }

    /**
     * Toggles flag 2 and returns the new favorite state.
     */
    public boolean toggleFavorite(long timestamp) {
        boolean newValue = false;
        int type = getType(timestamp);

        // Turning off a favorite-only entry, type 2, leaves 0, so the row is deleted and false is
        // returned.
        if ((type & 2) > 0) {
            setFavorite(timestamp, false);

        } else {
            setFavorite(timestamp, true);
            newValue = true;
        }
        return newValue;
    }

    /**
     * Clears flag 1. An entry that is only in history, type 1, is deleted; a favorite stays as
     * type 2.
     */
    public void removeFromHistory(long timestamp) {

        int type = getType(timestamp);

        // For a missing row the type is 0, and the delete that follows removes nothing.
        setType(timestamp, type & (~1));
    }

    /**
     * Removes a product and its offers. Errors other than SQLException propagate.
     */
    public void deleteProduct(long productId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity)
                .getWritableDatabase();
        try {

            // A distinct query on barcode_id, of which only the first row is used.
            Cursor cursor = db.query(true, "barcode_product",
                    new String[] { "barcode_id" }, "id=" + productId, null,
                    null, null, null,null);

            if (cursor.moveToFirst()) {
                long barcodeId = cursor.getLong(0);
                cursor.close();

                db.delete("barcode_api", "product_id=" + productId, null);
                db.delete("barcode_product", "id=" + productId, null);

                // If any other product still shares the barcode, barcode_info and the history row
                // are kept.
                Cursor productCursor = db.query(true, "barcode_product",
                        new String[] { "id" }, "barcode_id=" + barcodeId,
                        null, null, null, null,null);
                // The last product of a barcode also removes the barcode and its history entry
                if (!productCursor.moveToFirst()) {

                    Cursor barcodeCursor = db.query(true, "barcode_info",
                            new String[] { "barcode" }, "id=" + barcodeId,
                            null, null, null, null,null);

                    if (barcodeCursor.moveToFirst()) {
                        String barcode = barcodeCursor.getString(0);
                        barcodeCursor.close();
                        db.delete("barcode_info", "id=" + barcodeId, null);

                        // History rows are linked to the barcode only by equal text.
                        int deletedHistory = db.delete("history", "text=?",
                                new String[] { String.valueOf(barcode) });
                        Log.d("qrs", "Uklonjen poslednji entry "
                                + deletedHistory + " , " + barcode);
                    } else {
                        barcodeCursor.close();
                    }
                }
                productCursor.close();
            } else {
                cursor.close();
            }
        } catch (SQLException e1) {
            // The error is printed and the method returns; deletes already done stay, since
            // nothing runs in a transaction.
            e1.printStackTrace();
        }

    }

}
