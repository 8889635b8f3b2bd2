/*
 * Widget kinds a FormEntry picks from its QrFormField in setType.
 */
package uk.fenvivel.qrreader.model;

public enum FieldType {
	EDIT_FIELD,
	DATE_PICKER,
	TIME_PICKER,
	BUTTON,
	TRANSPARENT_SEPARATOR
}
