/*
 * Models one product found for a scan: its title, keywords taken from the title, and a list of
 * ApiOffers, one per PriceSource. addApiOffers folds offers from the same source together, and
 * matchesKeywords lets ProductGroup merge items with related titles. getMinPrice and getImageUrl
 * derive their values from the offers and cache them.
 */
package uk.fenvivel.qrreader.model;

import java.util.ArrayList;

import uk.fenvivel.qrreader.search.Product;

public class ProductItem {
	
	String title, imageUrl;
	ArrayList<String> keywords;
	ArrayList<ApiOffers> apiOffers;
	private double minPrice;
	private String minCurrency;
	private long id;
	private boolean starred;
	
	private ProductItem () {
		title = "";
		imageUrl = "";
		keywords = new ArrayList<String>();
		apiOffers = new ArrayList<ApiOffers>();
		minPrice = 0;
		minCurrency = "";
		id = -1;
		starred = false;
	}
	public ProductItem (String title, boolean starred, long id) {
		this();
		this.title = title;
		this.id = id;
		this.starred = starred;
		extractKeywords(title);
	}
	
	public ArrayList<ApiOffers> getApiOffers() {
		return apiOffers;
	}
	public ApiOffers addApiOffers(ApiOffers offers) {
		// Sources are compared with equals. On a match, the new Products are appended straight to
		// that entry's list and the entry is returned; otherwise the argument itself is stored and
		// returned.
		for (ApiOffers curOffers : apiOffers) {
			if (curOffers.getApi().equals(offers.getApi())) {
				curOffers.getOffers().addAll(offers.getOffers());
				return curOffers;
			}
		}
		apiOffers.add(offers);
		return offers;
	}
	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setStarred(boolean starred) {
		this.starred = starred;
	}
	public String getTitle() {
		return title;
	}
	public void setMinCurrency(String minCurrency) {
		this.minCurrency = minCurrency;
	}
	/**
	 * Zero means not yet computed. With no ApiOffers it returns 0 and leaves minCurrency unchanged.
	 */
	public double getMinPrice() {
		if (minPrice == 0) {
			if (apiOffers.size() == 0) {
				return minPrice;
			}
			minPrice = apiOffers.get(0).getMinPrice();
			minCurrency = apiOffers.get(0).getMinCurrency();
			// Starts from the first entry and keeps any strictly lower minimum together with its
			// currency. For example, minima 5.0 and 3.5 give 3.5.
			for (ApiOffers offer : apiOffers) {
				if (offer.getMinPrice() < minPrice) {
					minPrice = offer.getMinPrice();
					minCurrency = offer.getMinCurrency();
				}
			}
		}
		return minPrice;
	}
	public boolean matchesKeywords(String productTitle) {
		// One shared whole word is enough. Keywords from "The Big Book" are big and book, so "book
		// club" matches but "books" does not. Punctuation stuck to a word stays part of it.
		String[] words = productTitle.toLowerCase().split("\\s+");
		for (String key : keywords) {
			for (String word : words) {
				if (word.equals(key)) {
					return true;
				}
			}
		}
		return false;
	}
	public String getMinCurrency() {
		getMinPrice();
		return minCurrency;
	}
	public void extractKeywords(String title) {
		keywords = new ArrayList<String>();
	    // Lowercases, splits on runs of whitespace, then drops the listed filler words and lone
	    // punctuation. A title with leading whitespace yields an empty first token, and that token
	    // is kept.
	    String[] words = title.toLowerCase().split("\\s+");
	    for (String word : words) {
	        if (!word.equals(";") && !word.equals("-") && !word.equals(".") && !word.equals(",") &&
	        		!word.equals("the") && !word.equals("a") && !word.equals(":") && !word.equals("of")) {
	            keywords.add(word);
	        }
	    }
	}
	/**
	 * The first non-empty image URL found is stored in imageUrl, so later calls return it
	 * without scanning.
	 */
	public String getImageUrl() {
		if (imageUrl.equals("")) {
			for (ApiOffers curOffers : apiOffers) {
				for (Product product : curOffers.getOffers()) {
					if (product.getImageUrl() != null && product.getImageUrl().length() > 0) {
						imageUrl = product.getImageUrl();
						return imageUrl;
					}
				}
			}
		} else {
			return imageUrl;
		}
		// No offer had an image URL. imageUrl stays empty, so the next call scans again.
		return "";
	}
	public long getId() {
		return id;
	}
	public boolean isStarred() {
		return starred;
	}

}
