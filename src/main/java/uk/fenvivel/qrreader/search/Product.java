/*
 * Holds one offer found for a scanned code: name, link, image, price, currency and store. The
 * constructor starts every text field as an empty string and price at zero, so parsers can test
 * for "" or 0 to see whether a field is still unset.
 */
package uk.fenvivel.qrreader.search;

public class Product {
	private double price;
	private int rank;
	private String url;
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	private String imageUrl;
	private String storeName;
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	private long sequence;
	public Product() {
		price = 0;
		rank = -1;
		storeName = "";
		sequence = 0;
		name = "";
		imageUrl = "";
		url = "";
		currency = "";
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	private String currency;
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return this.url;
	}
	public void setCurrency(String currency) {
		if(currency == null || currency.length() == 0)
			return;
		// Null or empty input keeps the current currency; anything else is stored upper-cased, so
		// "usd" becomes "USD".
		this.currency = currency.toUpperCase();
	}
	public String getCurrency() {
		return this.currency;
	}
}
