/*
 * Orders Product objects by ascending price; compare casts both arguments to Product, and equal
 * prices return 0.
 */
package uk.fenvivel.qrreader.parser;

import java.util.Comparator;

import uk.fenvivel.qrreader.search.Product;

public class ValueComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItems((Product) arg0,(Product) arg1);
	}
	 public int compareItems(Product car1, Product car2) {

	        if (car1.getPrice() > car2.getPrice()) return 1;
	        if (car1.getPrice() < car2.getPrice()) return -1;
	        return 0;
	    }

}
