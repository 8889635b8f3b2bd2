/*
 * Lets list and form models report whether their row can be selected.
 */
package uk.fenvivel.qrreader.model;

public interface Selectable {
	public boolean isSelectable();
}
