/*
 * Reads a single contact from a cursor through ContactAccessor and turns its data into input for
 * the QR creator. The value for currentQRType is a string resource id used as a type key, so it is
 * matched against R.string constants. parseContactResultSpecific returns a plain list of candidate
 * values. parseContactResult rebuilds the rows of an EditTableListAdapter. Both methods read only
 * the first row and then close the cursor, so a cursor can be passed to only one call.
 */
package uk.fenvivel.qrreader.helpers;

import android.database.Cursor;

import java.util.ArrayList;

import uk.fenvivel.qrreader.ContactAccessor;
import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.listadapter.EditTableListAdapter;
import uk.fenvivel.qrreader.model.CREATOR_FIELDS_IDS;

/**
 * this class parse the contacts in the phone book
 * 
 */
public class ContactParser {

    /**
     * Returns the phone numbers or e-mail addresses of the contact under the
     * cursor, depending on the QRType; an empty list for other types
     */
    public static ArrayList<String> parseContactResultSpecific(int currentQRType,
            EditTableListAdapter etlAdapter, Cursor dataCursor,
            ContactAccessor mContactAccessor) {
        // Starts as the phone number list; the switch below may replace it with the e-mail list or
        // an empty list.
        ArrayList<String> listResults = new ArrayList<String>();
        ArrayList<String> emails = new ArrayList<String>();
        ArrayList<String> postalAddresses = new ArrayList<String>();
        ArrayList<String> websites = new ArrayList<String>();

        // Only the first row is read; an empty cursor leaves every list empty.
        if (dataCursor.moveToFirst()) {
            final String id = mContactAccessor.getContactId(dataCursor);
            mContactAccessor.getName(dataCursor, id);
            listResults = mContactAccessor.getPhoneNumbers(dataCursor, id);
            emails = mContactAccessor.getEmails(dataCursor, id);
            postalAddresses = mContactAccessor.getPostalAddresses(dataCursor, id);
            websites = mContactAccessor.getWebsites(dataCursor, id);
        }
        // Closed on every path, including an empty cursor, so the caller must not use the cursor
        // afterwards.
        dataCursor.close();

        // build fake objects if they're not available
        if (listResults == null)
            listResults = new ArrayList<String>();
        // Lists that come back null are replaced with empty ones, so later code never needs null
        // checks.
        if (emails == null)
            emails = new ArrayList<String>();
        if (postalAddresses == null)
            postalAddresses = new ArrayList<String>();
        if (websites == null)
            websites = new ArrayList<String>();

        // Phone and SMS types keep the phone numbers, the e-mail type swaps in the e-mail list,
        // and every other type gets an empty list.
        switch (currentQRType) {
        case R.string.qr_type_phone_number:
        case R.string.qr_type_sms:
            break;
        case R.string.qr_type_email_address:
            listResults = emails;
            break;
        default:
            // For example a MECARD type returns an empty list even when the contact has numbers
            // and addresses.
            listResults = new ArrayList<String>();
        }

        return listResults;
    }

    /**
     * parse the contact fields and put them in the EditAdapter
     */
    public static void parseContactResult(int currentQRType,
            EditTableListAdapter etlAdapter, Cursor dataCursor,
            ContactAccessor mContactAccessor) {
        // Stays empty when the cursor has no row, so the NAME field is then added with an empty
        // value.
        String name = "";
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        ArrayList<String> emails = new ArrayList<String>();
        ArrayList<String> postalAddresses = new ArrayList<String>();
        ArrayList<String> websites = new ArrayList<String>();

        if (dataCursor.moveToFirst()) {
            final String id = mContactAccessor.getContactId(dataCursor);
            name = mContactAccessor.getName(dataCursor, id);
            phoneNumbers = mContactAccessor.getPhoneNumbers(dataCursor, id);
            emails = mContactAccessor.getEmails(dataCursor, id);
            postalAddresses = mContactAccessor.getPostalAddresses(dataCursor, id);
            websites = mContactAccessor.getWebsites(dataCursor, id);
        }
        dataCursor.close();

        // build fake objects if they're not available
        if (phoneNumbers == null)
            phoneNumbers = new ArrayList<String>();
        if (emails == null)
            emails = new ArrayList<String>();
        if (postalAddresses == null)
            postalAddresses = new ArrayList<String>();
        if (websites == null)
            websites = new ArrayList<String>();

        // Clearing first means a repeated call replaces the rows instead of adding to them.
        etlAdapter.clear();

        switch (currentQRType) {
        case R.string.qr_type_phone_number:
            // Only the first number is used. An empty list or a null first entry adds an empty
            // phone field with the same boolean argument as the filled case.
            if (phoneNumbers.isEmpty() || phoneNumbers.get(0) == null)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, false);
            else
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, phoneNumbers.get(0),
                        false);
            break;
        case R.string.qr_type_email_address:
            // Same rule as the phone case: the first address fills the field, otherwise the field
            // is added empty.
            if (emails.isEmpty() || emails.get(0) == null)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS, false);
            else
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS, emails.get(0), false);
            break;
        // Both contact types share this branch. The vCard type also adds empty job title and
        // organization fields right after the name.
        case R.string.qr_type_mecard_contact:
        case R.string.qr_type_vcard_contact:
            etlAdapter.addEditItem(CREATOR_FIELDS_IDS.NAME, name);
            if (currentQRType == R.string.qr_type_vcard_contact) {
                // add vCard specific fields
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.JOB_TITLE);
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ORGANIZATION);
            }
            // Each list adds one field per value, or a single empty field when it has no values,
            // so the user can always type one. For example two numbers give two PHONE_NUMBER rows.
            if (phoneNumbers.size() == 0)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER);
            else
                for (String v : phoneNumbers) {
                    etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, v);
                }
            if (emails.size() == 0)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS);
            else
                for (String v : emails) {
                    etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS, v);
                }
            if (postalAddresses.size() == 0)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ADDRESS);

            else
                for (String v : postalAddresses) {
                    etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ADDRESS, v);
                }
            if (websites.size() == 0)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.WEBSITE);
            else
                for (String v : websites) {
                    etlAdapter.addEditItem(CREATOR_FIELDS_IDS.WEBSITE, v);
                }
            // A memo field is always added last, with no value.
            etlAdapter.addEditItem(CREATOR_FIELDS_IDS.MEMO);
            break;
        // The SMS type uses the first phone number, as the phone case does, followed by an empty
        // message field.
        case R.string.qr_type_sms:
            if (phoneNumbers.isEmpty() || phoneNumbers.get(0) == null)
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, false);
            else
                etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, phoneNumbers.get(0),
                        false);
            etlAdapter.addEditItem(CREATOR_FIELDS_IDS.MESSAGE);
            break;
        // Any other type leaves the adapter empty after the clear above.
        default:
            // other qr types get no fields
        }
        // Notifies once, after all rows are added, so the attached list redraws with the full set.
        etlAdapter.notifyDataSetChanged();
    }

}
