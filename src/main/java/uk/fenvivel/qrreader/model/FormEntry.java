/*
 * Describes one field of a QR form: the QrFormField it edits, its hint, its current value, and its
 * enabled, editable and required flags. Every constructor chains to the two-argument one. That
 * constructor sets the defaults and derives the widget FieldType through setType, so a later
 * setType call keeps type and inputType in step.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;

public class FormEntry implements Serializable, Selectable {
	
	private FieldType inputType;
	private QrFormField type;
	private boolean selectable;
	private String hint, value;
	private boolean editable, enabled, required;
	
	/**
	 * Defaults are selectable, enabled and editable true, required false and an empty value. The
	 * type must be non-null, since setType switches on it.
	 */
	public FormEntry(QrFormField type, String hint) {
		selectable = true;
		this.hint = "";
		value = "";
		enabled = true;
		editable = true;
		required = false;
		setType(type);
		this.hint = hint;
	}
	public FormEntry(QrFormField type, String hint, String value) {
		this(type, hint);
		this.value = value;
	}
	public FormEntry(QrFormField type, String hint, String value, boolean enabled) {
		this(type, hint, value);
		this.enabled = enabled;
	}
	public FormEntry(QrFormField type, String hint, String value, boolean enabled, boolean editable) {
		this(type, hint, value);
		this.enabled = enabled;
		this.editable = editable;
	}
	public FormEntry(QrFormField type, String hint, boolean enabled) {
		this(type, hint);
		this.enabled = enabled;
	}
	public FormEntry(QrFormField type, String hint, boolean enabled, boolean editable) {
		this(type, hint);
		this.enabled = enabled;
		this.editable = editable;
	}
	
	public QrFormField getType() {
		return type;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public void setType(QrFormField type) {
		this.type = type;
		// All eight BTN_ fields map to BUTTON, event dates and times map to pickers, the separator
		// maps to itself, and every other field maps to EDIT_FIELD. For example, EVENT_START_TIME
		// gives TIME_PICKER and EMAIL_BODY gives EDIT_FIELD. A null type throws
		// NullPointerException here.
		switch (this.type) {
		case BTN_ADD_TO_CONTACT:
		case BTN_CREATE_NEW_CONTACT:
		case BTN_CALL:
		case BTN_EMAIL:
		case BTN_SEND_SMS:
		case BTN_GENERATE:
		case BTN_PICK_CONTACT:
		case BTN_CONNECT:
			inputType = FieldType.BUTTON;
			break;
		case TRANSPARENT_SEPARATOR:
			inputType = FieldType.TRANSPARENT_SEPARATOR;
			break;
		case EVENT_END_DATE:
		case EVENT_START_DATE:
			inputType = FieldType.DATE_PICKER;
			break;
		case EVENT_END_TIME:
		case EVENT_START_TIME:
			inputType = FieldType.TIME_PICKER;
			break;
		default:
			inputType = FieldType.EDIT_FIELD;
			break;
		}
	}
	public String getHint() {
		return hint;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	public FieldType getInputType() {
		return inputType;
	}
	
	@Override
	public boolean isSelectable() {
		return selectable;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isEditable() {
		return editable;
	}
	public boolean isRequired() {
		return required;
	}

}
