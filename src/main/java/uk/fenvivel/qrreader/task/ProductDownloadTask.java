/*
 * Fetches offers for one barcode in the background and stores them. A ProductRepository built with
 * the current currency setting searches the barcode, then save stores the found group using the
 * skipEmpty flag. The saved items come back together with the originating scan item under result
 * code 1.
 */
package uk.fenvivel.qrreader.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import com.google.zxing.client.android.b.ProductRepository;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ScanResult;
import uk.fenvivel.qrreader.service.BackgroundTask;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;

public class ProductDownloadTask extends BackgroundTask {

	String barcode;
	ScanResult item;
	GlobalData globalData;
	boolean skipEmpty;

	public ProductDownloadTask(TaskListener listener, Context context,
			String barcode, ScanResult item, boolean skipEmpty) {
		super(listener, context);
		this.globalData = (GlobalData) context.getApplicationContext();
		this.barcode = barcode;
		this.item = item;
		this.skipEmpty = skipEmpty;
	}

	protected TaskResult downloadProducts(Void... params) {
		ProductRepository repo = new ProductRepository(globalData.getCurrency());
		Log.d("servis", "task zapocinje product download " + barcode);
		ProductGroup products = repo.search(barcode);

		TaskResult taskResult = new TaskResult(1);
		Log.d("servis", "skinuto produkata: " + products.getItems().size());
		// The group returned by save replaces the searched one. A null return makes the task hand
		// back null instead of a result, so no products reach the listener.
		products = repo.save(products, skipEmpty);
		
		if (products == null) {
			taskResult = null;
		} else {
			ArrayList<ProductItem> pi = products.getItems();
			Log.d("servis", "cuvaj u db:" + barcode);
			
			Log.d("servis", "sacuvao u db "+ barcode);
			taskResult.put("products", pi);
			// The scan item is passed back as given, so the listener can tie the products to the
			// scan that asked for them.
			taskResult.put("item", item);
		}
		return taskResult;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadProducts((Void[]) params);
	}

}
