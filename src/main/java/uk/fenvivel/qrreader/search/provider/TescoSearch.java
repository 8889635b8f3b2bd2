/*
 * Searches the grocery API for PriceSource.TESCO, which needs a session key from a separate login
 * call. requestProducts logs in first, runs the product search with the stored key, and on status
 * 120 logs in again and retries for as long as a new key arrives. Each entry of the Products array
 * becomes a GBP-priced Product with a details link built from its ProductId.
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

public class TescoSearch extends ProductSearch {
	/**
	 * Static, so every instance shares the key from the latest successful login; it changes only
	 * when a login answers status 0.
	 */
	private static String sessionKey = "";

	private void login() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(
				"https://secure.techfortesco.com/groceryapi/restservice.aspx?command=LOGIN"
						+ "&email=account@mail.example&password=YOUR_PASSWORD&developerkey=YOUR_DEVELOPER_KEY&applicationkey=YOUR_APPLICATION_KEY");
		HttpResponse response;

		try {
			response = httpclient.execute(request);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream instream = entity.getContent();

				final String str = readStream(instream).toString();

				instream.close();

				JSONObject json = new JSONObject(str);

				// Any other status leaves the previous key in place, so the next search runs with
				// the old or empty key.
				if (json.getString("StatusCode").equals("0"))
					sessionKey = json.getString("SessionKey");
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	private List<Product> requestProducts(final String barcode) {
		if (sessionKey.equals("")) {
		}
		// a new session is requested on every search
		login();

		List<Product> results = new ArrayList<Product>();

		HttpClient httpclient = new DefaultHttpClient();
		// The session key is URL-encoded like the barcode because both go into the query string.
		HttpGet request = new HttpGet("http://www.techfortesco.com/groceryapi_b1/restservice.aspx?command=PRODUCTSEARCH&SEARCHTEXT="
				+ encode(barcode) + "&extendedinfo=N&sessionkey=" + encode(sessionKey));
		HttpResponse response;

		try {
			response = httpclient.execute(request);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream instream = entity.getContent();

				final String str = readStream(instream).toString();

				instream.close();

				JSONObject json = new JSONObject(str);

				// On status 120 the key is kept as refusedKey, a new login is made and the search
				// repeats; any other status goes on to parse products.
				if (json.getString("StatusCode").equals("120")) {
					String refusedKey = sessionKey;
					login();
					// a login that gives no new session would be refused again, endlessly
					if (sessionKey.equals(refusedKey))
						return results;
					return requestProducts(barcode);
				}

				JSONArray items = json.getJSONArray("Products");

				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);

					Product p = new Product();

					p.setName(item.getString("Name"));
					p.setImageUrl(item.getString("ImagePath"));
					// The reply gives only an id, so the link is built from it: id 123 is appended
					// as ?id=123.
					p.setUrl("http://www.tesco.com/groceries/Product/Details/?id=" + item.getString("ProductId"));

					p.setPrice(item.getDouble("Price"));
					p.setCurrency("gbp");

					if (p.getName().toLowerCase().contains("yogurt") || p.getName().toLowerCase().contains("yoghurt"))
						return null;

					results.add(p);
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}

	public TescoSearch() {
		super();
		this.store = PriceSource.TESCO;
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
