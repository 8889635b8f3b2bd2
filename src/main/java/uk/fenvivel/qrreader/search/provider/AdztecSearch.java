/*
 * Looks up a barcode for PriceSource.ADZTEC and turns each entry of the ProductCloud array in the
 * JSON reply into a Product. Only the name comes from the reply; image and link stay empty, price
 * is zero and currency is USD. Any network or parse failure is rethrown unchanged to
 * ProductSearch.search.
 */
package uk.fenvivel.qrreader.search.provider;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.search.ProductSearch;

public class AdztecSearch extends ProductSearch {

	private List<Product> requestProducts(final String barcode) {
		List<Product> results = new ArrayList<Product>();

		HttpClient httpclient = new DefaultHttpClient();
		// The barcode is URL-encoded so characters such as spaces or '&' cannot break the query
		// string.
		HttpGet request = new HttpGet("http://adztec.com/productcloud/find.php?api=YOUR_API_KEY&barcode=" + encode(barcode));
		HttpResponse response;

		try {
			response = httpclient.execute(request);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream instream = entity.getContent();

				final String str = readStream(instream).toString();

				instream.close();

				JSONObject json = new JSONObject(str);

				// getJSONArray throws when the key is absent, so a reply without it fails the
				// lookup instead of giving an empty list.
				JSONArray items = json.getJSONArray("ProductCloud");

				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);

					Product p = new Product();

					p.setName(item.getString("product"));
					p.setImageUrl("");
					p.setUrl("");

					p.setPrice(0);
					p.setCurrency("usd");

					results.add(p);
				}
			}
		} catch (Exception e) {
			// Whatever is caught, JSON errors included, leaves fetchProducts and reaches search's
			// catch; the finally block still shuts down the client's connections.
			throw sneakyThrow(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}

	public AdztecSearch() {
		super();
		this.store = PriceSource.ADZTEC;
	}

	@Override
	protected ArrayList<Product> fetchProducts(String codeValue) {
		List<Product> prods = requestProducts(codeValue);

		// requestProducts always builds an ArrayList, so this cast holds; an empty result gets a
		// fresh empty list.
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
