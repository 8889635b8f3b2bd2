/*
 * Loads one stored product and its offers by id, drops every ADZTEC offer, and sorts the remaining
 * offers with RankComparator. The list is returned under result code 2.
 */
package uk.fenvivel.qrreader.task;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.parser.RankComparator;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.service.BackgroundTask;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;

import com.google.zxing.client.android.b.ProductRepository;

public class ProductLoadTask extends BackgroundTask {
	long productId;
	GlobalData globalData;

	public ProductLoadTask(TaskListener listener, Context context, long productId) {
		super(listener, context);
		this.productId = productId;
		globalData = (GlobalData) context.getApplicationContext();
	}

	private static final String[] columns = new String[] {
			"text", "display",
			"format", "timestamp",
			"type" };

	protected TaskResult loadProduct(Void... params) {
		// The repository is built with the current currency setting.
		ProductRepository repo = new ProductRepository(globalData.getCurrency());
		Log.d("qrs", "PRODUCT ID "+productId);
		ProductList item = repo.loadProduct(productId);
		
		for (int i = 0; i < item.getProducts().size(); i++) {
			if (item.getProducts().get(i).getApi() == PriceSource.ADZTEC) {
				item.getProducts().remove(i);
				// Stepping back after a removal makes the element that shifted into slot i get
				// checked too. For example, with ADZTEC offers at 0 and 1, removing 0 moves the
				// second to 0, and i returns to 0 after the increment.
				i--;
			}
		}

		Collections.sort(item.getProducts(), new RankComparator());
		TaskResult tr = new TaskResult(2);
		tr.put("item", item);
		return tr;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadProduct((Void[]) params);
	}
}
