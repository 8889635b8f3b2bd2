package uk.fenvivel.qrreader.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.b.DatabaseHelper;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

import java.util.ArrayList;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.parser.CurrencyConverter;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ScanResult;
import uk.fenvivel.qrreader.service.BackgroundTask;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;

/**
 * Builds the scan history, newest first, marking each entry as product or not and attaching stored
 * offers where they exist. With skipEmpty set, only favourites are kept, and this holds in every
 * branch; without it, only history rows (flag 1) are kept.
 */
public class HistoryLoadTask extends BackgroundTask {
	boolean skipEmpty;
	GlobalData globalData;

	public HistoryLoadTask(TaskListener listener, Context context,
			boolean skipEmpty) {
		super(listener, context);
		this.skipEmpty = skipEmpty;
		globalData = (GlobalData) context.getApplicationContext();
	}

	private static final String[] historyColumns = new String[] {
			"text", "display",
			"format", "timestamp",
			"type" };
	/**
	 * These indexes follow the order of historyColumns. Reordering the array means renumbering
	 * them.
	 */
	private static final int textColumn = 0;
	private static final int displayColumn = 1;
	private static final int formatColumn = 2;
	private static final int timestampColumn = 3;
	private static final int detailsColumn = 4;

	// Returns the id of the stored barcode, or -1 when it is not stored.
	private long findBarcodeId(String barcode, SQLiteDatabase db) {
		long ret = -1;
		Cursor cursor = null;
		// A SQLException is printed and also yields -1, so a failed query reads the same as an
		// absent barcode.
		try {
			cursor = db.rawQuery(
					"select * from barcode_info where barcode = ?",
					new String[] { barcode });
			if (cursor.moveToFirst()) {
				ret = cursor.getLong(cursor.getColumnIndex("id"));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;

	}

	protected TaskResult loadHistory(Void... params) {
		SQLiteDatabase database = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		ArrayList<ScanResult> items = new ArrayList<ScanResult>();
		Cursor cursor = null;
		try {
			String orderBy = "timestamp DESC";

			 cursor = database.query("history", historyColumns,
					null, null, null, null, orderBy);

			while (cursor.moveToNext()) {
				ScanResult item = new ScanResult();
				Long details = cursor.getLong(detailsColumn);
				// the history lists only rows with flag 1; a favourite deleted from it keeps 2
				if (!skipEmpty && (details & 1L) == 0)
					continue;
				// An unknown format name makes BarcodeFormat.valueOf throw, which ends the whole
				// load. The finally block still closes the history cursor.
				Result result = new Result(cursor.getString(textColumn), null,
						null, BarcodeFormat.valueOf(cursor.getString(formatColumn)), cursor.getLong(timestampColumn));
				item.setBarcodeResult(result);
				ParsedResult parsedResult = ResultParser
						.parseResult(result);
				item.setDisplayText(cursor.getString(displayColumn));
				// the value 2 in the details column marks a favourite
				item.setFavorite((details & 2L) != 0);
				if (parsedResult.getType() == ParsedResultType.PRODUCT || parsedResult.getType() == ParsedResultType.ISBN) {
					Log.d("qrbug", "Nije PRAZAN!");
					long barcodeId = findBarcodeId(result.getText(), database);
					// Product codes with no stored barcode are returned with loaded false and no
					// product list.
					if (barcodeId == -1) {
						item.setComplete(true);
						item.setSearching(false);
						if ((skipEmpty) && !item.isFavorite())
							continue;
						Log.d("db", "NEMA BARCODA U BAZI");
						items.add(item);
							
						continue;
					}
					Log.d("db", "IMA BARCODA U BAZI");
					Cursor productCursor = database.rawQuery(
							"select * from barcode_product where barcode_id = ?",
							new String[] { barcodeId + "" });
					ArrayList<ProductItem> pi = new ArrayList<ProductItem>();

					while (productCursor.moveToNext()) {
						long id = productCursor.getLong(productCursor
								.getColumnIndex("id"));
						String title = productCursor
								.getString(productCursor
										.getColumnIndex("product_title"));
						String imageUrl = productCursor
								.getString(productCursor
										.getColumnIndex("product_image"));
						boolean starred = productCursor
								.getInt(productCursor
										.getColumnIndex("product_favorites")) == 1;
						String currency = productCursor
								.getString(productCursor
										.getColumnIndex("product_currency"));
						double price = productCursor
								.getDouble(productCursor
										.getColumnIndex("product_price"));
						// The stored currency is upper-cased before it is compared with the
						// setting. On a mismatch the row is rewritten with the current currency
						// and the converted price, so the stored row follows the setting; a price
						// that can't be converted keeps its own currency and is not rewritten.
						if (!currency.toUpperCase().equals(
								globalData.getCurrency())) {
							CurrencyConverter currencyConverter = new CurrencyConverter();
							try {
								price = currencyConverter.convert(price,
										currency, globalData.getCurrency());

								currency = globalData.getCurrency();
								ContentValues arguments = new ContentValues();
								arguments.put("product_currency",
										currency);
								arguments.put("product_price", price);
								database.update("barcode_product", arguments, "id = " + id, null);
							} catch (Exception e) {
							}
						}

						ProductItem entry = new ProductItem(title, starred, id);
						entry.setMinCurrency(currency);
						entry.setMinPrice(price);
						entry.setImageUrl(imageUrl);
						pi.add(entry);
					}
					productCursor.close();
					// An empty offer list is still attached, so the entry counts as loaded with
					// zero products.
					if (pi.size() == 0) {
						if ((skipEmpty) && !item.isFavorite())
							continue;
						item.setComplete(true);

						item.setSearching(true);
						item.setResults(pi);
						items.add(item);
						continue;
					}
					if ((skipEmpty) && !item.isFavorite()) {
						continue;
					}
					item.setComplete(true);

					item.setSearching(true);
					item.setResults(pi);
					items.add(item);

				} else {
					if ((skipEmpty) && !item.isFavorite())
						continue;

					Log.d("qrbug", "PRAZAN!");
					item.setComplete(false);
					item.setSearching(true);
					items.add(item);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		TaskResult tr = new TaskResult(0);
		tr.put("items", items);
		return tr;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadHistory((Void[]) params);
	}
}
