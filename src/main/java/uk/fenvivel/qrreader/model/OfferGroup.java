/*
 * Gathers ProductOffers that share a seller name, for ProductList.groupDuplicateProducts. The
 * group's seller comes from the constructor, and offers are checked against it with matchesSeller.
 */
package uk.fenvivel.qrreader.model;

import android.util.Log;

import java.util.ArrayList;

public class OfferGroup {
	
	private ArrayList<ProductOffer> offers;
	private String seller;
	
	private OfferGroup() {
		offers = new ArrayList<ProductOffer>();
		seller = "";
	}
	public OfferGroup(String seller, ProductOffer offer) {
		this();
		this.seller = seller;
		addOffer(offer);
	}
	
	public ArrayList<ProductOffer> getOffers() {
		return offers;
	}
	/**
	 * The stored seller keeps its original case and spacing; only this comparison trims and
	 * lowercases.
	 */
	public boolean matchesSeller(String offerSeller) {
		return seller.toLowerCase().trim().equals(offerSeller.toLowerCase().trim());
	}
	public void addOffer(ProductOffer offer) {
		offers.add(offer);
		// Logs each addition with the group's running size under the qrts tag.
		Log.d("qrts", offer.getSeller() + " size " + offers.size());
	}
	public String getSeller() {
		return seller;
	}
	
}
