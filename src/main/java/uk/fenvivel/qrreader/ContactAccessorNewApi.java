/*
 * Reads a contact's id and name from the picked contact cursor, and its phone numbers, emails,
 * postal addresses and websites through ContactsContract queries filtered on the contact id. Each
 * list method opens its own cursor, copies one column per row into a new list and closes the
 * cursor; an id with no matching rows gives an empty list.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactAccessorNewApi extends ContactAccessor{
	Activity activity;
	public ContactAccessorNewApi(Activity activity) {
		this.activity = activity;
	}
	@Override
	public Intent getContactPickerIntent(){
		return new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
	}
	
	@Override
	public String getContactId(Cursor cursor){
		// getColumnIndex returns -1 if _ID is absent from the cursor, unlike getName, which throws
		// through getColumnIndexOrThrow.
		return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));		
	}
	
	@Override
	public String getName(Cursor cursor, String contactId){
		return cursor.getString(cursor.getColumnIndexOrThrow(
				ContactsContract.Contacts.DISPLAY_NAME));
	}
	
	@Override
	public ArrayList<String> getPhoneNumbers(Cursor cursor, String contactId){
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        // HAS_PHONE_NUMBER is compared as the string "1"; any other value skips the query and
        // returns an empty list.
        if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1")){
	        // The contact id fills the ? placeholder as a bound argument rather than being joined
	        // into the SQL.
	        Cursor phones = activity.getContentResolver().query(
	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
	                new String[] { String.valueOf(contactId) }, null);
	        while (phones.moveToNext()){
	            String phoneNumber = phones.getString(phones.getColumnIndex(
	                    ContactsContract.CommonDataKinds.Phone.NUMBER));
	            phoneNumbers.add(phoneNumber);
	        }
				
			phones.close();
        }
		return phoneNumbers;
	}
	
	@Override
	public ArrayList<String> getEmails(Cursor cursor, String contactId){
        ArrayList<String> emails = new ArrayList<String>();
        Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        		null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
        		new String[] { String.valueOf(contactId) }, null);
        while(c.moveToNext()) {
        	// Email.DATA is the address column, so each matching row adds one entry, null values
        	// included.
        	emails.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
        	
        }
        c.close();
		return emails;
	}
	
	@Override
	public ArrayList<String> getPostalAddresses(Cursor cursor, String contactId){
        ArrayList<String> postalAddresses = new ArrayList<String>();
        Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
        		null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
        		new String[] { String.valueOf(contactId) }, null);
        while(c.moveToNext()) {
        	// StructuredPostal.DATA holds the formatted address text.
        	postalAddresses.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA)));
        }
        c.close();
		return postalAddresses;
	}
	
	@Override
	public ArrayList<String> getWebsites(Cursor cursor, String contactId){
        ArrayList<String> websites = new ArrayList<String>();
        String[] proj = new String[] { ContactsContract.CommonDataKinds.Website.DATA };

    	// Website rows live in the generic Data table, so the filter also requires the website
    	// MIME type; only DATA is projected.
    	String selection = ContactsContract.CommonDataKinds.Website.CONTACT_ID
        + " = ? "
        + " and "
        + ContactsContract.CommonDataKinds.Website.MIMETYPE 
        + " = 'vnd.android.cursor.item/website'" ;

        String[] selectionArgs = new String[] { String.valueOf(contactId) };
 
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
        	proj, selection, selectionArgs, null);
        while(c.moveToNext()) {
        	websites.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA)));
        }
        c.close();
		return websites;
	}
	
}
