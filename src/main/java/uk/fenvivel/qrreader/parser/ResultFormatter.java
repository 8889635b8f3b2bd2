/*
 * Builds the text to encode in a QR code from the form entries in a DetailListAdapter, and the
 * action's string resource id chooses the layout. Most cases take the first entry of one
 * QrFormField and wrap it in a URL, URL-encoding free text. The contact cases build a MECARD
 * payload and the Wi-Fi case a WIFI payload, both through appendField, which drops empty values.
 * The args object is read as a Bundle for geo locations and as a NotepadView for SMS and plain
 * text. Unknown types return null and the event type returns an empty string.
 */
package uk.fenvivel.qrreader.parser;

import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QrFormField;
import uk.fenvivel.qrreader.widget.NotepadView;

public class ResultFormatter {

	/**
	 * Callers must ensure the adapter holds at least one entry of each field a case reads, since
	 * get(0) on an empty list throws. args must also match the type the case casts it to.
	 */
	public static String format(int actionType, DetailListAdapter detailAdapter, Object args) throws UnsupportedEncodingException{

		String result = new String();
		Log.d("qr", " CURRENT TYPE = " + actionType);
		switch(actionType){

		case R.string.qr_android_market:

			// The value is URL-encoded as UTF-8 so spaces and reserved characters survive as a
			// query parameter, e.g. "a b" becomes "a+b".
			result = "https://market.android.com/details?id=" + URLEncoder.encode(detailAdapter.getItemsOfType(QrFormField.URL).get(0).getValue(), "UTF-8");
			break;

		case R.string.qr_bing_search:

			result = "http://www.bing.com/search?q=" + URLEncoder.encode(detailAdapter.getItemsOfType(QrFormField.BING_SEARCH).get(0).getValue(), "UTF-8") + "&go=&qs=n&-sk&form=QBLH"; 
			break;

		case R.string.qr_facebook_like:
			result = "http://www.facebook.com/plugins/like.php?href=http://" + (detailAdapter
					.getItemsOfType(QrFormField.PAGE_URL).get(0).getValue()).replace("https://", "").replace("http://", "");
			break;

		case R.string.qr_facebook_profile:
			result = "http://www.facebook.com/" + detailAdapter.getItemsOfType(QrFormField.PROFILE_ID).get(0).getValue();
			break;

		case R.string.qr_foursquare:
			result = "http://www.foursquare.com/venue/" + URLEncoder.encode(detailAdapter.getItemsOfType(QrFormField.FOURSQUARE_VENUE).get(0).getValue(), "UTF-8");
			break;

		case R.string.qr_google_search:
			result = "http://www.google.com/search?ie=UT-8&q=" + URLEncoder.encode(detailAdapter.getItemsOfType(QrFormField.GOOGLE_SEARCH).get(0).getValue(), "UTF-8");
			break;

		case R.string.qr_linkedid:
			result = detailAdapter.getItemsOfType(QrFormField.PROFILE_ID).get(0).getValue();
			break;

		case R.string.qr_paypal:
			result = "http://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business="
					+ detailAdapter.getItemsOfType(QrFormField.RECIPIENT).get(0).getValue().trim()
					+ "&item_name=" + URLEncoder.encode(detailAdapter
							.getItemsOfType(QrFormField.TITLE).get(0).getValue().trim(), "UTF-8")
							+ "&item_number=&amount=";

			String am = detailAdapter.getItemsOfType(QrFormField.AMOUNT).get(0).getValue();
			// Cuts the amount to at most two decimals: in "12.345" the dot is at index 2, 2+3=5 is
			// less than the length 6, so it becomes "12.34". "12.3" is left unchanged.
			if (am.contains(".") && !am.equals("") && am.indexOf(".") + 3 < am.length()){
				am = am.substring(0, am.indexOf(".") + 3);
			}
			am = am.equals("")? "0.0" : am;
			result+= am + "&currency_code=";
			String cur = detailAdapter.getItemsOfType(QrFormField.CURRENCY).get(0).getValue();
			// The currency is stored as a label such as "Euro (EUR)", and the text between the
			// parentheses gives "EUR". A non-empty value needs both parentheses for the substring
			// call to succeed.
			result+= (!cur.equals("")?
					cur.substring(cur.indexOf("(") + 1, cur.indexOf(")")) 
					: cur);
			break;

		case R.string.qr_tweet_on_twitter:
			result = "http://www.twitter.com/home?status="
					+ URLEncoder.encode(detailAdapter.getItemsOfType(QrFormField.STATUS_UPDATE).get(0).getValue(), "UTF-8");
			break;

		case R.string.qr_twitter_profile:
			result = "http://www.twitter.com/"
					+ detailAdapter.getItemsOfType(QrFormField.PROFILE_ID).get(0).getValue();
			break;

		case R.string.qr_type_email_address:
			result = "";
			// Each address gets its own mailto: prefix, and the addresses are joined with no
			// separator.
			for(FormEntry fe : detailAdapter.getItemsOfType(QrFormField.EMAIL_ADDRESS)){
				result+= "mailto:" + fe.getValue();
			}
			break;

		case R.string.qr_type_event:
			// Event types return the empty string set at the start.
			break;

		case R.string.qr_type_geo_location:
			// Coordinates come from the Bundle keys latitude and longitude, e.g. 51.5 and -0.1
			// give "geo:51.5,-0.1".
			result = "geo:" + ((Bundle) args).getDouble("latitude") +
			"," + ((Bundle) args).getDouble("longitude");
			break;

		case R.string.qr_type_mecard_contact:
		case R.string.qr_type_vcard_contact:
			// Both contact types produce a MECARD payload in which each field ends with ';'. The
			// name is always written even when empty, while appendField skips other empty fields.
			StringBuilder newContents = new StringBuilder(100);
			newContents.append("MECARD:");

			String name = detailAdapter.getItemsOfType(QrFormField.NAME).get(0).getValue();
			newContents.append("N:").append(name).append(';');
			// vCard contacts additionally carry job title and organization
			if (actionType == R.string.qr_type_vcard_contact){
				appendField(newContents, "TITLE:", detailAdapter.getItemsOfType(QrFormField.JOB_TITLE).get(0).getValue());
				appendField(newContents, "ORG:", detailAdapter.getItemsOfType(QrFormField.ORGANIZATION).get(0).getValue());
			}
			for (FormEntry entry : detailAdapter.getItemsOfType(QrFormField.PHONE_NUMBER)){
				appendField(newContents, "TEL:", entry.getValue());
			}
			for (FormEntry entry : detailAdapter.getItemsOfType(QrFormField.WEBSITE)){
				appendField(newContents, "URL:", entry.getValue());
			}	

			for (FormEntry entry : detailAdapter.getItemsOfType(QrFormField.EMAIL_ADDRESS)){
				appendField(newContents, "EMAIL:", entry.getValue());
			}
			// Non-empty addresses are joined, each followed by a space, into one ADR field. That
			// field is written even with no addresses, as "ADR:;".
			newContents.append("ADR:");
			for (FormEntry entry : detailAdapter.getItemsOfType(QrFormField.ADDRESS)){
				if (entry!= null && entry.getValue().length() > 0){
					String value = entry.getValue();
					newContents.append(value + " ");
				}
			}
			newContents.append(';');
			appendField(newContents, "NOTE:", detailAdapter.getItemsOfType(QrFormField.MEMO).get(0).getValue());
			// This extra ';' closes the record, so the payload always ends in ";;".
			newContents.append(';');


			Log.d("qr",  newContents.toString());
			// Returns at once instead of going through the shared result variable.
			return newContents.toString();	

		case R.string.qr_type_phone_number:
			result = "";
			// Each number gets its own tel: prefix, and the numbers are joined with no separator.
			for(FormEntry fe : detailAdapter.getItemsOfType(QrFormField.PHONE_NUMBER)){
				result+= "tel:" + fe.getValue();
			}
			break;

		case R.string.qr_type_sms:
			result = "smsto:" + detailAdapter.getItemsOfType(QrFormField.PHONE_NUMBER).get(0).getValue();

			String text = ((NotepadView) args).getText().toString();
			// A colon and the message are added only for non-empty text, e.g. "smsto:123:hi"
			// versus "smsto:123".
			if (text.length() > 0){
				result+= ":" + text;
			}
			break;

		case R.string.qr_type_text:
			result = ((NotepadView) args).getText().toString();
			break;

		case R.string.qr_type_web_url:
			result = ((FormEntry) detailAdapter.getItem(0)).getValue();
			if (result.toLowerCase().startsWith("url:")) 
				result = result.substring("url:".length());
			break;

		case R.string.qr_type_wifi:
			StringBuilder wifi = new StringBuilder();
			wifi.append("WIFI:");
			// Follows the WIFI:T:..;S:..;P:..;; layout. Empty fields are dropped, and the SSID and
			// password are trimmed first.
			appendField(wifi, "T:", detailAdapter.getItemsOfType(QrFormField.AUTHENTICATION_TYPE).get(0).getValue());
			appendField(wifi, "S:", detailAdapter.getItemsOfType(QrFormField.NETWORK_SSID).get(0).getValue().trim());
			appendField(wifi, "P:", detailAdapter.getItemsOfType(QrFormField.PASSWORD).get(0).getValue().trim());
			wifi.append(";");
			result = wifi.toString();
			break;	

		case R.string.qr_youtube:
			result = detailAdapter.getItemsOfType(QrFormField.URL).get(0).getValue();
			// A bare video id is expanded to a full watch URL. Any value containing "http" is kept
			// as is.
			if (!result.contains("http")){
				result = "http://www.youtube.com/watch?v=" + result;
			}
			break;

		default:
			result = null;
		}
		return result;
	}

	/**
	 * Writes the field, the value and ';' only for a non-null, non-empty value, so optional fields
	 * vanish entirely from the payload.
	 */
	private static void appendField(StringBuilder newContents, String field, String value){	
		if (value != null && value.length() > 0)
			newContents.append(field).append(value).append(';');
	}
}
