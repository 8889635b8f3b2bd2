/*
 * Serializable snapshot of a creator tab's state: a step index, the selected QR type, an edit-mode
 * flag, the list of edit rows and an optional created item. All of it is read and replaced through
 * plain getters and setters.
 */
package uk.fenvivel.qrreader.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TabCreatorDataKeeper implements Serializable {
    private static final long serialVersionUID = 1L;
    private int stateIndex = 0;
    /**
     * The -1 default is always replaced by the constructor's qrType.
     */
    private int currentQRType = -1;
    private boolean editMode = false;
    private ArrayList<EditItem> etlContent;
    /**
     * Stays null until setCreatedListItem is called, so callers must handle null.
     */
    private CreatedListItem createdListItem = null;
    
    public TabCreatorDataKeeper(int sIndex, int qrType, ArrayList<EditItem> etlList) {
        stateIndex = sIndex;
        currentQRType = qrType;
        etlContent = etlList;
    }
    
    public int getCurrentQRType() {
        return currentQRType;
    }

    public void setCurrentQRType(int currentQRType) {
        this.currentQRType = currentQRType;
    }

    public int getStateIndex() {
        return stateIndex;
    }

    public void setStateIndex(int stateIndex) {
        this.stateIndex = stateIndex;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this holder's content.
     */
    public ArrayList<EditItem> getEtlContent() {
        return etlContent;
    }

    public void setEtlAdapter(ArrayList<EditItem> etlContent) {
        this.etlContent = etlContent;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public CreatedListItem getCreatedListItem() {
        return createdListItem;
    }

    public void setCreatedListItem(CreatedListItem createdItem) {
        this.createdListItem = createdItem;
    }

}
