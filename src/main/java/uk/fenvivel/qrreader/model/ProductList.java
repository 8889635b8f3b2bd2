/*
 * Holds the offers found for one scanned code, with its title, image URL, note, score, id, and
 * starred, pinned and enabled flags. groupDuplicateProducts reshapes the flat offer list: offers
 * that share a seller become children of one new root offer placed at the head of the list.
 */
package uk.fenvivel.qrreader.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductList implements Serializable {
	
	private ArrayList<ProductOffer> products;
	private String imageUrl, title, code, note;
	private boolean enabled, starred, pinned;
	private double score;
	private long id;
	
	private ProductList () {
		products = new ArrayList<ProductOffer>();
		imageUrl = "";
		title = "";
		code = "";
		enabled = true;
		score = 0;
		note = "";
		id = -1;
		starred = false;
		pinned = false;
	}
	/**
	 * A list built from a code alone starts disabled. The other public constructor takes enabled
	 * from the caller.
	 */
	public ProductList (String code) {
		this();
		this.code = code;
		enabled = false;
	}
	public ProductList (String imageUrl, String title, String code, boolean enabled) {
		this();
		this.imageUrl = imageUrl;
		this.title = title;
		this.code = code;
		this.enabled = enabled;
	}
	
	public ArrayList<ProductOffer> getProducts() {
		return products;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setStarred(boolean starred) {
		this.starred = starred;
	}
	public String getTitle() {
		return title;
	}
	public String getCode() {
		return code;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public long getId() {
		return id;
	}
	public boolean isStarred() {
		return starred;
	}
	
	/**
	 * Example: offers A (seller "Shop"), B ("x") and C ("shop ") form the groups {A, C} and {B}.
	 * B's group is dropped, and A and C leave products. A root with seller "Shop" and children C,
	 * A is then inserted, giving the order root, B.
	 */
	public void groupDuplicateProducts() {
		ArrayList<OfferGroup> offerGroups = new ArrayList<OfferGroup>();
		boolean addOffer;
		for (int i = 0; i < products.size(); i++) {
			addOffer = true;
			ProductOffer product = products.get(i);
			for (OfferGroup group : offerGroups) {
				if (group.matchesSeller(product.getSeller())) {
					group.addOffer(product);
					addOffer = false;
					break;
				}
			}
			if (addOffer) {
				offerGroups.add(new OfferGroup(product.getSeller(), product));
			}
		}
		// Remove non-duplicated items from offerGroups
		for (int i = 0; i < offerGroups.size(); i++) {
			OfferGroup offerGroup = offerGroups.get(i);
			if (offerGroup.getOffers().size() == 1) {
				offerGroups.remove(i);
				// Steps back so that the element shifted into index i is not skipped.
				i--;
			} else {
				for (ProductOffer offer : offerGroup.getOffers()) {
					// ArrayList.remove uses equals, which ProductOffer does not override, so this
					// removes these exact objects.
					if (products.remove(offer)) {
						Log.d("qrts", "REMOVED " + offer.getSeller());
					}
				}
			}
		}
		// Add the remaining merged products to the start of products
		for (int i = offerGroups.size()  - 1; i >= 0; i--) {
			OfferGroup offerGroup = offerGroups.get(i);
			// The root reuses the first offer's PriceSource with an empty URL, and its
			// label-derived seller is then replaced by the group's seller.
			ProductOffer rootOffer = new ProductOffer(offerGroup.getOffers().get(0).getApi(), "");
			rootOffer.setSeller(offerGroup.getSeller());
			rootOffer.setSelected(true);
			// The backward loop appends children in reverse order, and each child's seller is
			// overwritten with this list's title.
			for (int j = offerGroup.getOffers().size() - 1; j >= 0; j--) {
				offerGroup.getOffers().get(j).setSeller(getTitle());
				rootOffer.addChild(offerGroup.getOffers().get(j));
			}
			products.add(0, rootOffer);
		}
	}
	
}
