/*
 * Lists the price and lookup services an offer can come from, each carrying the string resource id
 * of its display label. ProductOffer uses getLabelRes to name the seller when none is given, and
 * it chooses webSearch by constant.
 */
package uk.fenvivel.qrreader.model;

import uk.fenvivel.qrreader.R;

public enum PriceSource {
	
	AMAZON(R.string.api_amazon),
	GOOGLE(R.string.api_google),
	GOOGLE_SHOPPING(R.string.api_google_shopping),
	WAL_MART(R.string.api_wal_mart),
	CIAO(R.string.api_ciao),
	THE_FIND(R.string.api_the_find),
	SKIMLINKS(R.string.api_skimlinks),
	ISBND(R.string.api_isbnd),
	LIBRARY_THING(R.string.api_library_thing),
	INTERNET_UPC_DATABASE(R.string.api_internet_upc_database),
	TRACK_UPC(R.string.api_track_upc),
	TRACK_FEDEX(R.string.api_track_fedex),
	SEARCH_UPC(R.string.api_search_upc),
	SHOPPING(R.string.api_shopping),
	EBAY(R.string.api_ebay),
	BEST_BUY(R.string.api_best_buy),
	MILO(R.string.api_milo),
	TESCO(R.string.api_tesco),
	ADZTEC(R.string.api_adztec);
	
	private int labelRes;
	private PriceSource(int labelRes) {
		this.labelRes = labelRes;
	}
	
	public int getLabelRes() {
		return labelRes;
	}

}
