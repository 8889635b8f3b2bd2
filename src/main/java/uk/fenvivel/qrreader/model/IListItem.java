/*
 * Contract for list rows whose clickability can be read and toggled.
 */
package uk.fenvivel.qrreader.model;

public interface IListItem
{
    public boolean isClickable( );
    public void setClickable(boolean clickable);
}
