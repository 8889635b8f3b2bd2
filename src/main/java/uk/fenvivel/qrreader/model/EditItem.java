/*
 * Models one row of an editable form list: a field id, a label, a text value and display flags.
 * The row's widget type is derived from the field id. Every constructor routes the id through
 * setFieldId, the only place mItemType is assigned, so the type always follows the id. The
 * overloads differ only in which of value, allow-multiple and label visibility they set. The class
 * is Serializable, so lists of rows can be kept in a Serializable state holder.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;

public class EditItem implements IListItem, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Changed only through setFieldId, which keeps mItemType in step with it.
     */
    private CREATOR_FIELDS_IDS mFieldId;
    private String mLabel;
    private String mValue;
    private EDIT_ITEM_TYPES mItemType;
    /**
     * Default flags: clickable, multiple allowed, label shown, no contact pick. Constructors can
     * override only allow-multiple and label visibility; contact pick is set only through its
     * setter.
     */
    private boolean mClickable = true;
    private boolean mAllowMultiple = true;
    private boolean mIsLabelVisible = true; 
    private boolean mAllowContactPick = false;
    
    /**
     * The value stays the empty string. The label takes _label as given, even null.
     */
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label) {
        super();
        mLabel = "";
        mValue = "";
        // Must run in each constructor because it is what sets the item type. A null id throws
        // NullPointerException from the enum switch.
        setFieldId(_fieldId);
        mLabel = _label;        
    }
    
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label, String _value) {
        super();
        mLabel = "";
        mValue = "";
        setFieldId(_fieldId);
        mLabel = _label;        
        mValue = _value;
    }
    
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label, String _value, boolean allowMultiple) {
        super();
        mLabel = "";
        mValue = "";
        setFieldId(_fieldId);
        mLabel = _label;        
        mValue = _value;
        mAllowMultiple = allowMultiple;
    }
    
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label, String _value, boolean allowMultiple, boolean isLabelVisible) {
        super();
        mLabel = "";
        mValue = "";
        setFieldId(_fieldId);
        mLabel = _label;        
        mValue = _value;
        mAllowMultiple = allowMultiple;
        mIsLabelVisible = isLabelVisible;
    }
    
    /**
     * The value stays empty here, unlike the overloads that take _value.
     */
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label, boolean allowMultiple) {
        super();
        mLabel = "";
        mValue = "";
        setFieldId(_fieldId);
        mLabel = _label;    
        mAllowMultiple = allowMultiple;
    }
    
    public EditItem(CREATOR_FIELDS_IDS _fieldId, String _label, boolean allowMultiple, boolean isLabelVisible) {
        super();
        mLabel = "";
        mValue = "";
        setFieldId(_fieldId);
        mLabel = _label;    
        mAllowMultiple = allowMultiple;
        mIsLabelVisible = isLabelVisible;
    }
    
    public CREATOR_FIELDS_IDS getFieldId() {
        return mFieldId;
    }

    /**
     * mFieldId is assigned before the switch, so a null id leaves the field null and then throws.
     * For example, EVENT_END_TIME gives TIME_PICKER, BTN_CALL gives BUTTON, and
     * TRANSPARENT_SEPARATOR maps to its own type.
     */
    public void setFieldId(CREATOR_FIELDS_IDS fieldId) {
        this.mFieldId = fieldId;
        
        // Set the corresponding view item type depending on the field id
        switch(fieldId) {
        case EVENT_START_DATE:
        case EVENT_END_DATE:
            mItemType = EDIT_ITEM_TYPES.DATE_PICKER;
            break;
        case EVENT_START_TIME:
        case EVENT_END_TIME:
            mItemType = EDIT_ITEM_TYPES.TIME_PICKER;
            break;
        case BTN_ADD_TO_CONTACTS:
        case BTN_CALL:
        case BTN_SEND_SMS:
        case BTN_EMAIL:
        case BTN_PICK_CONTACT:
        case BTN_CONNECT:
        case BTN_GENERATE:
            mItemType = EDIT_ITEM_TYPES.BUTTON;
            break;
            
        case TRANSPARENT_SEPARATOR:
            mItemType = EDIT_ITEM_TYPES.TRANSPARENT_SEPARATOR;
            break;
            
        // Any id not listed above falls back to a plain edit field.
        default:
            mItemType = EDIT_ITEM_TYPES.EDIT_FIELD;
            break;
        }
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
    
    public EDIT_ITEM_TYPES getItemType() {
        return mItemType;
    }

    public boolean isAllowingMultiple() {
        return mAllowMultiple;
    }

    public void setAllowMultiple(boolean mAllowMultiple) {
        this.mAllowMultiple = mAllowMultiple;
    }

    public boolean isLabelVisible() {
        return mIsLabelVisible;
    }

    public void setIsLabelVisible(boolean visible) {
        mIsLabelVisible = visible;
    }

    public boolean isAllowingContactPick() {
        return mAllowContactPick;
    }

    public void setAllowContactPick(boolean mAllowContactPick) {
        this.mAllowContactPick = mAllowContactPick;
    }
}
