package uk.fenvivel.qrreader.model;

import java.util.ArrayList;

import uk.fenvivel.qrreader.search.Product;

/**
 * A scanned product with its offers grouped by PriceSource and keywords used to match titles.
 */
public class ProductItem {
	
	String title, customName;
	ArrayList<String> keywords;
	ArrayList<ApiOffers> apiOffers;
	private double minPrice;
	private String minSeller;
	private long timestamp;
	private boolean starred;
	
	private ProductItem () {
		title = "";
		customName = "";
		keywords = new ArrayList<String>();
		apiOffers = new ArrayList<ApiOffers>();
		minPrice = 0;
		minSeller = "";
		timestamp = -1;
		starred = false;
	}
	public ProductItem (String title, boolean starred, long timestamp) {
		this();
		this.title = title;
		this.timestamp = timestamp;
		this.starred = starred;
		extractKeywords(title);
	}
	
	public ArrayList<ApiOffers> getApiOffers() {
		return apiOffers;
	}
	/**
	 * Offers from a PriceSource already present are appended to that entry, which is returned;
	 * otherwise the argument itself is stored.
	 */
	public ApiOffers addApiOffers(ApiOffers offers) {
		for (ApiOffers curOffers : apiOffers) {
			if (curOffers.getApi().equals(offers.getApi())) {
				curOffers.getOffers().addAll(offers.getOffers());
				return curOffers;
			}
		}
		apiOffers.add(offers);
		return offers;
	}
	/**
	 * A non-zero value pins the minimum, and getMinPrice stops recomputing it.
	 */
	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	public void setStarred(boolean starred) {
		this.starred = starred;
	}
	public String getTitle() {
		return title;
	}
	public void setMinSeller(String minSeller) {
		this.minSeller = minSeller;
	}
	/**
	 * Zero means not yet computed. With no ApiOffers it returns 0 and leaves minSeller unchanged.
	 */
	public double getMinPrice() {
		if (minPrice == 0) {
			if (apiOffers.size() == 0) {
				return minPrice;
			}
			minPrice = apiOffers.get(0).getMinPrice();
			minSeller = apiOffers.get(0).getMinSeller();
			for (ApiOffers offer : apiOffers) {
				if (offer.getMinPrice() < minPrice) {
					minPrice = offer.getMinPrice();
					minSeller = offer.getMinSeller();
				}
			}
		}
		return minPrice;
	}
	/**
	 * Case-insensitive whole-word match. "Blue Mug" matches keywords [mug, red], but "mugs" does
	 * not.
	 */
	public boolean matchesKeywords(String productTitle) {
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
	public String getMinSeller() {
		getMinPrice();
		return minSeller;
	}
	/**
	 * Replaces the keyword list. Tokens are split on whitespace and lowercased, dropping only the
	 * listed stopwords and lone punctuation, so "The Art of War" gives [art, war].
	 */
	public void extractKeywords(String title) {
		keywords = new ArrayList<String>();
	    String[] words = title.toLowerCase().split("\\s+");
	    for (String word : words) {
	        if (!word.equals(";") && !word.equals("-") && !word.equals(".") && !word.equals(",") &&
	        		!word.equals("the") && !word.equals("a") && !word.equals(":") && !word.equals("of")) {
	            keywords.add(word);
	        }
	    }
	}
	/**
	 * The first non-empty image URL found is stored in customName, so later calls return it
	 * without scanning.
	 */
	public String getDisplayName() {
		if (customName.equals("")) {
			for (ApiOffers curOffers : apiOffers) {
				for (Product product : curOffers.getOffers()) {
					if (product.getImageUrl() != null && product.getImageUrl().length() > 0) {
						customName = product.getImageUrl();
						return customName;
					}
				}
			}
		} else {
			return customName;
		}
		return "";
	}
	public long getTimestamp() {
		return timestamp;
	}
	public boolean isStarred() {
		return starred;
	}

}
