/*
 * Collects the Product offers returned by one PriceSource and sorts them with ValueComparator only
 * when needed, caching the first sorted offer's price and currency as the minimum. addOffer marks
 * the list unsorted, and the min getters trigger sorting on demand.
 */
package uk.fenvivel.qrreader.model;

import java.util.ArrayList;
import java.util.Collections;

import uk.fenvivel.qrreader.parser.ValueComparator;
import uk.fenvivel.qrreader.search.Product;

public class ApiOffers {
	
	private PriceSource api;
	private ArrayList<Product> offers;
	private double minPrice;
	private String minCurrency;
	private boolean sorted;
	
	private ApiOffers () {
		api = PriceSource.SEARCH_UPC;
		offers = new ArrayList<Product>();
		minPrice = 0;
		minCurrency = "";
		sorted = false;
	}
	public ApiOffers (PriceSource api) {
		this();
		this.api = api;
	}
	
	public PriceSource getApi() {
		return api;
	}
	public void addOffer(Product product) {
		offers.add(product);
		sorted = false;
	}
	
	public ArrayList<Product> getOffers() {
		return offers;
	}
	public void sortOffers() {
		if (!sorted) {
			Collections.sort(offers, new ValueComparator());
			// Needs at least one offer: get(0) on an empty list throws IndexOutOfBoundsException.
			minPrice = offers.get(0).getPrice();
			minCurrency = offers.get(0).getCurrency();
			sorted = true;
		}
	}
	
	public double getMinPrice() {
		if (minPrice == 0 || !sorted) {
			sortOffers();
		}
		return minPrice;
	}
	public String getMinCurrency() {
		getMinPrice();
		return minCurrency;
	}

}
