/*
 * Groups ProductItems under a label and an int kind. It merges any item whose title shares a
 * keyword with an existing item, and it reports the lowest minimum price across items.
 */
package uk.fenvivel.qrreader.model;

import java.util.ArrayList;

public class ProductGroup {
	
	private ArrayList<ProductItem> items;
	private int kind;
	private String label, minCurrency;
	private double minPrice;
	private String notes;
	
	private ProductGroup () {
		items = new ArrayList<ProductItem>();
		kind = -1;
		label = "";
		minCurrency = "";
		minPrice = 0;
		notes = "";
	}
	public ProductGroup (String label, int kind) {
		this();
		this.label = label;
		this.kind = kind;
	}
	
	public ArrayList<ProductItem> getItems() {
		return items;
	}
	public ProductItem addItem(ProductItem item) {
		for (ProductItem curItem : items) {
			// The first match wins. The new item's ApiOffers entries are appended whole to the
			// existing item's list, without being combined per PriceSource, and the existing item
			// is returned.
			if (curItem.matchesKeywords(item.getTitle())) {
				curItem.getApiOffers().addAll(item.getApiOffers());
				return curItem;
			}
		}
		items.add(item);
		return item;
	}
	public int getKind() {
		return kind;
	}
	public String getLabel() {
		return label;
	}
	public double getMinPrice() {
		// Zero means not yet computed, so an all-zero result is worked out again on every call.
		// Items must be non-empty, or get(0) throws.
		if (minPrice == 0) {
			minPrice = items.get(0).getMinPrice();
			minCurrency = items.get(0).getMinCurrency();
			for (ProductItem item : items) {
				if (item.getMinPrice() < minPrice) {
					minPrice = item.getMinPrice();
					minCurrency = item.getMinCurrency();
				}
			}
		}
		return minPrice;
	}
	public String getMinCurrency() {
		getMinPrice();
		return minCurrency;
	}
	
}
