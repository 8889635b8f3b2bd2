/*
 * Backs a list of form rows built from EditItem objects: field rows come first, then a transparent
 * separator, then button rows. revaluatePositions keeps lastEdit, the index of the last field row,
 * current after each add, insert, delete or setItems. getView uses lastEdit to give each group
 * top, middle, bottom or single layouts. Editable field rows push typed text back into their
 * EditItem through a TextWatcher, so the items list holds the current values. setContext must be
 * called before getView or any addEditItem, since both read mContext.
 */
package uk.fenvivel.qrreader.listadapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.model.CREATOR_FIELDS_IDS;
import uk.fenvivel.qrreader.model.EDIT_ITEM_TYPES;
import uk.fenvivel.qrreader.model.EditItem;

public class EditTableListAdapter extends BaseAdapter {

	Context mContext = null;
	ArrayList<EditItem> items = null;
	/**
	 * Index of the last field row before the separator, or the last index when there is no
	 * separator; it is -1 until the first recalculation and while the list is empty.
	 */
	private int lastEdit = -1;

	/**
	 * When false, every field row uses a disabled layout and gets no input type or listeners.
	 */
	private boolean isEditable = true;

	public EditTableListAdapter(ArrayList<EditItem> items) {
		this.items = items;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3; // number of view types
	}

	/**
	 * Inflates a new view on each call, so the listeners attached below never pile up on one view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EditItem item = items.get(position);
		boolean firstItem = false, lastItem = false;
		View v = null;

		if (item.getItemType() == EDIT_ITEM_TYPES.EDIT_FIELD) {
			if (position == 0)
				firstItem = true;
			// Only field rows are compared with lastEdit; with [F,F,F,separator,B], position 0 is
			// the top field row and position 2 the bottom one.
			if (position == lastEdit)
				lastItem = true;

			// CURRENCY and AUTHENTICATION_TYPE rows always take the disabled layouts and skip the
			// listeners below, even when the adapter is editable; the same test is repeated
			// further down, so both must be changed together.
			if (isEditable && item.getFieldId() != CREATOR_FIELDS_IDS.CURRENCY
					&& item.getFieldId() != CREATOR_FIELDS_IDS.AUTHENTICATION_TYPE) // for currency!
			{

				if (firstItem && lastItem)
					v = vi.inflate(R.layout.edit_list_item_single, null);
				else if (firstItem)
					v = vi.inflate(R.layout.edit_list_item_top, null);
				else if (lastItem)
					v = vi.inflate(R.layout.edit_list_item_bottom, null);
				else
					v = vi.inflate(R.layout.edit_list_item_middle, null);
			}
			else {
				if (firstItem && lastItem)
					v = vi.inflate(R.layout.edit_list_item_single_disabled, null);
				else if (firstItem)
					v = vi.inflate(R.layout.edit_list_item_top_disabled, null);
				else if (lastItem)
					v = vi.inflate(R.layout.edit_list_item_bottom_disabled, null);
				else
					v = vi.inflate(R.layout.edit_list_item_middle_disabled, null);
			}

			((TextView) v.findViewById(R.id.txtLabel)).setText(item.getLabel());

			((TextView) v.findViewById(R.id.txtValue)).setText(item.getValue());
			// With the label hidden, the value is aligned left instead.
			if (item.isLabelVisible() == false) {
				((TextView) v.findViewById(R.id.txtLabel)).setVisibility(TextView.GONE);
				((TextView) v.findViewById(R.id.txtValue)).setGravity(Gravity.LEFT);
			}

			if (isEditable && item.getFieldId() != CREATOR_FIELDS_IDS.CURRENCY
					&& item.getFieldId() != CREATOR_FIELDS_IDS.AUTHENTICATION_TYPE) // for currency

			{
				// The cast relies on the enabled layouts holding an EditText as txtValue; fields
				// not in the switch keep the layout's own input type.
				EditText eText = ((EditText) v.findViewById(R.id.txtValue));
				switch (item.getFieldId()) {
					case URL:
					case WEBSITE:
						eText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
						break;
					case EMAIL_ADDRESS:
						eText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						break;
					case PHONE_NUMBER:
						eText.setInputType(InputType.TYPE_CLASS_PHONE);
						break;
					case AMOUNT:
						eText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
				}
				((TextView) v.findViewById(R.id.txtValue)).setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// The EditText handles the event first so cursor placement and focus
							// still work; the switch then mirrors the press onto the parent row
							// and returns true for those four actions.
							boolean defaultResult = v.onTouchEvent(event);

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								((View) v.getParent()).setPressed(true);
								break;
							case MotionEvent.ACTION_CANCEL: // Sent when the view
							                                // scrolls
							case MotionEvent.ACTION_OUTSIDE: // Sent when action
							                                 // starts
							                                 // outside the view
							                                 // area
							case MotionEvent.ACTION_UP:
								((View) v.getParent()).setPressed(false);
								break;
							// Other actions, such as moves, return whatever the EditText itself
							// reported.
							default:
								return defaultResult;
							}

							return true;
						}
					});

				((TextView) v.findViewById(R.id.txtValue)).addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						// Writes the full text back on every change; it is attached after setText
						// above, so binding the initial value does not trigger a write.
						@Override
						public void afterTextChanged(Editable s) {
							item.setValue(s.toString());

						}
					});

				((TextView) v.findViewById(R.id.txtValue)).setOnLongClickListener(new View.OnLongClickListener() {

						// Long presses on the text field are passed on to the row, so both reach
						// the same long-click handling.
						@Override
						public boolean onLongClick(View v) {
							((View) v.getParent()).performLongClick();
							return true;
						}
					});

				v.setOnLongClickListener(new View.OnLongClickListener() {

						// Returning false reports the long click as not handled by this listener.
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});

				v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((TextView) v.findViewById(R.id.txtValue)).requestFocus();
							// Focus moves into the value field before the keyboard is toggled, so
							// tapping anywhere on the row edits that field.
							InputMethodManager imm = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			}
		}
		else if (item.getItemType() == EDIT_ITEM_TYPES.BUTTON) {
			// The separator sits at lastEdit + 1, so the first button is at lastEdit + 2; with
			// [F,F,S,B,B], lastEdit is 1 and the buttons at 3 and 4 take the top and bottom
			// layouts.
			if (position == lastEdit + 2)
				firstItem = true;
			if (position == items.size() - 1)
				lastItem = true;

			if (firstItem && lastItem)
				v = vi.inflate(R.layout.button_list_item_single, null);
			else if (firstItem)
				v = vi.inflate(R.layout.button_list_item_top, null);
			else if (lastItem)
				v = vi.inflate(R.layout.button_list_item_bottom, null);
			else
				v = vi.inflate(R.layout.button_list_item_middle, null);

			((TextView) v.findViewById(R.id.txtLabel)).setText(item.getLabel());
		}
		else if (item.getItemType() == EDIT_ITEM_TYPES.TRANSPARENT_SEPARATOR) {
			// Separators have nothing to bind, so the view is returned as inflated.
			v = vi.inflate(R.layout.transparent_separator, null);
			return v;
		}
		return v;
	}

	public ArrayList<EditItem> getItems() {
		return items;
	}

	/**
	 * Recomputes lastEdit for the new list but does not ask the list to redraw.
	 */
	public void setItems(ArrayList<EditItem> items) {
		this.items = items;
		revaluatePositions();
	}

	/**
	 * lastEdit is recomputed before notifying, so the redraw picks layouts from the new positions.
	 */
	public void deleteItem(int position) {
		items.remove(position);
		revaluatePositions();
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place, so any caller holding it from getItems sees it emptied too.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * Each addEditItem overload looks up the field's label from the string resource
	 * fieldId.getCode(), which needs mContext set, then adds through addItemToList.
	 */
	public void addEditItem(CREATOR_FIELDS_IDS fieldId) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode())));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, boolean allowMultiple) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode()),
				allowMultiple));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, int insertAt) {
		addItemToList(insertAt, new EditItem(fieldId, this.mContext.getString(fieldId.getCode())));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, String value) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode()), value));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, String value, boolean allowMultiple) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode()), value,
				allowMultiple));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, boolean allowMultiple, boolean isVisible) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode()),
				allowMultiple, isVisible));
	}

	public void addEditItem(CREATOR_FIELDS_IDS fieldId, String value, boolean allowMultiple,
			boolean isVisible) {
		addItemToList(new EditItem(fieldId, this.mContext.getString(fieldId.getCode()), value,
				allowMultiple, isVisible));
	}
	public void addEditItem(EditItem item) {
		addItemToList(item);
	}
	

	private void addItemToList(EditItem newItem) {
		items.add(checkItemLabel(newItem));
		revaluatePositions();
	}

	/**
	 * insertAt must lie between 0 and items.size(), as for ArrayList.add; the label is numbered
	 * against the list before insertion.
	 */
	public void addItemToList(int insertAt, EditItem newItem) {
		items.add(insertAt, checkItemLabel(newItem));
		revaluatePositions();
	}

	/**
	 * The loop keeps overwriting lastEdit, so the last separator decides; for [F,F,F,S,B,B] it
	 * ends at 2. With no separator every row counts as a field and lastEdit becomes size - 1; a
	 * separator at index 0 also leaves -1 and falls to that case.
	 */
	private void revaluatePositions() {
		lastEdit = -1;
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getItemType() == EDIT_ITEM_TYPES.TRANSPARENT_SEPARATOR)
				lastEdit = i - 1;
		if (lastEdit == -1)
			lastEdit = items.size() - 1;
	}

	/**
	 * Numbers repeated fields by how many of that field are already listed: adding an email field
	 * when two exist turns "Email" into "Email 3", while the first of a kind keeps its plain
	 * label. Every existing item needs a non-null field id for the equals call.
	 */
	private EditItem checkItemLabel(EditItem newItem) {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getFieldId().equals(newItem.getFieldId()))
				count++;
		}
		if (count != 0)
			newItem.setLabel(newItem.getLabel() + " " + (count + 1));

		return newItem;
	}

	/**
	 * Field ids are compared by identity, which matches for enum constants; the result is a new
	 * list that may be empty but is never null.
	 */
	public ArrayList<EditItem> getItemsByFieldId(CREATOR_FIELDS_IDS id) {
		ArrayList<EditItem> retVal = new ArrayList<EditItem>();
		for (EditItem item : items) {
			if (item.getFieldId() == id)
				retVal.add(item);
		}
		return retVal;
	}

	/**
	 * Changes the item only; the row on screen is not redrawn here.
	 */
	public void setItemValue(int position, String newValue) {
		items.get(position).setValue(newValue);
	}

	static class ViewHolder {
		TextView label;
		TextView value;

	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Takes effect when rows are next built by getView.
	 */
	public void setIsEditable(boolean value) {
		this.isEditable = value;

	}
	private void toastIt(String msg) {
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this.mContext, msg, duration);
		toast.show();
	}

}
