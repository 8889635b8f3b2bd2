/*
 * A list row with an icon resource id, a title and a subtitle. It is always selectable, and its
 * position stays -1 because nothing here changes it.
 */
package uk.fenvivel.qrreader.model;

public class ListEntry implements Selectable {
	
	private boolean selectable;
	private int resId, position;
	private String title, subtitle;
	
	public ListEntry(int resId, String title, String subtitle) {
		selectable = true;
		this.resId = resId;
		this.title = title;
		this.subtitle = subtitle;
		position = -1;
	}
	
	public int getResId() {
		return resId;
	}
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public int getPosition() {
		return position;
	}
	
	@Override
	public boolean isSelectable() {
		return selectable;
	}

}
