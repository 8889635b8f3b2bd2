/*
 * Reads a picked contact's name, phone numbers, email addresses and postal addresses from the
 * legacy Contacts provider, filling in the ContactHelper methods. createPickIntent opens the
 * People list for picking. The cursor on the picked row supplies the id and the name. That id then
 * keys separate queries on the phones and contact-methods tables through the activity's content
 * resolver. Each of the three list queries drops null values and closes its cursor before
 * returning, and websites always come back empty.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class AndroidContactSource extends ContactHelper {

    /**
     * Supplies the content resolver for the per-contact queries, so it must be set before any of
     * the list methods run.
     */
    Activity activity; 
    public AndroidContactSource(Activity activity) {
            this.activity = activity;
    }
    @Override
    public Intent createPickIntent() {
            return new Intent(Intent.ACTION_PICK,Contacts.People.CONTENT_URI);
    }
    @Override
    public String getContactId(Cursor cursor) {
            // ContactsContract.Contacts._ID and People._ID both name the "_id" column, so this
            // lookup resolves on the People cursor returned by the pick.
            int idFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idFieldColumnIndex);
            return contactId;
    }
    @Override
    public String getDisplayName(Cursor cursor, String contactId) {
        int nameIndex = cursor.getColumnIndex(People.NAME);
            String name = cursor.getString(nameIndex);
            // A contact with no stored name yields an empty string instead of null, so callers can
            // use the result without a null check.
            if(name==null)
                    name="";
            return name;
    }

    @Override
    public ArrayList<String> getPhones(Cursor cursor, String contactId) {
            ArrayList<String> phones = new ArrayList<String>();
            // The cursor argument is not read here. The contact id is bound to the single
            // placeholder, so every phone row of that person comes back in provider order.
            Cursor phonesCursor = activity.getContentResolver().query(Phones.CONTENT_URI, null, Phones.PERSON_ID +" = ?", new String[] { contactId }, null);            
            while (phonesCursor.moveToNext()) {
                    String phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phones.NUMBER));
                    if(phoneNumber!=null)
                    phones.add(phoneNumber);
            }
            phonesCursor.close();
            return phones;
    }

    @Override
    public ArrayList<String> getEmails(Cursor cursor, String contactId) {
            ArrayList<String> emails = new ArrayList<String>();
            // The email URI already limits rows to email methods, so only the person filter is
            // needed, unlike getAddresses, which must filter by kind itself.
            Cursor emailCursor = activity.getContentResolver().query(ContactMethods.CONTENT_EMAIL_URI, null, ContactMethods.PERSON_ID + " = ?", new String[] { contactId }, null);            
            while (emailCursor.moveToNext()) {
                    // This would allow you get several email addresses
                    String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactMethods.DATA));

                    if(emailAddress!=null)
                       emails.add(emailAddress);
            }
            emailCursor.close();
            return emails;
    }

    @Override
    public ArrayList<String> getAddresses(Cursor cursor, String contactId) {
            ArrayList<String> addresses = new ArrayList<String>();
            Log.d("qr","get postal");

            // The values bind to the placeholders in order, the first to PERSON_ID and the second
            // to KIND, whose postal kind is the integer code KIND_POSTAL, so only postal-address
            // rows come back.
            String[] whereParam = new String[]{contactId,String.valueOf(Contacts.KIND_POSTAL)};
            Cursor addressCur = activity.getContentResolver().query(ContactMethods.CONTENT_URI, 
            	null, ContactMethods.PERSON_ID + " = ? AND "+ContactMethods.KIND +" = ?", whereParam, null);
            Log.d("qr","size "+addressCur.getCount());

            while(addressCur.moveToNext())
            {
                    String postalAddress = addressCur.getString(addressCur.getColumnIndex(ContactMethods.DATA));
	                        if(postalAddress!=null)
	                        {
	                                addresses.add(postalAddress);
	                                Log.d("qr",postalAddress);
	                        }
            }
            addressCur.close();
            return addresses;
    }
    

    /**
     * Returns a new empty list on every call, so this source never contributes websites.
     */
    @Override
    public ArrayList<String> getWebsites(Cursor cursor, String contactId) {
            return new ArrayList<String>();
    }    
}
