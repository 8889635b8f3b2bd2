/*
 * Looks up a barcode with a remote product search over HTTP and turns the XML reply into Product
 * objects. fetchProducts calls requestProducts, which sends a GET with the URL-encoded barcode,
 * streams the response into a pull parser and hands each product start tag to parseProduct.
 * parseProduct consumes events up to the product end tag, so the outer loop resumes after it.
 * Failures are rethrown unchanged through sneakyThrow, and the client's connection manager is shut
 * down either way.
 */
package uk.fenvivel.qrreader.search.provider;

import android.util.Xml;

import java.io.IOException;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.search.ProductSearch;

public class ShoppingSearch extends ProductSearch {

	/**
	 * Reads events after the opening product tag until a product end tag or the document end.
	 * name, reviewURL and sourceURL keep the first non-empty value, while each minPrice overwrites
	 * the price and sets the currency to gbp; for example, names "A" then "B" leave the name as
	 * "A".
	 */
	private Product parseProduct(final XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		Product product = new Product();

		boolean endProduct = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !endProduct) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				String s = parser.getName();

				if (s.equalsIgnoreCase("name") && (product.getName() == null || product.getName().equals("")))
					product.setName(parser.nextText());

				if (s.equalsIgnoreCase("reviewURL") && (product.getUrl() == null || product.getUrl().equals("")))
					product.setUrl(parser.nextText());

				if (s.equalsIgnoreCase("minPrice")) {
					product.setCurrency("gbp");
					// Non-numeric minPrice text throws NumberFormatException, which ends the whole
					// search.
					product.setPrice(Double.parseDouble(parser.nextText()));
				}

				if (s.equalsIgnoreCase("sourceURL") && (product.getImageUrl() == null || product.getImageUrl().equals("")))
					product.setImageUrl(parser.nextText());

				// falls through: the current element is also checked for the end of the product
			case XmlPullParser.END_TAG:
				// After nextText the parser sits on that element's end tag, so this check sees the
				// child's name and not "product".
				s = parser.getName();

				if (s != null && s.equalsIgnoreCase("product")) {
					endProduct = true;
				}
				break;
			}

			// Not advancing at the product end tag leaves the parser there, so the caller's next()
			// moves past it.
			if (endProduct == false)
				eventType = parser.next();
		}

		return product;
	}

	private List<Product> requestProducts(final String barcode) {
		List<Product> products = new ArrayList<Product>();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(
				"http://publisher.api.shopping.com/publisher/3.0/rest/GeneralSearch?apiKey=YOUR_API_KEY&trackingId=YOUR_TRACKING_ID&keyword="
						+ encode(barcode));
		HttpResponse response;
		try {
			response = httpclient.execute(request);

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				final InputStream instream = entity.getContent();
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(instream, null);

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						final String s = parser.getName();

						// parseProduct consumes through the product end tag, and the next() below
						// continues with what follows it.
						if (s.equalsIgnoreCase("product")) {
							Product product = parseProduct(parser);

							products.add(product);
						}

						break;
					}

					eventType = parser.next();
				}

				instream.close();
			}
		} catch (Exception e) {
			// sneakyThrow's result is typed as a RuntimeException, so this method declares no
			// checked exceptions yet rethrows the original one.
			throw sneakyThrow(e);
		} finally {
			// Runs on success and on failure, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}

		return products;
	}

	public ShoppingSearch() {
		super();
		this.store = PriceSource.SHOPPING;
	}

	@Override
	protected ArrayList<Product> fetchProducts(String codeValue) {
		List<Product> prods = requestProducts(codeValue);

		// requestProducts builds an ArrayList, so the cast holds; an empty result is replaced with
		// a new empty list.
		if (prods != null && prods.size() != 0)
			return (ArrayList<Product>) prods;
		return new ArrayList<Product>();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	// rethrows a checked exception unchanged so that the caller's handler sees it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
