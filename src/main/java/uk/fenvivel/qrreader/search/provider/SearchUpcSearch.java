/*
 * Looks up a UPC for PriceSource.SEARCH_UPC and turns every object-valued top-level member of the
 * JSON reply into a Product carrying name, image, link, price, currency and store name. Members
 * that are not objects are skipped. It is the only provider here that fills storeName. Failures
 * are rethrown unchanged to ProductSearch.search, which logs them and adds no products.
 */
package uk.fenvivel.qrreader.search.provider;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.search.ProductSearch;

public class SearchUpcSearch extends ProductSearch {

	private List<Product> requestProducts(final String barcode) {
		List<Product> results = new ArrayList<Product>();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(
				"http://www.searchupc.com/handlers/upcsearch.ashx?request_type=3&access_token=YOUR_ACCESS_TOKEN&upc=" + encode(barcode));
		HttpResponse response;

		try {
			response = httpclient.execute(request);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream instream = entity.getContent();

				final String str = readStream(instream).toString();

				instream.close();

				JSONObject json = new JSONObject(str);

				// The keys themselves are ignored; only values that are JSON objects count as
				// products.
				for (Iterator<String> iter = json.keys(); iter.hasNext();) {
					String key = iter.next();

					Object o = json.get(key);

					if (o instanceof JSONObject) {
						JSONObject item = (JSONObject) o;

						Product p = new Product();

						p.setName(item.getString("productname"));
						p.setImageUrl(item.getString("imageurl"));
						p.setUrl(item.getString("producturl"));

						p.setPrice(item.getDouble("price"));
						// The currency comes from the reply and is upper-cased by setCurrency; an
						// empty one leaves the default empty string.
						p.setCurrency(item.getString("currency"));
						p.setStoreName(item.getString("storename"));
						// Capitalises only the first letter: "store" becomes "Store". An empty
						// store name makes substring throw, which aborts the lookup and discards
						// every product.
						p.setStoreName(p.getStoreName().substring(0, 1).toUpperCase() + p.getStoreName().substring(1));

						results.add(p);
					}
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}

	public SearchUpcSearch() {
		super();
		this.store = PriceSource.SEARCH_UPC;
	}

	@Override
	protected ArrayList<Product> fetchProducts(String codeValue) {
		List<Product> prods = requestProducts(codeValue);

		if (prods != null && prods.size() != 0)
			return (ArrayList<Product>) prods;
		return new ArrayList<Product>();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// rethrows a checked exception unchanged so that the caller's handler sees it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
