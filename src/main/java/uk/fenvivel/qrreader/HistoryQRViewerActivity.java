/*
 * Shows one saved scan from the history as a read-only list of fields with action buttons, and
 * picks the layout from the qr_type extra. onCreate reads the intent extras, parses qr_data again
 * with the ZXing ResultParser into parsedResult, and calls one setup method. That method fills the
 * shared DetailListAdapter and sets an item click listener that reacts only to button rows. The
 * "add to contact" buttons start a contact picker with a request code, and onActivityResult uses
 * that code to write data from the same parsedResult into the contacts provider. The favorite and
 * share buttons act on the history entry keyed by timestamp.
 */
package uk.fenvivel.qrreader;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Contents;
import com.google.zxing.client.android.b.HistoryStore;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QrFormField;

/**
 * A ListActivity whose list rows are FormEntry items held by resultAdapter; every setup method
 * appends to that one adapter and replaces the list's click listener.
 */
public class HistoryQRViewerActivity extends ListActivity {
    private DetailListAdapter resultAdapter;
    private HistoryStore historyStore;
    private ContactHelper contactPicker;
    private ListView listView;
    private ImageButton favoriteButton;
    private ImageButton shareButton;
    /**
     * Key of the history entry; it is 0 when the qr_timestamp extra is absent, and then favorite
     * lookups are skipped and the favorite button is hidden.
     */
    private long timestamp;

    /**
     * Text handed to other apps by the share button, taken from the display_contents extra.
     */
    CharSequence displayContents;
    String qrType;
    String qrData;
    /**
     * Set once in onCreate; each setup method and each onActivityResult branch casts it to the
     * subtype that matches qrType, so a cast only holds for the type that chose that setup method.
     */
    ParsedResult parsedResult;

    /**
     * Reads the stored flags for this entry and picks the icon from the value-2 mask, so flags 3
     * give 3 & 2 = 2 and the icon is active, while flags 1 give 0 and it is inactive; with
     * timestamp 0 it does nothing and keeps the layout's default image.
     */
    private void updateFavoriteIcon() {
        if (timestamp != 0) {

            // bit 2 of the stored flags marks the entry as a favorite
            int start = historyStore.getType(timestamp);

            if ((start & 2) > 0) {
                favoriteButton.setImageResource(R.drawable.favorite_active);
            } else {
                favoriteButton.setImageResource(R.drawable.favorite_inactive);
            }
        }
    }

    /**
     * Wires the two header buttons; call it after timestamp and displayContents are set, since
     * both listeners read those fields when clicked.
     */
    private void bindActionButtons() {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned boolean only chooses the toast text; the icon is then re-read from
                // the store by updateFavoriteIcon, so it always shows the stored state.
                boolean isMarkedFavorite = historyStore.toggleFavorite(timestamp);
                int msg = isMarkedFavorite ? R.string.favorite_added : R.string.favorite_removed;
                Toast.makeText(HistoryQRViewerActivity.this, msg, Toast.LENGTH_LONG).show();
                updateFavoriteIcon();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the display text rather than the raw qrData, so the recipient gets the
                // human-readable form.
                sendIntent.putExtra(Intent.EXTRA_TEXT, displayContents);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_web_url)));
            }
        });
    }

    /**
     * Builds one phone row followed by a separator and three buttons, then installs a listener
     * that acts only on the button rows.
     */
    private void setupTelView() {
        final TelParsedResult telResult = (TelParsedResult) parsedResult;

        resultAdapter.addEntryWithFlag(QrFormField.PHONE_NUMBER, false);
        // getCount() - 1 addresses the row appended just above, so this call must directly follow
        // the add.
        resultAdapter.setItemValue(resultAdapter.getCount() - 1, telResult.getNumber());
        resultAdapter.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        resultAdapter.addEntry(QrFormField.BTN_CALL);
        resultAdapter.addEntry(QrFormField.BTN_ADD_TO_CONTACT);
        resultAdapter.addEntry(QrFormField.BTN_CREATE_NEW_CONTACT);
        // Tells the list to redraw now that all rows are in the adapter.
        resultAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click reads the row's field type; plain value rows and the separator match
                // no case and are ignored.
                QrFormField item = ((FormEntry) resultAdapter.getItem(position)).getType();
                switch (item) {
                    case BTN_CALL:
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Builds a tel: URI from the parsed number, e.g. 0123 becomes tel:0123;
                        // ACTION_CALL places the call without a dialer step.
                        callIntent.setData(Uri.parse("tel:" + telResult.getNumber()));
                        startActivity(callIntent);
                        break;
                    case BTN_ADD_TO_CONTACT:
                        // This request code routes the picked contact to the phone branch of
                        // onActivityResult.
                        startActivityForResult(contactPicker.createPickIntent(), R.id.request_code_pick_contact_phone);
                        break;
                    case BTN_CREATE_NEW_CONTACT:
                        // Only the phone number argument is filled, so the new-contact form opens
                        // with just that number.
                        insertContact(null, new String[]{telResult.getNumber()}, null, null, null, null, null);
                        break;
                }
            }
        });
    }

    /**
     * Adds one phone row per recipient number, then the message body, a separator and a send
     * button.
     */
    private void setupSmsView() {
        final SMSParsedResult smsResult = (SMSParsedResult) parsedResult;

        for (String phone : smsResult.getNumbers()) {
            resultAdapter.addEntry(QrFormField.PHONE_NUMBER);
            resultAdapter.setItemValue(resultAdapter.getCount() - 1, phone);
        }
        resultAdapter.addEntry(QrFormField.MESSAGE);
        resultAdapter.setItemValue(resultAdapter.getCount() - 1, smsResult.getBody());
        resultAdapter.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        resultAdapter.addEntry(QrFormField.BTN_SEND_SMS);

        resultAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QrFormField item = ((FormEntry) resultAdapter.getItem(position)).getType();
                switch (item) {
                    case BTN_SEND_SMS:

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        // Only the first number is passed as the address, even when several phone
                        // rows were shown.
                        sendIntent.putExtra("address", smsResult.getNumbers()[0]);
                        sendIntent.putExtra("sms_body", smsResult.getBody());
                        startActivity(sendIntent);
                        break;
                }
            }
        });
    }

    /**
     * Shows the address with a send button and two contact buttons; addEntryWithValue adds the row
     * and its value in one call.
     */
    private void setupEmailView() {
        final EmailAddressParsedResult emailResult = (EmailAddressParsedResult) parsedResult;
        resultAdapter.addEntryWithValue(QrFormField.EMAIL_ADDRESS, emailResult.getEmailAddress());
        resultAdapter.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        resultAdapter.addEntry(QrFormField.BTN_EMAIL);
        resultAdapter.addEntry(QrFormField.BTN_ADD_TO_CONTACT);
        resultAdapter.addEntry(QrFormField.BTN_CREATE_NEW_CONTACT);

        resultAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QrFormField item = ((FormEntry) resultAdapter.getItem(position)).getType();
                switch (item) {
                    case BTN_EMAIL:

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("plain/text");
                        // EXTRA_EMAIL takes an array of recipients, so the single address is
                        // wrapped in a one-element array.
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailResult.getEmailAddress()});
                        startActivity(Intent.createChooser(sendIntent, ""));
                        break;
                    case BTN_ADD_TO_CONTACT:
                        // This request code routes the picked contact to the mail branch of
                        // onActivityResult.
                        startActivityForResult(contactPicker.createPickIntent(), R.id.request_code_pick_contact_mail);
                        break;
                    case BTN_CREATE_NEW_CONTACT:
                        // Only the e-mail argument is filled for the new contact.
                        insertContact(null, null, new String[]{emailResult.getEmailAddress()}, null, null, null, null);
                        break;
                }
            }
        });
    }


    /**
     * Lists the card's fields in a fixed order (names, title, organization, phones, e-mails,
     * addresses, website, memo), skipping any null field and adding one row per list element.
     */
    private void setupContactCardView() {
        AddressBookParsedResult addressBookResult = (AddressBookParsedResult) parsedResult;

        if (addressBookResult.getNames() != null) {
            for (String name : addressBookResult.getNames()) {
                resultAdapter.addEntryWithValue(QrFormField.NAME, name);
            }
        }
        String org = addressBookResult.getOrg();
        String job = addressBookResult.getTitle();
        if (job != null) {
            resultAdapter.addEntryWithValue(QrFormField.JOB_TITLE, job);
        }
        if (org != null) {
            resultAdapter.addEntryWithValue(QrFormField.ORGANIZATION, org);
        }
        if (addressBookResult.getPhoneNumbers() != null) {

            for (String phoneNo : addressBookResult.getPhoneNumbers()) {
                resultAdapter.addEntryWithValue(QrFormField.PHONE_NUMBER, phoneNo);
            }
        }
        if (addressBookResult.getEmails() != null) {

            for (String email : addressBookResult.getEmails()) {
                resultAdapter.addEntryWithValue(QrFormField.EMAIL_ADDRESS, email);
            }
        }
        if (addressBookResult.getAddresses() != null) {

            for (String address : addressBookResult.getAddresses()) {
                resultAdapter.addEntryWithValue(QrFormField.ADDRESS, address);
            }
        }
        String website = addressBookResult.getURL();
        String memo = addressBookResult.getNote();
        if (website != null) {
            resultAdapter.addEntryWithValue(QrFormField.WEBSITE, website);
        }
        if (memo != null) {
            resultAdapter.addEntryWithValue(QrFormField.MEMO, memo);
        }

        resultAdapter.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        resultAdapter.addEntry(QrFormField.BTN_ADD_TO_CONTACT);
        resultAdapter.addEntry(QrFormField.BTN_CREATE_NEW_CONTACT);

        resultAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QrFormField item = ((FormEntry) resultAdapter.getItem(position)).getType();
                switch (item) {
                    case BTN_ADD_TO_CONTACT:
                        // This request code routes the picked contact to the card branch of
                        // onActivityResult, which copies every field of the card into that
                        // contact.
                        startActivityForResult(contactPicker.createPickIntent(), R.id.request_code_pick_contact_card);
                        break;
                    case BTN_CREATE_NEW_CONTACT:
                        // Creating a contact is handed to ZXing's result handler, built from the
                        // raw qrData with no format, and its button 0 is pressed.
                        com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(HistoryQRViewerActivity.this, new Result(qrData, null, null, null)).handleButtonPress(0);
                        break;
                }
            }
        });
    }

    /**
     * Shows encryption type, network name and password with a connect button; the three values are
     * added without null checks.
     */
    private void setupWifiView() {
        final WifiParsedResult wifiResult = (WifiParsedResult) parsedResult;
        resultAdapter.addEntryWithValue(QrFormField.AUTHENTICATION_TYPE, wifiResult.getNetworkEncryption());
        resultAdapter.addEntryWithValue(QrFormField.NETWORK_SSID, wifiResult.getSsid());
        resultAdapter.addEntryWithValue(QrFormField.PASSWORD, wifiResult.getPassword());

        resultAdapter.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        resultAdapter.addEntry(QrFormField.BTN_CONNECT);

        resultAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QrFormField item = ((FormEntry) resultAdapter.getItem(position)).getType();
                switch (item) {
                    case BTN_CONNECT:
                        // Wraps the raw text again with the QR_CODE format so that ZXing's handler
                        // factory can build a handler whose button 0 performs the connect.
                        Result request = new Result(qrData, null, null, BarcodeFormat.QR_CODE);
                        com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(HistoryQRViewerActivity.this, request).handleButtonPress(0);
                        break;
                }
            }
        });
    }

    /**
     * Opens the system insert-contact screen with the given details as extras; only name[0] is
     * used for the name, and phones and e-mails are limited by the key arrays in Contents.
     */
    void insertContact(String[] name, String[] mobile,
                        String[] email,
                        String url, String postal_address, String company,
                        String title) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name != null ? name[0] : null);

        // one extra per phone number, limited by the number of available phone keys
        int numberCount = mobile == null ? 0 : mobile.length;
        int numberTypesLength = Contents.PHONE_KEYS.length;
        // Uses as many numbers as there are keys, so 4 numbers with 3 phone keys send mobile[0] to
        // mobile[2] and drop the fourth; a null array gives a count of 0 and no extras.
        for (int x = 0; x < Math.min(numberCount, numberTypesLength); x++) {
            String number = mobile[x];
            intent.putExtra(Contents.PHONE_KEYS[x], number);
        }

        // one extra per e-mail address, limited by the number of available e-mail keys
        int emailCount = email == null ? 0 : email.length;
        int emailTypesLength = Contents.EMAIL_KEYS.length;
        // Capped the same way as the phone numbers, with e-mail keys in place of phone keys.
        for (int x = 0; x < Math.min(emailCount, emailTypesLength); x++) {
            intent.putExtra(Contents.EMAIL_KEYS[x], email[x]);
        }

        // The url argument goes into the notes extra; these four extras are added even when their
        // value is null.
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, url);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal_address);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
        startActivity(intent);
    }

    /**
     * Handles the three contact-picker request codes; each branch needs RESULT_OK and a non-null
     * intent, reads the picked contact's id from the first cursor row, and inserts Data rows
     * linked by RAW_CONTACT_ID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case R.id.request_code_pick_contact_card:
                if (resultCode == RESULT_OK && intent != null) {
                    // This code is only issued from the contact-card view, so parsedResult is an
                    // address book result here.
                    AddressBookParsedResult addressBookResult = (AddressBookParsedResult) parsedResult;
                    // The picked contact's URI is queried with all columns; managedQuery ties the
                    // cursor to the activity's lifecycle.
                    Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        // contactPicker turns the cursor row into the id that every inserted row
                        // below uses as RAW_CONTACT_ID.
                        String id = contactPicker.getContactId(cursor);

                        if (addressBookResult.getAddresses() != null) {

                            // Each address becomes its own structured postal row, stored only as
                            // the formatted address string.
                            for (String address : addressBookResult.getAddresses()) {
                                ContentValues cValues = new ContentValues();
                                cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                                cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                cValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        address);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                            }
                        }
                        if (addressBookResult.getEmails() != null) {

                            // One e-mail row is inserted for each address on the card.
                            for (String email : addressBookResult.getEmails()) {
                                ContentValues cValues = new ContentValues();
                                cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                                cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                cValues.put(ContactsContract.CommonDataKinds.Email.DATA, email);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                            }
                        }

                        if (addressBookResult.getPhoneNumbers() != null) {

                            for (String phone : addressBookResult.getPhoneNumbers()) {
                                ContentValues cValues = new ContentValues();
                                cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                                cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                cValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                                // Phone rows are stored with the custom phone type.
                                cValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                            }
                        }


                        // Website and note rows are written only when the text is non-blank after
                        // trimming, so "  " counts as empty and is skipped.
                        if (addressBookResult.getURL() != null && addressBookResult.getURL().trim().length() > 0) {
                            ContentValues cValues = new ContentValues();
                            cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                            cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                            cValues.put(ContactsContract.CommonDataKinds.Website.URL, addressBookResult.getURL());
                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                        }

                        if (addressBookResult.getNote() != null && addressBookResult.getNote().trim().length() > 0) {
                            ContentValues cValues = new ContentValues();
                            cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                            cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                            cValues.put(ContactsContract.CommonDataKinds.Note.NOTE, addressBookResult.getNote());

                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                        }

                        // Company and title share one organization row; it is filled here and
                        // inserted only when at least one of them is non-blank.
                        ContentValues cValues = new ContentValues();

                        // the organization row is only written if a company or title is present
                        boolean needInsert = false;
                        if (addressBookResult.getOrg() != null && addressBookResult.getOrg().trim().length() > 0) {
                            cValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, addressBookResult.getOrg());
                            needInsert = true;
                        }
                        if (addressBookResult.getTitle() != null && addressBookResult.getTitle().trim().length() > 0) {
                            cValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, addressBookResult.getTitle());
                            needInsert = true;
                        }

                        cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                        cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                        // The organization row is marked as a work entry and as primary.
                        cValues.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                        cValues.put(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY, 1);
                        if(needInsert){
                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                        }
                    }
                }
                break;
            case R.id.request_code_pick_contact_mail:
                if (resultCode == RESULT_OK && intent != null) {

                    // This code is only issued from the e-mail view, so parsedResult is an e-mail
                    // result.
                    EmailAddressParsedResult emailResult = (EmailAddressParsedResult) parsedResult;
                    Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        // The id is read before the cursor is closed below; the cursor is not used
                        // after that.
                        String id = contactPicker.getContactId(cursor);
                        // Closed here, so the activity must not requery it when it restarts.
                        stopManagingCursor(cursor);
                        cursor.close();
                        ContentValues cValues = new ContentValues();
                        cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                        cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        // Adds the scanned address as a new e-mail row on the picked contact.
                        cValues.put(ContactsContract.CommonDataKinds.Email.DATA, emailResult.getEmailAddress());

                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                    }
                }
                break;
            case R.id.request_code_pick_contact_phone:
                if (resultCode == RESULT_OK && intent != null) {
                    // This code is only issued from the phone view, so parsedResult is a phone
                    // result.
                    TelParsedResult telResult = (TelParsedResult) parsedResult;
                    Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String id = contactPicker.getContactId(cursor);
                        // Closed here, so the activity must not requery it when it restarts.
                        stopManagingCursor(cursor);
                        cursor.close();
                        ContentValues cValues = new ContentValues();
                        cValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                        cValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        // Adds the scanned number to the picked contact as a phone row with the
                        // custom type.
                        cValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telResult.getNumber());
                        cValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);

                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cValues);
                    }
                }
                break;
        }
    }

    /**
     * Set-up order matters: the adapter must be attached before a setup method adds rows, the
     * extras must be read before parsing, and the favorite icon and button listeners come last
     * because they read timestamp and displayContents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_qr_viewer);
        historyStore = new HistoryStore(this);
        contactPicker = ContactHelper.create(this);
        listView = getListView();
        resultAdapter = new DetailListAdapter(new ArrayList<FormEntry>());
        // The detail rows are display only in this viewer.
        resultAdapter.setEditable(false);
        resultAdapter.setContext(this);
        listView.setAdapter(resultAdapter);

        favoriteButton = (ImageButton) findViewById(R.id.addFavorite);
        shareButton = (ImageButton) findViewById(R.id.share);
        // A missing timestamp extra gives 0, which later hides the favorite button.
        timestamp = getIntent().getLongExtra("qr_timestamp", 0);
        qrType = getIntent().getStringExtra("qr_type");
        qrData = getIntent().getStringExtra("qr_data");
        displayContents = getIntent().getStringExtra("display_contents");

        // Only the text is given; ResultParser classifies it from that text again, and the setup
        // method chosen below casts the result to its own subtype.
        Result encodeData = new Result(qrData, null, null, null);
        parsedResult = ResultParser.parseResult(encodeData);

        // qrType must be present and match one of these enum names; any other value leaves the
        // list empty with no item listener.
        if (qrType.equals(ParsedResultType.ADDRESSBOOK.toString())) {
            setupContactCardView();
        } else if (qrType.equals(ParsedResultType.EMAIL_ADDRESS.toString())) {
            setupEmailView();
        } else if (qrType.equals(ParsedResultType.SMS.toString())) {
            setupSmsView();
        } else if (qrType.equals(ParsedResultType.TEL.toString())) {
            setupTelView();
        } else if (qrType.equals(ParsedResultType.WIFI.toString())) {
            setupWifiView();
        }

        // Shows the stored favorite state before the listeners are bound.
        updateFavoriteIcon();
        bindActionButtons();

        // Without a history key there is nothing to mark as favorite, so the button is removed
        // from the layout.
        if (timestamp == 0) {
            favoriteButton.setVisibility(View.GONE);
        }

    }
}
