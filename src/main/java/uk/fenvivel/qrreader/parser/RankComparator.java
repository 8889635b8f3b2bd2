/*
 * Orders ProductOffer objects by ascending price for sorting APIs; compare casts both arguments,
 * so any other type throws ClassCastException.
 */
package uk.fenvivel.qrreader.parser;

import java.util.Comparator;

import uk.fenvivel.qrreader.model.ProductOffer;

public class RankComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItems((ProductOffer) arg0,(ProductOffer) arg1);
	}
	 public int compareItems(ProductOffer car1, ProductOffer car2) {

	        if (car1.getPrice() > car2.getPrice()) return 1;
	        if (car1.getPrice() < car2.getPrice()) return -1;
	        return 0;
	    }

}
