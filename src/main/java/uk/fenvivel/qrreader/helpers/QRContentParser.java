/*
 * Rebuilds editable fields from the stored text of a created QR code. The text is run through
 * ZXing's ResultParser, and the QR's type, a string resource id, then picks how the parsed result
 * fills the adapter's edit rows or the notepad. The adapter is cleared at the start of every call,
 * so each call replaces the rows left by the previous one. Each case casts the parsed result to a
 * specific ZXing type, so the stored type must match what the parser detects in the content, or a
 * ClassCastException follows.
 */
package uk.fenvivel.qrreader.helpers;

import android.content.Context;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.listadapter.EditTableListAdapter;
import uk.fenvivel.qrreader.model.CREATOR_FIELDS_IDS;
import uk.fenvivel.qrreader.model.CreatedListItem;
import uk.fenvivel.qrreader.model.EditItem;
import uk.fenvivel.qrreader.widget.NotepadView;

/**
 * Parses the string/text from a string QR to a EditItem used in other screens
 *
 */
public class QRContentParser
{
	/**
	 * Display labels for the PayPal currency field. A three-letter code is matched against these
	 * by substring and the first hit wins, so "EUR" resolves to "Euro (EUR)".
	 */
	static final CharSequence[] CURRENCIES = new CharSequence[] { "US Dollar (USD)", "Australian Dollars (AUD)",
			"Candian Dollars (CAD)", "Swiss Franc (CHF)", "Euro (EUR)", "British Pounds (GBP)", "Hong Kong Dollars (HKD)",
			"Japanese Yen (JPY)", "New Zealand Dollar (NZD)", "Singapore Dollars (SGD)", "New Taiwan Dollar (TWD)" };

	/**
	 * Switches on qr.getType(), so that value must be one of the string resource ids below.
	 * URISyntaxException can only come from the PayPal case, and UnsupportedEncodingException is
	 * declared by the URLDecoder.decode calls.
	 */
	public static void parseQRContent(EditTableListAdapter etlAdapter, CreatedListItem qr, NotepadView notepad, Context context)
			throws UnsupportedEncodingException, URISyntaxException
	{
		// Clearing first keeps rows from an earlier QR out of the list. The refresh happens only
		// at the end, so an unknown type leaves the view unrefreshed.
		etlAdapter.clear();

		// Parse this (defaults to text only)
		ParsedResult result = ResultParser.parseResult(new Result(qr.getContent(), null, null, null));

		// getString needs a valid resource id here, or the call throws before parsing reaches the
		// switch.
		Log.d("qr", "Parsing - " + context.getString(qr.getType()));
		Log.d("qr", "Display Result - " + result.getDisplayResult());

		// Output the content to the edit list
		switch (qr.getType())
		{

		// Plain text goes to the notepad, not to the edit list.
		case R.string.qr_type_text:
			notepad.setText(result.getDisplayResult());
			break;

		case R.string.qr_type_web_url:
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.URL, result.getDisplayResult(), false, false);
			break;

		case R.string.qr_type_phone_number:
			// The item is built directly instead of through the adapter's shortcuts so that
			// contact picking can be switched on before the value is set.
			EditItem item = new EditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, context.getString(CREATOR_FIELDS_IDS.PHONE_NUMBER.getCode()),
					false, false);
			item.setAllowContactPick(true);
			item.setValue(((TelParsedResult) result).getNumber());
			etlAdapter.addEditItem(item);
			break;

		case R.string.qr_type_email_address:
			item = new EditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS, context.getString(CREATOR_FIELDS_IDS.EMAIL_ADDRESS.getCode()),
					false, false);
			item.setAllowContactPick(true);
			item.setValue(((EmailAddressParsedResult) result).getEmailAddress());
			etlAdapter.addEditItem(item);
			break;

		// Contacts; job title and organization only apply to vCards
		case R.string.qr_type_vcard_contact:
		// vCard and MeCard share one path; only the vCard branch further down adds title and
		// organization rows.
		case R.string.qr_type_mecard_contact:
			AddressBookParsedResult contact = (AddressBookParsedResult) result;

			// Each multi-valued field follows the same rule: one row per value, or a single empty
			// row when the array is null or empty. Two phone numbers give two PHONE_NUMBER rows,
			// while none gives one blank row, so every field appears at least once.
			if (contact.getNames() != null)
			{
				for (String name : contact.getNames())
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.NAME, name);
				if (contact.getNames().length == 0)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.NAME);
			}
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.NAME);

			if (qr.getType() == R.string.qr_type_vcard_contact)
			{
				String organization = contact.getOrg();
				String title = contact.getTitle();

				if (title == null)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.JOB_TITLE);
				else
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.JOB_TITLE, title);

				if (organization == null)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ORGANIZATION);
				else
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ORGANIZATION, organization);
			}

			// NUMBERS
			if (contact.getPhoneNumbers() != null)
			{
				for (String number : contact.getPhoneNumbers())
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER, number);
				if (contact.getPhoneNumbers().length == 0)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER);
			}
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER);

			// EMAILS
			if (contact.getEmails() != null)
			{
				for (String email : contact.getEmails())
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS, email);
				if (contact.getEmails().length == 0)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS);
			}
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.EMAIL_ADDRESS);

			// ADDRESSES
			if (contact.getAddresses() != null)
			{
				for (String address : contact.getAddresses())
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ADDRESS, address);
				if (contact.getAddresses().length == 0)
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ADDRESS);
			}
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.ADDRESS);

			// URL and note are single values, so each adds exactly one row, filled or empty.
			String url = contact.getURL();
			String memo = contact.getNote();

			// WEBSITE/URL
			if (url == null)
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.WEBSITE);
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.WEBSITE, url);

			// MEMO
			if (memo == null)
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.MEMO);
			else
				etlAdapter.addEditItem(CREATOR_FIELDS_IDS.MEMO, memo);
			break;

		case R.string.qr_type_sms:
			SMSParsedResult sms = (SMSParsedResult) result;
			// Only the first SMS number is kept; with two numbers the second is dropped. With
			// none, the row is still added with no value set.
			EditItem phoneNumber = new EditItem(CREATOR_FIELDS_IDS.PHONE_NUMBER,
					context.getString(CREATOR_FIELDS_IDS.PHONE_NUMBER.getCode()), false);

			phoneNumber.setAllowContactPick(true);
			if (sms.getNumbers().length > 0)
				phoneNumber.setValue(sms.getNumbers()[0].toString());

			// The message body goes to the notepad, while the number goes to the list.
			notepad.setText(sms.getBody());

			etlAdapter.addEditItem(phoneNumber);
			break;

		// Events add no rows, but still fall through to the refresh of the now-empty list.
		case R.string.qr_type_event:
			break;

		case R.string.qr_type_wifi:
			WifiParsedResult wifi = (WifiParsedResult) result;

			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.AUTHENTICATION_TYPE, wifi.getNetworkEncryption());
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.NETWORK_SSID, wifi.getSsid());
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PASSWORD, wifi.getPassword());
			break;

		case R.string.qr_facebook_profile:
			String profileId = result.getDisplayResult();
			// Scans back to the last '/' and keeps what follows; ".../people/abc" gives "abc".
			// With no slash, i ends at -1 and the whole string is kept, and a trailing slash
			// yields an empty id.
			int i = profileId.length() - 1;
			while ((i >= 0) && (profileId.charAt(i) != '/'))
				i--;
			profileId = profileId.substring(i + 1);
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PROFILE_ID, profileId, false, false);
			break;

		case R.string.qr_facebook_like:
			profileId = result.getDisplayResult();
			i = profileId.length() - 1;
			// Same scan, but on '='; "...?id=123" gives "123".
			while ((i >= 0) && (profileId.charAt(i) != '='))
				i--;
			profileId = profileId.substring(i + 1);
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PAGE_URL, profileId, false, false);
			break;

		case R.string.qr_twitter_profile:
			profileId = result.getDisplayResult();
			i = profileId.length() - 1;
			while ((i >= 0) && (profileId.charAt(i) != '/'))
				i--;
			profileId = profileId.substring(i + 1);
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PROFILE_ID, profileId, false, false);
			break;

		case R.string.qr_tweet_on_twitter:
			String temp = result.getDisplayResult();
			// Strips a literal prefix, then URL-decodes, so "hello%20world" becomes "hello world".
			// If the prefix differs even slightly, the full text is decoded and kept.
			temp = temp.replace("http://www.twitter.com/home?status=", "");
			temp = java.net.URLDecoder.decode(temp, "UTF-8");
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.STATUS_UPDATE, temp, false, false);
			break;

		case R.string.qr_linkedid:
			// The LinkedIn value is stored exactly as parsed, with no prefix removal.
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.PROFILE_ID, result.getDisplayResult(), false, false);
			break;

		case R.string.qr_foursquare:
			temp = result.getDisplayResult();
			// Removing the prefix leaves only the venue part, which is then URL-decoded.
			temp = temp.replace("http://www.foursquare.com/venue/", "");
			temp = java.net.URLDecoder.decode(temp, "UTF-8");
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.FOURSQUARE_VENUE, temp, false, false);
			break;

		case R.string.qr_paypal:
			// new URI throws URISyntaxException on malformed text; the query string is split into
			// name/value pairs.
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(result.getDisplayResult()), "UTF-8");

			// Each of the four loops adds a row only for the first parameter with the matching
			// name and none when it is missing, so rows appear in the order title, recipient,
			// amount, currency.
			for (i = 0; i < params.size(); i++)
				if (params.get(i).getName().equals("item_name"))
				{
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.TITLE, params.get(i).getValue());
					break;
				}

			for (i = 0; i < params.size(); i++)
				if (params.get(i).getName().equals("business"))
				{
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.RECIPIENT, params.get(i).getValue());
					break;
				}

			for (i = 0; i < params.size(); i++)
				if (params.get(i).getName().equals("amount"))
				{
					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.AMOUNT, params.get(i).getValue());
					break;
				}

			for (i = 0; i < params.size(); i++)
				if (params.get(i).getName().equals("currency_code"))
				{
					String code = params.get(i).getValue();
					// Stays empty when the code matches no label, so the currency row is then
					// added blank.
					String fullCurrencyString = "";

					for (int j = 0; j < CURRENCIES.length; j++)
					{
						// Uses substring matching, so the first label that contains the code
						// anywhere wins.
						if (((String) CURRENCIES[j]).contains(code))
						{
							fullCurrencyString = (String) CURRENCIES[j];
							break;
						}
					}

					etlAdapter.addEditItem(CREATOR_FIELDS_IDS.CURRENCY, fullCurrencyString);
					break;
				}

			break;

		case R.string.qr_youtube:
			// YouTube links are kept whole, in the generic URL field.
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.URL, result.getDisplayResult(), false, false);
			break;

		case R.string.qr_android_market:
			String val = result.getDisplayResult();
			// Stripping the store prefix leaves the package id after "id=".
			val = val.replace("http://market.android.com/details?id=", "");
			val = java.net.URLDecoder.decode(val, "UTF-8");
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.URL, val, false, false);
			break;

		case R.string.qr_google_search:
			String googleSearch = result.getDisplayResult();
			// The literal must match the start of the stored URL exactly; otherwise the whole URL
			// is decoded into the search field.
			googleSearch = googleSearch.replace("http://www.google.com/search?ie=UT-8&q=", "");
			googleSearch = java.net.URLDecoder.decode(googleSearch, "UTF-8");
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.GOOGLE_SEARCH, googleSearch, false, false);
			break;

		case R.string.qr_bing_search:
			String bingSearch = result.getDisplayResult();
			bingSearch = bingSearch.replace("http://www.bing.com/search?q=", "");
			// Both a fixed prefix and a fixed suffix are removed, leaving only the query between
			// them.
			bingSearch = bingSearch.replace("&go=&qs=n&-sk&form=QBLH", "");
			bingSearch = java.net.URLDecoder.decode(bingSearch, "UTF-8");
			etlAdapter.addEditItem(CREATOR_FIELDS_IDS.BING_SEARCH, bingSearch, false, false);
			break;

		// Unknown types leave the list without a refresh
		default:
			// Returning here skips the refresh below.
			return;
		}

		// One refresh after all rows are added, rather than one per added row.
		etlAdapter.notifyDataSetChanged();
	}
}
