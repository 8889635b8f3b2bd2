package uk.fenvivel.qrreader.task;

import android.content.Context;
import android.util.Log;

import com.google.zxing.client.android.b.ProductRepository;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.service.BackgroundTask;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;

public class ProductRefreshTask extends BackgroundTask {

	ProductList item;
	GlobalData globalData;

	public ProductRefreshTask(TaskListener listener, Context context,
			ProductList item) {
		super(listener, context);

		this.item = item;
		globalData = (GlobalData) context.getApplicationContext();
	}

	/**
	 * Converts a ProductItem into a ProductList. The starred flag and the id are
	 * kept unchanged, and every ADZTEC offer is dropped.
	 */
	public static ProductList toItem(ProductItem pi) {

		ProductList ret = new ProductList(pi.getImageUrl(), pi.getTitle(),
				"", true);
		ret.setStarred(pi.isStarred());
		ret.setId(pi.getId());
		for (ApiOffers apio : pi.getApiOffers()) {
			for (Product p : apio.getOffers()) {
				if (apio.getApi() != PriceSource.ADZTEC) {
					ProductOffer po = new ProductOffer(apio.getApi(),
							p.getPrice(), p.getCurrency(), p.getUrl(),
							p.getStoreName());
					ret.getProducts().add(po);
				}
			}
		}
		return ret;
	}

	protected TaskResult refreshProduct(Void... params) {
		ProductRepository repo = new ProductRepository(globalData.getCurrency());
		Log.d("pupdate", "currencyyja: " + globalData.getCurrency());

		
		String barcode =  repo.getBarcode(item.getId());
		Log.d("pupdate", "barcode: " + barcode);
		
		ProductGroup products = repo.search(barcode);
		ProductItem pi = null;
		// The first product whose title equals the item's description wins. With no exact match,
		// the task returns null.
		for (ProductItem temp : products.getItems()) {
			if (temp.getTitle().equals(item.getTitle())) {
				pi = temp;
				Log.d("pupdate", "nadjen match: " + item.getTitle());
				break;
			}
		}
		if (pi == null) {
			return null;
		}
		// Both fields are copied from the old item before pi is passed to repo.update. That call and
		// toItem therefore see the starred flag and id of the item being refreshed.
		pi.setStarred(item.isStarred());
		pi.setId(item.getId());
		repo.update(pi);
		
		TaskResult ret = new TaskResult(3);
		ret.put("item", toItem(pi));

		return ret;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return refreshProduct((Void[]) params);
	}

}
