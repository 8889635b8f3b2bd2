/*
 * Implements the contact reader over the People API: the id and name come from the picked row,
 * phones, emails and postal addresses are queried by person id, and websites give an empty list.
 * Null values are skipped, so the lists hold only non-null strings, and a missing name becomes the
 * empty string.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;
import android.util.Log;

import java.util.ArrayList;

public class ContactAccessorOldApi extends ContactAccessor {
	Activity activity;
	public ContactAccessorOldApi(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Intent getContactPickerIntent(){
		return new Intent(Intent.ACTION_PICK,
				Contacts.People.CONTENT_URI);
	}
	
	@Override
	public String getContactId(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(Contacts.People._ID));		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<String> getEmails(Cursor cursor, String contactId){
        ArrayList<String> emails = new ArrayList<String>();
        // CONTENT_EMAIL_URI already limits contact methods to email entries, so only the person
        // filter is needed, unlike the postal lookup, which adds a kind condition.
        Cursor c = activity.getContentResolver().query(Contacts.ContactMethods.CONTENT_EMAIL_URI,
                null, Contacts.ContactMethods.PERSON_ID + " = ?", new String[] { contactId }, null);
        while (c.moveToNext()) {
            String email = c.getString(c.getColumnIndex(Contacts.ContactMethods.DATA));
            if (email != null) emails.add(email);
        }
        c.close();		
		return emails;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public String getName(Cursor cursor, String contactId){
		String name =cursor.getString(cursor.getColumnIndex(Contacts.People.NAME));
		// A null name becomes "" so callers always get a string.
		if(name == null) name = "";
		return name;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<String> getPhoneNumbers(Cursor cursor, String contactId){
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        	
			// Unlike the ContactsContract version, no has-phone check runs first; a person without
			// phones just gives an empty cursor and list.
			Cursor phones = activity.getContentResolver().query(
					Contacts.Phones.CONTENT_URI, null, Contacts.Phones.PERSON_ID + " = ?", new String[] { contactId }, null);
			while (phones.moveToNext()){
				String phoneNumber = phones.getString(phones.getColumnIndex(Contacts.Phones.NUMBER));
		        if (phoneNumber != null) phoneNumbers.add(phoneNumber);
			}
				
			phones.close();
        
		return phoneNumbers;
	}
	
	@Override
	public ArrayList<String> getPostalAddresses(Cursor cursor, String contactId){
        ArrayList<String> postalAddresses = new ArrayList<String>();
        Log.d("qr", "get postal");
        // Rows are narrowed by person and by the kind given as the second bound argument, the
        // integer code KIND_POSTAL. Both values are bound rather than concatenated.
        final String addrWhere = android.provider.Contacts.ContactMethods.PERSON_ID + " = ? AND " +
        						 android.provider.Contacts.ContactMethodsColumns.KIND + " = ?";
        final String[] addrWhereParams = new String[]{contactId, 
                String.valueOf(Contacts.KIND_POSTAL)};
        Cursor addrCur = activity.getContentResolver().query(
        		Contacts.ContactMethods.CONTENT_URI, 
        		null, addrWhere, addrWhereParams, null);
        // getCount runs before iteration; for a person with two postal entries this logs "size 2".
        Log.d("qr", "size " + addrCur.getCount());
        while(addrCur.moveToNext()) {
        	String addr = addrCur.getString(
        			addrCur.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.DATA));
        	if(addr != null){ 
        		postalAddresses.add(addr);
        		Log.d("qr", addr);
        	}
        }
        addrCur.close();
		return postalAddresses;
	}
	
	@Override
	public ArrayList<String> getWebsites(Cursor cursor, String contactId){
        // This accessor returns no websites for any contact.
        ArrayList<String> websites = new ArrayList<String>();
		return websites;
	}

}
