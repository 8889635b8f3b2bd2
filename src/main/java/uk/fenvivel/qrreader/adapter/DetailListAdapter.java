/*
 * Backs a list of form rows held as FormEntry objects, drawing each as an edit field, a button or
 * a transparent separator according to its input type. Every add or insert passes the entry
 * through makeLabelUnique and then recomputes lastFieldIndex, which getView uses to pick top,
 * middle, bottom or single background layouts. setContext must be called before any add-by-type
 * method or getView, since both read strings or system services from the context. While editable
 * is true, typed text is written straight back into each entry, so getItems returns the edited
 * values.
 */
package uk.fenvivel.qrreader.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.model.FieldType;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QrFormField;

public class DetailListAdapter extends BaseAdapter{
	
	Context context = null;
	ArrayList<FormEntry> items = null;
	/**
	 * Position of the row just before the last transparent separator, or the final position when
	 * there is no separator; for example, [field, field, separator, button] gives 1.
	 */
	private int lastFieldIndex = -1;
	
	/**
	 * When false, every edit field uses the disabled layouts, gets no listeners, and its value
	 * wraps across lines.
	 */
	private boolean editable = true;
	
	public DetailListAdapter(ArrayList<FormEntry> items) {
		this.items = items;
	}
	
	private void appendItem(FormEntry item) { 
		items.add(makeLabelUnique(item));
		updateLastFieldIndex();
	}
	
	/**
	 * Counts entries already of the same type and, if there are any, appends count + 1 to the
	 * hint, so a third entry of one type gets " 3". It changes and returns the object passed in
	 * rather than a copy. It must run before the entry is added, or the entry would count itself.
	 */
	private FormEntry makeLabelUnique(FormEntry item) {
		FormEntry newItem = item;
		int count = 0;
		for (int i = 0; i < items.size(); i++) { 
			if (items.get(i).getType().equals(item.getType())) { 
				count++;
			}
		}
		if (count != 0) { 
			newItem.setHint(newItem.getHint() + " " + (count + 1));
		}
		return newItem;
	}
	
	/**
	 * The loop keeps the last separator found. A separator at position 0 gives -1, which is then
	 * treated like "no separator" and replaced by size - 1; an empty list ends at -1.
	 */
	private void updateLastFieldIndex() {
		lastFieldIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getInputType() == FieldType.TRANSPARENT_SEPARATOR) { 
				lastFieldIndex = i - 1;
			}
		}
		if (lastFieldIndex == -1) {
			lastFieldIndex = items.size() - 1;
		}
	}
	
	public ArrayList<FormEntry> getItems() { 
		return items;
	}
	
	/**
	 * This is the only mutator that calls notifyDataSetChanged; after add, insert, setItems or
	 * clearItems the caller must refresh the list.
	 */
	public void removeItem(int index) {
		items.remove(index);
		updateLastFieldIndex();
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only the model; the visible row keeps its old text until the list is redrawn.
	 */
	public void setItemValue(int index, String value) { 
		items.get(index).setValue(value);
	}
	
	public void insertItem(int index, FormEntry entry) { 
		items.add(index, makeLabelUnique(entry));
		updateLastFieldIndex();
	}
	
	public void setContext(Context context) { 
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list rather than a copy, so later adds and removes also change that list.
	 */
	public void setItems(ArrayList<FormEntry> items) { 
		this.items = items;
		updateLastFieldIndex();
	}
	
	/**
	 * Builds the hint from the field type's label resource, which is why the context must already
	 * be set.
	 */
	public void addEntry(QrFormField type) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes())));
	}
	
	public void insertEntry(QrFormField type, int index) { 
		insertItem(index, new FormEntry(type, context.getString(type.getLabelRes())));
	}
	
	public void addEntryWithValue(QrFormField type, String value) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes()), value));
	}
	
	public void addEntryWithValueFlag(QrFormField type, String value, boolean value2) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes()), value, value2));
	}
	
	public void addEntryWithValueFlags(QrFormField type, String value, boolean value2, boolean value3) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes()), value, value2, value3));
	}
	
	public void addEntryWithFlag(QrFormField type, boolean value2) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes()), value2));
	}
	
	public void addEntryWithFlags(QrFormField type, boolean value2, boolean value3) { 
		appendItem(new FormEntry(type, context.getString(type.getLabelRes()), value2, value3));
	}
	
	public void addItem(FormEntry entry) {
		appendItem(entry);
	}
	
	public void setEditable(boolean editable) { 
		this.editable = editable;
	}
	
	/**
	 * Matches by reference equality on the enum and returns a new list that holds the same entry
	 * objects, so edits to them show in the adapter.
	 */
	public ArrayList<FormEntry> getItemsOfType(QrFormField type) { 
		ArrayList<FormEntry> items = new ArrayList<FormEntry>();
		for (FormEntry item: this.items) { 
			if (item.getType() == type) { 
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Does not recompute lastFieldIndex.
	 */
	public void clearItems() { 
		items.clear();
	}
	
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new view is inflated on every call and convertView is ignored. With [field, field, field,
	 * separator, button, button], lastFieldIndex is 2: rows 0, 1 and 2 are top, middle and bottom,
	 * and buttons start at 2 + 2 = 4, so rows 4 and 5 are top and bottom.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FormEntry entry = items.get(position);
		if (entry.getInputType() == FieldType.EDIT_FIELD) { 
			boolean isFirst = false;
			boolean isLast = false;
			if (position == 0) { 
				isFirst = true;
			}
			if (position == lastFieldIndex) { 
				isLast = true;
			}
			// CURRENCY and AUTHENTICATION_TYPE rows always get the disabled layouts and no
			// listeners, even while the adapter is editable.
			if (editable && entry.getType() != QrFormField.CURRENCY 
					&& entry.getType() != QrFormField.AUTHENTICATION_TYPE) { 
				if (isFirst && isLast) { 
					vi = inflater.inflate(R.layout.edit_list_item_single, null);
				} else if (isFirst) {
					vi = inflater.inflate(R.layout.edit_list_item_top, null); 
				} else if (isLast) { 
					vi = inflater.inflate(R.layout.edit_list_item_bottom, null);
				} else { 
					vi = inflater.inflate(R.layout.edit_list_item_middle, null);
				}
			} else { 
				if (isFirst && isLast) { 
					vi = inflater.inflate(R.layout.edit_list_item_single_disabled, null);
				} else if (isFirst) {
					vi = inflater.inflate(R.layout.edit_list_item_top_disabled, null); 
				} else if (isLast) { 
					vi = inflater.inflate(R.layout.edit_list_item_bottom_disabled, null);
				} else { 
					vi = inflater.inflate(R.layout.edit_list_item_middle_disabled, null);
				}
			}
			((TextView) vi.findViewById(R.id.txtLabel)).setText(entry.getHint());
			((TextView) vi.findViewById(R.id.txtValue)).setText(entry.getValue());
			// Entries marked as not editable show only their value, left-aligned, with the label
			// removed from the layout.
			if (!entry.isEditable()) { 
				((TextView) vi.findViewById(R.id.txtLabel)).setVisibility(View.GONE);
				((TextView) vi.findViewById(R.id.txtValue)).setGravity(Gravity.LEFT);
			}
			
			if (editable && entry.getType() != QrFormField.CURRENCY 
					&& entry.getType() != QrFormField.AUTHENTICATION_TYPE) { 
				EditText tempTextField = ((EditText) vi.findViewById(R.id.txtValue));
				
				// Only these types change the keyboard; any other type keeps the input type set by
				// the layout.
				switch (entry.getType()) { 
				case PHONE_NUMBER: 
					tempTextField.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case AMOUNT: 
					tempTextField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					break;
				case EMAIL_ADDRESS:
					tempTextField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
					break;
				case URL: 
				case WEBSITE: 
					tempTextField.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
					break;
				}
				
				((TextView) vi.findViewById(R.id.txtValue)).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The event goes to the EditText first so it still gets focus and cursor
						// handling. The parent row's pressed state is then mirrored so its
						// background highlights, and the listed actions are reported as consumed.
						boolean superResult = v.onTouchEvent(event);
				    	switch (event.getAction()) {
				            case MotionEvent.ACTION_DOWN:
				                ((View) v.getParent()).setPressed(true);
				                return true;
				            case MotionEvent.ACTION_UP:
				            case MotionEvent.ACTION_CANCEL:
				            case MotionEvent.ACTION_OUTSIDE:
				                ((View) v.getParent()).setPressed(false);
				                return true;
				        }
				        return superResult;
					}
				});  
				
				((TextView) vi.findViewById(R.id.txtValue)).addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Writes each edit back into the captured entry, which is the only path
						// from the keyboard to the model.
						entry.setValue(s.toString());
					}
				});
				(vi.findViewById(R.id.txtValue)).setOnLongClickListener(new OnLongClickListener() {
					// A long press on the text field is forwarded to the parent row's
					// performLongClick.
					@Override
					public boolean onLongClick(View v) {
						((View) v.getParent()).performLongClick();
						return true;
					} 
				});
				// The row's own long-click listener reports the press as not handled.
				vi.setOnLongClickListener(new OnLongClickListener() { 
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				// Tapping anywhere on the row focuses its value field and forces the soft keyboard
				// to show.
				vi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						(v.findViewById(R.id.txtValue)).requestFocus();
						((InputMethodManager) context.getSystemService(
								Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
									InputMethodManager.SHOW_FORCED,
									InputMethodManager.HIDE_IMPLICIT_ONLY);  
					} 
				}); 
			}
			
			if (!editable) { 
				((TextView) vi.findViewById(R.id.txtValue)).setSingleLine(false);
				((TextView) vi.findViewById(R.id.txtValue)).setEllipsize(null);
			}
		} else if (entry.getInputType() == FieldType.BUTTON) { 
			boolean isFirst = false;
			boolean isLast = false;
			// Buttons are assumed to start two rows after the last edit field, skipping the
			// separator between them, and to run to the end of the list.
			if (position == lastFieldIndex + 2) { 
				isFirst = true;
			}
			if (position == items.size() - 1) { 
				isLast = true;
			}
			if (isFirst && isLast) { 
				vi = inflater.inflate(R.layout.button_list_item_single, null);
			} else if (isFirst) { 
				vi = inflater.inflate(R.layout.button_list_item_top, null); 
			} else if (isLast) { 
				vi = inflater.inflate(R.layout.button_list_item_bottom, null);
			} else { 
				vi = inflater.inflate(R.layout.button_list_item_middle, null);
			}
			((TextView) vi.findViewById(R.id.txtLabel)).setText(entry.getHint());
		} else if (entry.getInputType() == FieldType.TRANSPARENT_SEPARATOR) {
			vi = inflater.inflate(R.layout.transparent_separator, null);
		}
		// Null when the entry's input type matches none of the three branches.
		return vi;
	}
	
    /**
     * Three kinds of row, one for each FieldType branch in getView.
     */
    public int getViewTypeCount() {
       return 3;
    }

}
