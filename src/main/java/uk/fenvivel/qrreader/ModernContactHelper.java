/*
 * Reads a picked contact through the ContactsContract provider. The pick intent returns a row from
 * the contacts table, and getContactId takes its id. Each list method then runs its own query on
 * the activity's content resolver for rows whose contact id matches, collecting one column per row
 * into a new list and closing the cursor. The passed cursor must already sit on the picked row,
 * because the id, the name and the phone flag are read from it directly.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

public class ModernContactHelper extends ContactHelper {
	
	/**
	 * Supplies the content resolver for every follow-up query.
	 */
	Activity activity;
	
	public ModernContactHelper(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public Intent createPickIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	}
	
	public String getContactId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
	}

	/**
	 * Ignores contactId; the name is read from the cursor's current row, and a missing column
	 * throws.
	 */
	public String getDisplayName(Cursor cursor,String contactId) {
		return cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
	}
	
	public ArrayList<String> getPhones(Cursor cursor,String contactId) {
		ArrayList<String> result = new ArrayList<String>();		
    	// The phone table is queried only when the contact row reports HAS_PHONE_NUMBER as the
    	// string 1; otherwise the list stays empty.
    	if (cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)).equals("1")) {
    		Cursor phoneCursor = activity.getContentResolver()
    			.query(CommonDataKinds.Phone.CONTENT_URI,null,
    				CommonDataKinds.Phone.CONTACT_ID+ " = ?",new String[] {contactId}, null);
    		while (phoneCursor.moveToNext()) {
    			result.add(phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
    		}
    		phoneCursor.close();
    	}    	
    	return result;
	}
	
	public ArrayList<String> getEmails(Cursor cursor,String contactId) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor emailCursor = activity.getContentResolver()
			.query(CommonDataKinds.Email.CONTENT_URI,null,
			CommonDataKinds.Email.CONTACT_ID+ " = ?", new String[] {contactId}, null);	        							        						
		while (emailCursor.moveToNext()) {
			result.add(emailCursor.getString(emailCursor.getColumnIndex(CommonDataKinds.Email.DATA)));			
		}
		emailCursor.close();
		return result;
	}
	
	public ArrayList<String> getAddresses(Cursor cursor,String contactId) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor addressCursor = activity.getContentResolver()
			.query(CommonDataKinds.StructuredPostal.CONTENT_URI,null,
			CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",new String[] {contactId},null);
		while (addressCursor.moveToNext()) {
			result.add(addressCursor.getString(addressCursor.getColumnIndex(
					CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));			
		}
		addressCursor.close();
		return result;
	}
	
	public ArrayList<String> getWebsites(Cursor cursor,String contactId) {
		ArrayList<String> result = new ArrayList<String>();
		// Queries the generic Data table, fetching only the URL column and keeping rows of the
		// website MIME type for this contact.
		String[] projection = new String[] {
			    ContactsContract.CommonDataKinds.Website.URL
			};

			// website rows of the given contact
			String selection = ContactsContract.Data.CONTACT_ID + " = ? " +
					" and " +
					ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/website'";

			String[] selectionArgs = new String[] {
					String.valueOf(contactId)
			};

			Cursor websiteCursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					projection,
			        selection,
			        selectionArgs,
			        null
		    );

			while (websiteCursor.moveToNext()) {
				result.add(websiteCursor.getString(websiteCursor.getColumnIndex(CommonDataKinds.Website.URL)));			
			}
			websiteCursor.close();
		return result;
	}
}
