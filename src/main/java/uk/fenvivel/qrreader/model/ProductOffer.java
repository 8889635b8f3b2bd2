/*
 * Represents one price offer from a PriceSource, or a root offer whose children are grouped
 * offers. Both constructors pass the seller through setSeller and set webSearch from the source.
 * The display flags selected, visible and expanded start false, true and false.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;
import java.util.ArrayList;

import uk.fenvivel.qrreader.GlobalData;

public class ProductOffer implements Serializable {
	
	private PriceSource api;
	private double price;
	private String currency, url, seller;
	private boolean webSearch, selected, visible, expanded;
	private ArrayList<ProductOffer> children;
	
	private ProductOffer () {
		api = PriceSource.AMAZON;
		price = 0;
		currency = "usd";
		url = "";
		webSearch = true;
		seller = "";
		selected = false;
		children = new ArrayList<ProductOffer>();
		visible = true;
		expanded = false;
	}
	public ProductOffer (PriceSource api, double price, String currency, String url, String seller) {
		this();
		this.api = api;
		this.price = price;
		this.currency = currency;
		this.url = url;
		setSeller(seller);
		// An empty seller is replaced by the source's label, except for SKIMLINKS and SEARCH_UPC,
		// which keep it empty. This lookup needs GlobalData's application context.
		if (this.seller.equals("") && api != PriceSource.SKIMLINKS && api != PriceSource.SEARCH_UPC) {
			setSeller(GlobalData.getAppContext().getString(this.api.getLabelRes()));
		}
		updateWebSearch(api);
	}
	
	public ProductOffer (PriceSource api, String url) {
		this();
		this.api = api;
		this.url = url;
		setSeller(GlobalData.getAppContext().getString(this.api.getLabelRes()));
		updateWebSearch(api);
	}
	
	private void updateWebSearch (PriceSource api) {
		// The eleven listed sources get false. The other eight, such as EBAY and SEARCH_UPC, get
		// true.
		switch (api) {
		case CIAO:
		case GOOGLE:
		case GOOGLE_SHOPPING:
		case AMAZON:
		case WAL_MART:
		case THE_FIND:
		case ISBND:
		case LIBRARY_THING:
		case INTERNET_UPC_DATABASE:
		case TRACK_UPC:
		case TRACK_FEDEX:
			webSearch = false;
			break;
		default:
			webSearch = true;
			break;
		}
	}
	
	public PriceSource getApi() {
		return api;
	}
	public void setSeller(String seller) {
		// The comparison ignores case, so "Rover.eBay.com" also becomes eBay. A null seller throws
		// NullPointerException.
		if (seller.toLowerCase().equals("rover.ebay.com")) {
			this.seller = "eBay";
		} else {
			this.seller = seller;
		}
	}
	
	public void addChild(ProductOffer product) {
		children.add(product);
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public double getPrice() {
		return price;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public String getCurrency() {
		return currency;
	}
	public String getUrl() {
		return url;
	}
	public boolean isWebSearch() {
		return webSearch;
	}
	public String getSeller() {
		return seller;
	}
	public boolean isSelected() {
		return selected;
	}
	public ArrayList<ProductOffer> getChildren() {
		return children;
	}
	public boolean isExpanded() {
		return expanded;
	}

}
