/*
 * Refills a DetailListAdapter, and for SMS and text a NotepadView, from a QuickAction's raw QR
 * text, which ZXing's ResultParser classifies first. The adapter is cleared, then each case either
 * strips the URL prefix that ResultFormatter writes and URL-decodes the rest, or casts the parsed
 * result to a ZXing type (contacts, email, phone, SMS, Wi-Fi). PayPal currency codes are mapped
 * back to the labels in currencies. The adapter is notified once at the end, and unknown types
 * return after clearing without that notification.
 */
package uk.fenvivel.qrreader.parser;

import android.content.Context;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QrFormField;
import uk.fenvivel.qrreader.model.QuickAction;
import uk.fenvivel.qrreader.widget.NotepadView;

public class ResultParser {


	// Decoding and URI errors propagate to the caller
	@SneakyThrows
	public static void fillResult(final DetailListAdapter adapter, final QuickAction action, final NotepadView notepad, final Context context) throws UnsupportedEncodingException, URISyntaxException {
		// Clearing first keeps entries from piling up across calls, even for the default case,
		// which adds nothing.
		adapter.clearItems();

		// Only the text is used here; raw bytes, result points and barcode format are passed as
		// null.
		ParsedResult result = com.google.zxing.client.result.ResultParser.parseResult(new Result(action.getValue(), null, null, null));
		String ava = null;
		Log.d("qr", "Parsing - " + context.getString(action.getIconRes()));
		Log.d("qr", "Display Result - " + result.getDisplayResult());

		switch (action.getIconRes()){

		case R.string.qr_android_market:
			// Stripping the exact prefix that ResultFormatter writes and then decoding gives back
			// the package id. A URL with any other prefix is kept whole.
			String an = URLDecoder.decode(result.getDisplayResult().replace("https://market.android.com/details?id=",""), "UTF-8");
			adapter.addEntryWithValueFlags(QrFormField.URL, an, false, false);
			break;

		case R.string.qr_bing_search:
			// The prefix and the fixed trailing parameters are both removed before decoding, e.g.
			// "...search?q=cats+dogs&go=..." yields "cats dogs".
			ava = URLDecoder.decode((result.getDisplayResult().replace("http://www.bing.com/search?q=","").replace("&go=&qs=n&-sk&form=QBLH","")), "UTF-8");
			adapter.addEntryWithValueFlags(QrFormField.BING_SEARCH, ava, false, false);
			break;

		case R.string.qr_facebook_like:
			ava = result.getDisplayResult();
			adapter.addEntryWithValueFlags(QrFormField.PAGE_URL, ava.substring((ava.lastIndexOf("=") + 1)), false, false);
			break;

		case R.string.qr_facebook_profile:
			ava = result.getDisplayResult();
			// The profile id is the text after the last '/'. With no '/', lastIndexOf returns -1,
			// so the whole string is kept.
			adapter.addEntryWithValueFlags(QrFormField.PROFILE_ID, ava.substring((ava.lastIndexOf("/") + 1)), false, false);
			break;

		case R.string.qr_foursquare:
			ava = URLDecoder.decode((result.getDisplayResult().replace("http://www.foursquare.com/venue/","")), "UTF-8");
			adapter.addEntryWithValueFlags(QrFormField.FOURSQUARE_VENUE, ava, false, false);
			break;

		case R.string.qr_google_search:
			ava = URLDecoder.decode((result.getDisplayResult().replace("http://www.google.com/search?ie=UT-8&q=","")), "UTF-8");
			adapter.addEntryWithValueFlags(QrFormField.GOOGLE_SEARCH, ava, false, false);
			break;

		case R.string.qr_linkedid:
			ava = result.getDisplayResult();
			adapter.addEntryWithValueFlags(QrFormField.PROFILE_ID, ava, false, false);
			break;

		case R.string.qr_paypal:

			// The query parameters are parsed once and scanned four times, and each loop keeps
			// only the first match for its name. A missing parameter adds no entry for that field.
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(result.getDisplayResult()), "UTF-8");
			for (int o = 0; o < params.size(); o++){
				if (params.get(o).getName().equals("item_name")){
					adapter.addEntryWithValue(QrFormField.TITLE, params.get(o).getValue());
					break;
				}
			}

			for (int o = 0; o < params.size(); o++){
				if (params.get(o).getName().equals("business")){
					adapter.addEntryWithValue(QrFormField.RECIPIENT, params.get(o).getValue());
					break;
				}
			}

			for (int o = 0; o < params.size(); o++){
				if (params.get(o).getName().equals("amount")){
					adapter.addEntryWithValue(QrFormField.AMOUNT, params.get(o).getValue());
					break;
				}
			}

			for (int o = 0; o < params.size(); o++){
				if (params.get(o).getName().equals("currency_code")){
					ava = params.get(o).getValue();
					String resul = "";
					// The code is matched as a substring of the labels, e.g. "EUR" finds "Euro
					// (EUR)". An unmatched code stores an empty label.
					for (int k = 0; k < currencies.length; k++){
						if (((String)currencies[k]).contains(ava)){
							resul = (String)currencies[k];
							break;
						}
					}
					adapter.addEntryWithValue(QrFormField.CURRENCY, resul);
					break;
				}
			}

			break;

		case R.string.qr_tweet_on_twitter:
			ava = URLDecoder.decode((result.getDisplayResult().replace("http://www.twitter.com/home?status=","")), "UTF-8");
			adapter.addEntryWithValueFlags(QrFormField.STATUS_UPDATE, ava, false, false);
			break;

		case R.string.qr_twitter_profile:
			ava = result.getDisplayResult();
			adapter.addEntryWithValueFlags(QrFormField.PROFILE_ID, ava.substring((ava.lastIndexOf("/") + 1)), false, false);
			break;

		case R.string.qr_type_email_address:
			// Built directly rather than through the adapter helpers, so it can be marked
			// required. Its label comes from the field's label resource.
			FormEntry value = new FormEntry(QrFormField.EMAIL_ADDRESS,
					context.getString(QrFormField.EMAIL_ADDRESS.getLabelRes()), false, false);
			value.setRequired(true);
			value.setValue(((EmailAddressParsedResult) result).getEmailAddress());
			adapter.addItem(value);
			break;

		case R.string.qr_type_event:
			break;

		case R.string.qr_type_mecard_contact:
		case R.string.qr_type_vcard_contact:

			AddressBookParsedResult cPar = (AddressBookParsedResult) result;
			// For each multi-valued contact field, a null or empty array still adds one blank
			// entry so the field stays on the form. Otherwise one entry is added per value.
			if (cPar.getNames() == null) adapter.addEntry(QrFormField.NAME);
			else {
				for (String name: cPar.getNames()) {
					adapter.addEntryWithValue(QrFormField.NAME, name);
				}
				if (cPar.getNames().length == 0) adapter.addEntry(QrFormField.NAME);
			}
			if (action.getIconRes() == R.string.qr_type_vcard_contact){
				String org = cPar.getOrg();


				String title = cPar.getTitle();


				// Title and organization each get exactly one entry, blank when ZXing found none,
				// so ResultFormatter's get(0) finds them.
				if (title == null) adapter.addEntry(QrFormField.JOB_TITLE);
				else adapter.addEntryWithValue(QrFormField.JOB_TITLE, title);
				if (org == null) adapter.addEntry(QrFormField.ORGANIZATION);
				else adapter.addEntryWithValue(QrFormField.ORGANIZATION, org);

			};
			if (cPar.getPhoneNumbers() == null) adapter.addEntry(QrFormField.PHONE_NUMBER);
			else {
				for (String number: cPar.getPhoneNumbers()) {
					adapter.addEntryWithValue(QrFormField.PHONE_NUMBER, number);
				}
				if (cPar.getPhoneNumbers().length == 0) adapter.addEntry(QrFormField.PHONE_NUMBER);
			}
			if (cPar.getEmails() == null) adapter.addEntry(QrFormField.EMAIL_ADDRESS);
			else {
				for (String number: cPar.getEmails()) {
					adapter.addEntryWithValue(QrFormField.EMAIL_ADDRESS, number);
				}
				if (cPar.getEmails().length == 0) adapter.addEntry(QrFormField.EMAIL_ADDRESS);
			}

			if (cPar.getAddresses() == null) adapter.addEntry(QrFormField.ADDRESS);
			else {
				for (String number: cPar.getAddresses()) {
					adapter.addEntryWithValue(QrFormField.ADDRESS, number);
				}
				if (cPar.getAddresses().length == 0) adapter.addEntry(QrFormField.ADDRESS);
			}
			// Website and note hold a single value each, and a blank entry is added when either is
			// absent.
			String website = cPar.getURL();
			String memo = cPar.getNote();
			if (website == null) adapter.addEntry(QrFormField.WEBSITE);
			else adapter.addEntryWithValue(QrFormField.WEBSITE, website);
			if (memo == null) adapter.addEntry(QrFormField.MEMO);
			else adapter.addEntryWithValue(QrFormField.MEMO, memo);

			break;

		case R.string.qr_type_phone_number:
			value = new FormEntry(QrFormField.PHONE_NUMBER,
					context.getString(QrFormField.PHONE_NUMBER.getLabelRes()), false, false);
			value.setRequired(true);
			value.setValue(((TelParsedResult) result).getNumber());
			adapter.addItem(value);
			break;

		case R.string.qr_type_sms:
			SMSParsedResult sms = (SMSParsedResult) result;
			value = new FormEntry(QrFormField.PHONE_NUMBER,
					context.getString(QrFormField.PHONE_NUMBER.getLabelRes()), false);
			value.setRequired(true);
			// Only the first recipient is kept, and with no numbers the entry stays without a
			// value. The message body goes to the notepad, not the adapter.
			if (sms.getNumbers().length > 0) value.setValue(sms.getNumbers()[0].toString());
			notepad.setText(sms.getBody());
			adapter.addItem(value);
			break;


		case R.string.qr_type_text:
			// Plain text is held only in the notepad, so the adapter stays empty for this type.
			notepad.setText(result.getDisplayResult());
			break;

		case R.string.qr_type_web_url:
			// Stored as it is; ResultFormatter strips a url: prefix when writing the value back.
			adapter.addEntryWithValueFlags(QrFormField.URL, result.getDisplayResult(), false, false);
			break;


		case R.string.qr_type_wifi:
			WifiParsedResult wii = (WifiParsedResult) result;
			// Each Wi-Fi value becomes one entry, under the fields that ResultFormatter reads with
			// get(0).
			adapter.addEntryWithValue(QrFormField.AUTHENTICATION_TYPE, wii.getNetworkEncryption());
			adapter.addEntryWithValue(QrFormField.NETWORK_SSID, wii.getSsid());
			adapter.addEntryWithValue(QrFormField.PASSWORD, wii.getPassword());
			break;	

		case R.string.qr_youtube:
			ava = result.getDisplayResult();
			adapter.addEntryWithValueFlags(QrFormField.URL, ava, false, false);
			break;

		default:
			// Returns before notifyDataSetChanged, so no refresh follows the clear.
			return;
		}

		// A single notification after all additions refreshes any attached list once.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Display labels for PayPal currencies. The code in parentheses is what ResultFormatter
	 * extracts and what the currency_code lookup matches.
	 */
	static final CharSequence[] currencies = { "US Dollar (USD)", "Australian Dollars (AUD)", "Candian Dollars (CAD)", "Swiss Franc (CHF)",
		"Euro (EUR)", "British Pounds (GBP)", "Hong Kong Dollars (HKD)", "Japanese Yen (JPY)", "New Zealand Dollar (NZD)",
		"Singapore Dollars (SGD)", "New Taiwan Dollar (TWD)" };
}
