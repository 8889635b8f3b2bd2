package uk.fenvivel.qrreader.model;

import android.util.Log;

import java.util.ArrayList;

/**
 * Offers sharing a seller key; the constructor adds the first offer, so a group is never empty.
 */
public class OfferGroup {
	
	private ArrayList<ProductOffer> offers;
	private String barcode;
	
	private OfferGroup() {
		offers = new ArrayList<ProductOffer>();
		barcode = "";
	}
	public OfferGroup(String barcode, ProductOffer offer) {
		this();
		this.barcode = barcode;
		addOffer(offer);
	}
	
	public ArrayList<ProductOffer> getOffers() {
		return offers;
	}
	/**
	 * The stored barcode keeps its original case and spacing; only this comparison trims and
	 * lowercases.
	 */
	public boolean matchesBarcode(String offerBarcode) {
		return barcode.toLowerCase().trim().equals(offerBarcode.toLowerCase().trim());
	}
	public void addOffer(ProductOffer offer) {
		offers.add(offer);
		Log.d("qrts", offer.getSeller() + " size " + offers.size());
	}
	public String getBarcode() {
		return barcode;
	}
	
}
