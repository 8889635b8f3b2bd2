/*
 * Fills detail-screen data for a scan from a saved contact. Both methods read the first row of the
 * given cursor through ContactHelper, close the cursor, replace any null lists with empty ones and
 * then act on the result type, which is a string resource id from R.string. readFields returns the
 * stored values for phone, SMS or email types. populateResult rebuilds the adapter's entries to
 * fit the type and then notifies the adapter. The cursor is closed in every case, so each call
 * needs a fresh cursor and callers must not use it afterwards.
 */
package uk.fenvivel.qrreader.parser;

import android.database.Cursor;

import java.util.ArrayList;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.ContactHelper;
import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.QrFormField;

public class ResultPopulator {

	/**
	 * Returns phones for phone and SMS types and emails for the email type. For any other type, or
	 * when the cursor has no rows, it returns an empty list.
	 */
	public static ArrayList<String> readFields(int resultType, DetailListAdapter adapter, Cursor cursor, ContactHelper contactHelper){


		ArrayList<String> retVal = new ArrayList<String>();
		ArrayList<String> contactPhones = new ArrayList<String>();
		ArrayList<String> contactEmails = new ArrayList<String>();
		ArrayList<String> contactAddresses = new ArrayList<String>();
		ArrayList<String> contactWebsites = new ArrayList<String>();

		//read the saved contact info

		if (cursor.moveToFirst()) {

			String contactId = contactHelper.getContactId(cursor);
			contactHelper.getDisplayName(cursor, contactId);
			contactPhones = contactHelper.getPhones(cursor, contactId);
			contactEmails = contactHelper.getEmails(cursor, contactId);
			contactAddresses = contactHelper.getAddresses(cursor, contactId);
			contactWebsites = contactHelper.getWebsites(cursor, contactId);
		}

		cursor.close();

		// Null lists from ContactHelper are replaced with empty ones, so the caller never receives
		// null.
		if(contactPhones==null){ contactPhones = new ArrayList<String>(); }
		if(contactEmails==null){ contactEmails = new ArrayList<String>(); }
		if(contactAddresses==null){ contactAddresses = new ArrayList<String>(); }
		if(contactWebsites==null){ contactWebsites = new ArrayList<String>(); }

		switch (resultType) {

			case R.string.qr_type_phone_number:
			case R.string.qr_type_sms:

				// The list obtained from the helper is returned itself, not a copy.
				retVal = contactPhones;

				break;

			case R.string.qr_type_email_address:

				retVal = contactEmails;
				break;
			default:
				break;
		}


		return retVal;

	}


	public static void populateResult(int resultType, DetailListAdapter adapter, Cursor cursor, ContactHelper contactHelper){


		ArrayList<String> contactPhones = new ArrayList<String>();
		ArrayList<String> contactEmails = new ArrayList<String>();
		ArrayList<String> contactAddresses = new ArrayList<String>();
		ArrayList<String> contactWebsites = new ArrayList<String>();
		String name = "";

		//read the saved info to the UI

		if (cursor.moveToFirst()) {

			String contactId = contactHelper.getContactId(cursor);
			name = contactHelper.getDisplayName(cursor, contactId);
			contactPhones = contactHelper.getPhones(cursor, contactId);
			contactEmails = contactHelper.getEmails(cursor, contactId);
			contactAddresses = contactHelper.getAddresses(cursor, contactId);
			contactWebsites = contactHelper.getWebsites(cursor, contactId);

		}

		cursor.close();

		if(contactPhones==null){ contactPhones = new ArrayList<String>(); }
		if(contactEmails==null){ contactEmails = new ArrayList<String>(); }
		if(contactAddresses==null){ contactAddresses = new ArrayList<String>(); }
		if(contactWebsites==null){ contactWebsites = new ArrayList<String>(); }


		// Entries are cleared first, so the adapter ends up showing only the fields for this type;
		// an unknown type leaves it empty.
		adapter.clearItems();

		switch (resultType) {

			case R.string.qr_type_mecard_contact:
			case R.string.qr_type_vcard_contact:


				// With no contact row the name entry gets an empty string.
				adapter.addEntryWithValue(QrFormField.NAME, name);

				if(resultType == R.string.qr_type_vcard_contact){

					adapter.addEntry(QrFormField.JOB_TITLE);
					adapter.addEntry(QrFormField.ORGANIZATION);

				}

				// Each multi-valued field gets one entry per stored value, or a single empty entry
				// when none is stored, so the form always offers at least one slot for it.
				// Example: two phones and no email give two filled phone entries and one empty
				// email entry.
				if(contactPhones.size()==0){
					adapter.addEntry(QrFormField.PHONE_NUMBER);
				}
				else {
					for (String phone : contactPhones)  {
						adapter.addEntryWithValue(QrFormField.PHONE_NUMBER, phone);
					}
				}

				if(contactEmails.size()==0){
					adapter.addEntry(QrFormField.EMAIL_ADDRESS);
				}
				else {
					for (String email : contactEmails) {
						adapter.addEntryWithValue(QrFormField.EMAIL_ADDRESS, email);
					}
				}

				if(contactAddresses.size()==0){
					adapter.addEntry(QrFormField.ADDRESS);
				}
				else {
					for (String address : contactAddresses) {
						adapter.addEntryWithValue(QrFormField.ADDRESS, address);
					}
				}

				if (contactWebsites.size()==0){
					adapter.addEntry(QrFormField.WEBSITE);
				}
				else {
					for (String website : contactWebsites) {
						adapter.addEntryWithValue(QrFormField.WEBSITE, website);
					}
				}

				// Memo is always added last and is never pre-filled.
				adapter.addEntry(QrFormField.MEMO);

				break;

			case R.string.qr_type_phone_number:


				// Phone and SMS types use only the first stored number, and a null first element
				// counts as no number. The same false flag is passed to the adapter in both
				// branches.
				if(contactPhones.isEmpty() || contactPhones.get(0)==null){
					adapter.addEntryWithFlag(QrFormField.PHONE_NUMBER, false);
				}else{
					adapter.addEntryWithValueFlag(QrFormField.PHONE_NUMBER, contactPhones.get(0), false );
				}

				break;

			case R.string.qr_type_sms:


				if(contactPhones.isEmpty() || contactPhones.get(0)==null){
					adapter.addEntryWithFlag(QrFormField.PHONE_NUMBER, false);
				}else{
					adapter.addEntryWithValueFlag(QrFormField.PHONE_NUMBER, contactPhones.get(0), false);
				}

				// SMS adds an empty message entry after the number.
				adapter.addEntry(QrFormField.MESSAGE);

				break;

			case R.string.qr_type_email_address:

				if(contactEmails.isEmpty() || contactEmails.get(0)==null){
					adapter.addEntryWithFlag(QrFormField.EMAIL_ADDRESS, false);
				}else{
					adapter.addEntryWithValueFlag(QrFormField.EMAIL_ADDRESS, contactEmails.get(0), false);
				}

				break;

			default:

				break;



		}

		// Called once, after all entries are added, so the list redraws with the complete new set.
		adapter.notifyDataSetChanged();

	}


}
