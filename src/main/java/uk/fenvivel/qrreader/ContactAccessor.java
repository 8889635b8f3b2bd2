/*
 * Defines one interface for reading a contact's details, with one implementation over the older
 * People contacts API and one over ContactsContract, chosen by the device's SDK level.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;

public abstract class ContactAccessor {

	private static ContactAccessor sInstance;
	
	/**
	 * Build.VERSION.SDK is a string, so it is parsed before comparing with ECLAIR (API level 5);
	 * each call made while sInstance is null builds a fresh accessor.
	 */
	public static ContactAccessor getInstance(Activity activity){
		if (sInstance == null) {
            // the pre-ECLAIR contacts API is used on old devices
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            	return new ContactAccessorOldApi(activity);
            } else {
            	return new ContactAccessorNewApi(activity);
            }
        }
		return null;
	}
	
	public abstract Intent getContactPickerIntent();
	
	public abstract String getContactId(Cursor cursor);	
	
	public abstract ArrayList<String> getPhoneNumbers(Cursor cursor, String contactId);
	
	public abstract ArrayList<String> getEmails(Cursor cursor, String contactId);
	
	public abstract String getName(Cursor cursor, String contactId);
	
	public abstract ArrayList<String> getPostalAddresses(Cursor cursor, String contactId);
	
	public abstract ArrayList<String> getWebsites(Cursor cursor, String contactId);
}
