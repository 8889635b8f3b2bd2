/*
 * Picks a contact reader by platform level and declares what every reader supplies: an intent for
 * choosing a contact, the contact id from a cursor row, and that contact's display name, phones,
 * emails, postal addresses and websites, each looked up by that id.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;

public abstract class ContactHelper {
	private static ContactHelper instance;
	
	// instance is never assigned, so a new helper is created on every call
	public static ContactHelper create(Activity activity) {
		// Build.VERSION.SDK is a string, parsed to an int; Eclair and later get
		// ModernContactHelper, older releases get AndroidContactSource.
		if (instance == null) {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
				return new ModernContactHelper(activity);
			} else {
				return new AndroidContactSource(activity);
			}
		}		
		return null;
	}	
	
	public abstract Intent createPickIntent();
	
	public abstract String getContactId(Cursor cursor);
	
	public abstract String getDisplayName(Cursor cursor,String contactId);
	
	public abstract ArrayList<String> getPhones(Cursor cursor,String contactId);
	
	public abstract ArrayList<String> getEmails(Cursor cursor,String contactId);
	
	public abstract ArrayList<String> getAddresses(Cursor cursor,String contactId);
	
	public abstract ArrayList<String> getWebsites(Cursor cursor,String contactId);
}
