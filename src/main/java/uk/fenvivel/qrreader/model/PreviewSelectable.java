/*
 * Pairs an Android View with a selectable flag to satisfy the Selectable interface.
 */
package uk.fenvivel.qrreader.model;

import android.view.View;

public class PreviewSelectable implements Selectable {
	
	private View view;
	private boolean selectable;
	
	public View getView() {
		return view;
	}
	
	@Override
	public boolean isSelectable() {
		return selectable;
	}

}
