/*
 * Product data for a barcode comes from a fixed chain of ProductSearch providers and is kept in
 * three linked tables. search threads one ProductGroup through every provider. save writes one
 * barcode_info row, a barcode_product row per item and a barcode_api row per offer, stamping each
 * item with its row id so update can rewrite it later. loadProduct reads one product back as a
 * ProductList, converting prices into the currency given to the constructor. getBarcodeId and
 * getBarcode map between barcode text and stored ids, and every method uses the shared
 * DatabaseHelper through the application context.
 */
package com.google.zxing.client.android.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.parser.CodeClassifier;
import uk.fenvivel.qrreader.parser.CurrencyConverter;
import uk.fenvivel.qrreader.search.ProductSearch;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.search.provider.AdztecSearch;
import uk.fenvivel.qrreader.search.provider.BestBuySearch;
import uk.fenvivel.qrreader.search.provider.EbaySearch;
import uk.fenvivel.qrreader.search.provider.MiloSearch;
import uk.fenvivel.qrreader.search.provider.SearchUpcSearch;
import uk.fenvivel.qrreader.search.provider.ShoppingSearch;
import uk.fenvivel.qrreader.search.provider.TescoSearch;

/**
 * Looks up product offers for a barcode and stores them in the barcode_info, barcode_product and
 * barcode_api tables. Prices are read back in currencyCode.
 */
public class ProductRepository {
	/**
	 * This is compared against upper-cased stored codes, so it must itself be upper case to match:
	 * "USD" matches a stored "usd", but "usd" matches nothing.
	 */
	private String currencyCode = "";
	/**
	 * Providers are queried in this order. Each receives the group built so far and returns the
	 * group passed to the next.
	 */
	private static ProductSearch[] searchProviders = new ProductSearch[] {
			new BestBuySearch(), new EbaySearch(), new MiloSearch(),
			new SearchUpcSearch(), new ShoppingSearch(), new TescoSearch() };

	public ProductRepository(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * Builds the product group for a barcode by running every provider in turn. AdztecSearch is
	 * queried only when all of them together found no items.
	 */
	public ProductGroup search(String barcode) {
		// CodeClassifier's result becomes the group's kind, which save stores in
		// barcode_info.type.
		ProductGroup group = new ProductGroup(barcode, CodeClassifier.classify(barcode));

		for (ProductSearch searchProvider : searchProviders) {
			Log.d("db", "pokusavam api: " + searchProvider.toString());
			// The returned group replaces the current one, so a provider can add to it or hand
			// back a new group.
			group = searchProvider.search(barcode, group);
		}
		Log.d("qrdb", "Number of products"+group.getItems().size());
		if(group.getItems().size()==0){
			group = new AdztecSearch().search(barcode, group);
		}

		return group;
	}

	/**
	 * Saves a group and returns it, or returns null when the barcode is already stored and
	 * forceSave is false. With forceSave an existing barcode_info row is reused, not inserted
	 * again. There is no transaction, so a failure part way leaves the rows written so far.
	 * SQLException is printed, any other Throwable is ignored, and the group is still returned.
	 */
	public ProductGroup save(ProductGroup group,boolean forceSave) {

		DatabaseHelper historyDb = DatabaseHelper
				.getInstance(GlobalData.getAppContext());

		// -1 means the barcode has no barcode_info row yet.
		long barcodeId = getBarcodeId(group.getLabel());
		// Example: a barcode stored earlier with id 4 gives null here without forceSave; with
		// forceSave, id 4 is reused and new product rows are added beside the old ones.
		if (barcodeId != -1l && !forceSave){
			return null;
		}

		SQLiteDatabase db = historyDb.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();

			// These values are used only when a new barcode_info row is inserted.
			values.put("barcode", group.getLabel());
			values.put("type", group.getKind());

			Log.d("db", "ubacujem pocetni barcode");

			// insert returns the new id, which every product row below points to.
			if (barcodeId == -1l)
				barcodeId = db.insert("barcode_info", null, values);

			for (int i = 0; i < group.getItems().size(); i++) {
				ProductItem pi = group.getItems().get(i);
				values = new ContentValues();

				values.put("barcode_id", barcodeId);
				// Each item is stored with the group's minimum currency and its own minimum price.
				values.put("product_currency", group.getMinCurrency());
				values.put("product_price", pi.getMinPrice());
				values.put("product_image", pi.getImageUrl());
				values.put("product_title", pi.getTitle());
				values.put("product_favorites", 0);
				long rowID = db.insert("barcode_product", null, values);
				// The item's id is its barcode_product row id. update(ProductItem) later
				// updates and deletes by this value.
				pi.setId(rowID);
				group.getItems().get(i).setId(rowID);
				
				// One barcode_api row is written per offer of each provider, all pointing at this
				// product row.
				for (ApiOffers ao : pi.getApiOffers()) {
					for (Product p : ao.getOffers()) {
						values = new ContentValues();

						// The provider is stored by enum ordinal, so reordering PriceSource
						// changes the meaning of rows already saved.
						values.put("api_name", ao.getApi().ordinal());
						values.put("currency_code", p.getCurrency());
						values.put("price", p.getPrice());
						values.put("product_id", rowID);
						values.put("product_url", p.getUrl());
						values.put("store_name", p.getStoreName());

						db.insert("barcode_api", null, values);
					}
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (Throwable e2) {
			// any other failure is ignored and the group is still returned
		}
		// The returned group carries the new row ids on its items.
		return group;
	}

	/**
	 * Loads one saved product with all its offers. Returns null if the row does not exist or a
	 * SQLException occurs. Offers in another currency are converted and written back, so later
	 * reads skip the conversion; an offer that can't be converted keeps its own currency.
	 */
	public ProductList loadProduct(long productId) {
		// A writable database is opened because converted prices may be written back.
		SQLiteDatabase db = DatabaseHelper.getInstance(
				GlobalData.getAppContext())
				.getWritableDatabase();
		Cursor cursor = null;
		ProductList pg = null;
		try {
			Log.d("db", "product id: " + productId);
			// Columns are looked up by name, so select * does not depend on column order.
			cursor = db.rawQuery("select * from barcode_product where id = ?",
					new String[] { "" + productId });
			if (cursor.moveToFirst()) {
				// Any value above 0 counts as starred.
				boolean starred = cursor.getInt(cursor
						.getColumnIndex("product_favorites")) > 0;
				String image = cursor.getString(cursor
						.getColumnIndex("product_image"));
				String title = cursor.getString(cursor
						.getColumnIndex("product_title"));

				// The ProductList starts with no offers, and the loop below fills getProducts().
				pg = new ProductList(image, title, "", true);

				pg.setStarred(starred);
				pg.setId(productId);
				// Closed before the variable is reused for the offers query, because the finally
				// block closes only the last cursor.
				cursor.close();

				cursor = db.rawQuery(
						"select * from barcode_api where product_id = ?",
						new String[] { "" + productId });
				while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndex("id"));
					String storeName = cursor.getString(cursor
							.getColumnIndex("store_name"));
					String productUrl = cursor.getString(cursor
							.getColumnIndex("product_url"));
					double price = cursor.getDouble(cursor
							.getColumnIndex("price"));
					String currencyCode = cursor.getString(cursor
							.getColumnIndex("currency_code"));
					int apiType = cursor.getInt(cursor
							.getColumnIndex("api_name"));
					// Reverses the ordinal stored on save; the PriceSource order must match what
					// was written.
					PriceSource apiName = PriceSource.values()[apiType];

					// Prices in another currency are converted and stored back
					if (!(currencyCode.toUpperCase().equals(this.currencyCode))) {
						CurrencyConverter cc = new CurrencyConverter();
						try {
							// Example: with USD as target, a stored EUR offer is converted by
							// CurrencyConverter and its row rewritten as USD, so on the next load
							// the codes compare equal and conversion is skipped.
							price = cc.convert(price, currencyCode,
									this.currencyCode);
							currencyCode = this.currencyCode;
							ContentValues values = new ContentValues();
							values.put("currency_code", currencyCode);
							values.put("price", price);
							// The update goes by the offer row's own id, so only this offer
							// changes.
							db.update("barcode_api", values, "id = " + id, null);
						} catch (Exception e) {
							// not converted: the offer keeps its own price and currency, and
							// is not written back, so a later read converts it
						}
					}

					ProductOffer product = new ProductOffer(apiName, price,
							currencyCode, productUrl,storeName);

					pg.getProducts().add(product);
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			// A partly built list is dropped on an SQL error.
			pg = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return pg;
	}

	/**
	 * Rewrites the summary columns of the product row and replaces all of its barcode_api rows,
	 * deleting them and then inserting the current offers. getId() must hold the row id set
	 * on save.
	 */
	public void update(ProductItem product) {
		SQLiteDatabase db = DatabaseHelper.getInstance(
				GlobalData.getAppContext())
				.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			// Summary columns come from the item's current state; product_title and barcode_id
			// keep their stored values.
			values.put("product_currency", product.getMinCurrency());
			values.put("product_price", product.getMinPrice());
			values.put("product_favorites", product.isStarred() ? 1 : 0);
			values.put("product_image", product.getImageUrl());

			db.update("barcode_product", values, "id = "
					+ product.getId(), null);
			
			// Deleting and then inserting makes the stored offers equal getApiOffers(); with no
			// transaction, an error after the delete leaves only the offers inserted before it.
			db.delete("barcode_api", "product_id = "+product.getId(), null);
			
			for (ApiOffers ao : product.getApiOffers()) {
				for (Product p : ao.getOffers()) {
					values = new ContentValues();

					values.put("api_name", ao.getApi().ordinal());
					values.put("currency_code", p.getCurrency());
					values.put("price", p.getPrice());
					values.put("product_id", product.getId());
					values.put("product_url", p.getUrl());
					values.put("store_name", p.getStoreName());

					db.insert("barcode_api", null, values);
				}
			}

		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the barcode_info id for the barcode, or -1 if it is absent or the query fails.
	 */
	public long getBarcodeId(String barcode) {
		SQLiteDatabase db = DatabaseHelper.getInstance(
				GlobalData.getAppContext())
				.getWritableDatabase();
		long barcodeId = -1;
		Cursor cursor = null;
		try {
			// Bound argument; if several rows share the barcode, the first row's id is returned.
			cursor = db.rawQuery("select * from barcode_info where barcode = ?",
					new String[] { barcode });
			if (cursor.moveToFirst()) {
				barcodeId = cursor.getLong(cursor.getColumnIndex("id"));
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return barcodeId;
	}
	
	/**
	 * Resolves a barcode_product id to its barcode text through barcode_id. Returns null if either
	 * row is missing.
	 */
	public String getBarcode(long productId){
		String barcode = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(
				GlobalData.getAppContext())
				.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from barcode_product where id = ?",
					new String[] { "" + productId });
			if (cursor.moveToFirst()) {
				long barcodeId = cursor.getLong(cursor.getColumnIndex("barcode_id"));
				// The first cursor is closed before the variable is reused; barcode_id is the
				// barcode_info id written by save.
				cursor.close();
				cursor = db.rawQuery("select * from barcode_info where id = ?",
						new String[] { "" + barcodeId });
				if(cursor.moveToFirst()){
					barcode = cursor.getString(cursor.getColumnIndex("barcode"));
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return barcode;
	}
}
