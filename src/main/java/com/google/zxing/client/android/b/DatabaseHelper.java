/*
 * Defines the single SQLite database behind HistoryStore, CreatedCodeStore and ProductRepository.
 * getInstance hands out one shared helper. onCreate builds all five tables for a new install, and
 * onUpgrade brings older files forward by adding tables. barcode_product rows point at
 * barcode_info by barcode_id, and barcode_api rows point at barcode_product by product_id; the
 * callers keep these links, as no foreign keys are declared.
 */
package com.google.zxing.client.android.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database holding the scan history, created codes and barcode product data.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One helper for the history, created codes and product tables.
     */
    private static final String DB_NAME = "qr_reader_history.db";
    /**
     * Raising this number makes existing databases run onUpgrade on next open.
     */
    private static final int DB_VERSION = 8;
    
    /**
     * Set once by the first getInstance call and never cleared.
     */
    private static DatabaseHelper instance;
    
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * One instance per process; the context passed on the first call is the one kept. Synchronized
     * so concurrent first calls still create only one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // history.type holds bit flags: 1 marks a history entry, 2 a favorite.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER, type INTEGER);");
        // created.path holds the image file name, and qrtype holds the type value given when the
        // code was created.
        db.execSQL("CREATE TABLE created (id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER, path TEXT, qrtype INTEGER );");
        // barcode_info.barcode is the barcode text that history rows are matched against when a
        // product is deleted.
        db.execSQL("CREATE TABLE barcode_info (id INTEGER PRIMARY KEY, barcode TEXT, type INTEGER );");
        db.execSQL("CREATE TABLE barcode_product (id INTEGER PRIMARY KEY, barcode_id INTEGER, product_price REAL, product_currency TEXT, product_image TEXT, product_title TEXT, product_favorites INTEGER );");
        // api_name holds a PriceSource ordinal; price here is per offer, while product_price in
        // barcode_product is the item's summary.
        db.execSQL("CREATE TABLE barcode_api (id INTEGER PRIMARY KEY, api_name INTEGER, store_name TEXT, product_id INTEGER, product_url TEXT, price REAL, currency_code TEXT );");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("qr", "baza upgrader!!!");
        Log.d("qr", "old "+oldVersion);
        Log.d("qr", "new "+newVersion);
    	// Databases from before version 5 have no created table.
    	if(oldVersion < 5)
        {
        	  db.execSQL("CREATE TABLE created (id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER, path TEXT, qrtype INTEGER );");
        	  // Existing history rows get an empty display, the same value addToHistory writes for
        	  // new rows.
        	  db.execSQL("UPDATE history SET display='';");
        }
        // These three tables are created on every upgrade whatever oldVersion is. Their schemas
        // must match onCreate.
        db.execSQL("CREATE TABLE barcode_info (id INTEGER PRIMARY KEY, barcode TEXT, type INTEGER );");
        db.execSQL("CREATE TABLE barcode_product (id INTEGER PRIMARY KEY, barcode_id INTEGER, product_price REAL, product_currency TEXT, product_image TEXT, product_title TEXT, product_favorites INTEGER );");
        db.execSQL("CREATE TABLE barcode_api (id INTEGER PRIMARY KEY, api_name INTEGER, store_name TEXT, product_id INTEGER, product_url TEXT, price REAL, currency_code TEXT );");
    }
}
