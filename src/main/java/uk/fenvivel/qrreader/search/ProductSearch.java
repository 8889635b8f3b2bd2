/*
 * Base of every price provider: a subclass sets store in its constructor and implements
 * fetchProducts, and search runs it and files each result into the given ProductGroup. Each
 * product becomes its own item holding one ApiOffers for this store with that product as its
 * offer. Any exception from fetching is logged and swallowed, so the group comes back with
 * whatever was added before the failure.
 */
package uk.fenvivel.qrreader.search;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;

public abstract class ProductSearch {
	public PriceSource store;
	protected abstract ArrayList<Product> fetchProducts(String codeValue);
	
	/**
	 * Lines are joined with their line breaks dropped, read in the platform default charset; the
	 * JSON providers parse this single string.
	 */
	protected String readStream(InputStream content) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		StringBuffer sb = new StringBuffer();
		
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		
		return sb.toString();
	}
	
	public ProductGroup search(String codeValue, ProductGroup pg) {
		try {
			ArrayList<Product> results = fetchProducts(codeValue);
			Log.d("qrs", "-- API "+ store.toString()+" RETURNED PRODUCTS NO -- "+results.size());
			
			if (results.size() != 0) {
				for(int i = 0; i < results.size(); i++) {
					// Double quotes are removed from the product's own name as well as from the
					// item label built from it.
					results.get(i).setName(results.get(i).getName().replace("\"", ""));
					pg.addItem(new ProductItem(results.get(i).getName(), false, -1)).addApiOffers(new ApiOffers(store))
																				   .addOffer(results.get(i));
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("qrs", store.toString()+" Exception: "+ e.getMessage());
		}
		
		return pg;
	}
}
