/*
 * Holds one page of a generated form: its FormEntry list, plus a count and a selected index given
 * at construction. A done flag and an optional QuickAction are set afterwards.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FormPage implements Serializable {
	
	private ArrayList<FormEntry> fields;
	private int count, selectedIndex;
	private boolean done;
	private QuickAction action;
	
	public FormPage(int count, int selectedIndex, ArrayList<FormEntry> fields) {
		this.count = count;
		this.selectedIndex = selectedIndex;
		// Keeps the caller's list itself, so later edits to that list show through getFields.
		this.fields = fields;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setAction(QuickAction action) {
		this.action = action;
	}
	public void setDone(boolean done) {
		this.done = done;
	}
	public int getCount() {
		return count;
	}
	public ArrayList<FormEntry> getFields() {
		return fields;
	}
	public boolean isDone() {
		return done;
	}
	public QuickAction getAction() {
		return action;
	}

}
