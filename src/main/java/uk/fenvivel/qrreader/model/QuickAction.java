/*
 * Plain serializable holder for an action's label, value, URI and icon resource id. The strings
 * stay null and iconRes stays 0 until their setters run.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;

public class QuickAction implements Serializable {
	
	private String label, value, uri;
	private int iconRes;
	
	public QuickAction() {
		
	}
	
	public String getLabel() {
		return label;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public int getIconRes() {
		return iconRes;
	}

}
