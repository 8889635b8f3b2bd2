/*
 * Builds the text to encode in a QR code from what the user entered, chosen by a string resource
 * id that names the QR type. Most values are read from the adapter's rows by CREATOR_FIELDS_IDS,
 * taking the first row with get(0), so each case needs the fields that the creator screen or
 * ContactParser added. The source argument carries extra input whose class depends on the case: a
 * NotepadView for text and SMS, and a Bundle with latitude and longitude for geo. Contact and
 * Wi-Fi payloads use maybeAppend, which skips empty values. Unknown types give null.
 */
package uk.fenvivel.qrreader.helpers;

import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.listadapter.EditTableListAdapter;
import uk.fenvivel.qrreader.model.CREATOR_FIELDS_IDS;
import uk.fenvivel.qrreader.model.EditItem;
import uk.fenvivel.qrreader.widget.NotepadView;

/**
 * This class create the Google URL which is needed for QR_CODES.
 * 
 * 
 */
public class GoogleURLCreator {

    /**
     * generate the URL for the result of the Edititem_List and the CurrentFormat
     * 
     * @throws UnsupportedEncodingException
     */
   
    public static String createGoogleURL(int mCurrentQRForma, EditTableListAdapter mEditAdapter,
            Object source) throws UnsupportedEncodingException {
        // Starting from an empty string means a case that assigns nothing, such as the event case,
        // returns "".
        String googleURL = new String();
        switch (mCurrentQRForma) {
        // frequently used qr format
        case R.string.qr_type_web_url:
            // Takes the first adapter row verbatim, whatever its field id, without adding a scheme
            // or encoding.
            googleURL = ((EditItem) mEditAdapter.getItem(0)).getValue();
            break;
        case R.string.qr_type_phone_number:
            googleURL = "";
            // Each phone row adds "tel:" plus its value, with nothing between rows; one row "123"
            // gives "tel:123".
            ArrayList<EditItem> items = mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.PHONE_NUMBER);
            for (EditItem item : items) {
                googleURL += "tel:" + item.getValue();
            }
            break;
        case R.string.qr_type_text:
            // The source must be a NotepadView here, or the cast throws ClassCastException.
            NotepadView mNotepadView = (NotepadView) source;
            googleURL = mNotepadView.getText().toString();
            break;
        case R.string.qr_type_geo_location:
            Bundle geo_bundle = (Bundle) source;
            // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates give
            // "geo:0.0,0.0"; latitude 51.5 and longitude -0.1 give "geo:51.5,-0.1".
            double latitude = geo_bundle.getDouble("latitude");
            double longitude = geo_bundle.getDouble("longitude");
            googleURL = "geo:" + latitude + "," + longitude;
            break;
        case R.string.qr_type_email_address:
            googleURL = "";
            ArrayList<EditItem> emails = mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.EMAIL_ADDRESS);
            for (EditItem item : emails) {
                googleURL += "mailto:" + item.getValue();
            }
            break;
        // types where we need advanced input
        case R.string.qr_type_mecard_contact:
            // MECARD layout: N is always written, TEL, URL and EMAIL only for non-empty values,
            // ADR always with the addresses joined by spaces, NOTE only if non-empty, then a
            // closing ';'. Name "Ann" with number "123" gives "MECARD:N:Ann;TEL:123;ADR:;;".
            StringBuilder result = new StringBuilder();
            result.append("MECARD:");
            // get(0) needs at least one NAME row and throws IndexOutOfBoundsException otherwise;
            // ContactParser adds one for both contact types.
            String name = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.NAME).get(0).getValue();
            result.append("N:").append(name).append(';');
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PHONE_NUMBER)) {
                maybeAppend(result, "TEL:", item.getValue());
            }
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.WEBSITE)) {
                maybeAppend(result, "URL:", item.getValue());
            }
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.EMAIL_ADDRESS)) {
                maybeAppend(result, "EMAIL:", item.getValue());
            }
            result.append("ADR:");
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.ADDRESS)) {
                // Addresses bypass maybeAppend: each non-empty value is written with a trailing
                // space, and all of them share the one ADR entry.
                if (item != null && item.getValue().length() > 0) {
                    result.append(item.getValue() + ' ');
                }
            }
            result.append(';');
            maybeAppend(result, "NOTE:",
                    mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.MEMO).get(0).getValue());
            result.append(';');
            // The full record, including any personal details entered, goes to the debug log under
            // the tag "qr".
            Log.d("qr", result.toString());
            googleURL = result.toString();
            break;
        case R.string.qr_type_vcard_contact:
            StringBuilder vCard = new StringBuilder();
            // vCard contacts are also written in MECARD format
            vCard.append("MECARD:");
            // Same layout as the MECARD case, with TITLE and ORG inserted after the name. It needs
            // JOB_TITLE and ORGANIZATION rows, which ContactParser adds only for this type.
            String vName = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.NAME).get(0)
                    .getValue();
            vCard.append("N:").append(vName).append(';');
            // vCard specific elements
            maybeAppend(vCard, "TITLE:", mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.JOB_TITLE).get(0).getValue());
            maybeAppend(vCard, "ORG:", mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.ORGANIZATION).get(0).getValue());
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PHONE_NUMBER)) {
                maybeAppend(vCard, "TEL:", item.getValue());
            }
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.WEBSITE)) {
                maybeAppend(vCard, "URL:", item.getValue());
            }
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.EMAIL_ADDRESS)) {
                maybeAppend(vCard, "EMAIL:", item.getValue());
            }
            vCard.append("ADR:");
            for (EditItem item : mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.ADDRESS)) {
                if (item != null && item.getValue().length() > 0) {
                    vCard.append(item.getValue() + ' ');
                }
            }
            vCard.append(';');
            maybeAppend(vCard, "NOTE:",
                    mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.MEMO).get(0).getValue());
            vCard.append(';');
            Log.d("qr", vCard.toString());
            googleURL = vCard.toString();
            break;
        case R.string.qr_type_sms:
            // Gives "smsto:" plus the first number, and ":" plus the body only when the
            // NotepadView text is non-empty, e.g. "smsto:123:hi" or "smsto:123".
            googleURL = "smsto:"
                    + mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PHONE_NUMBER).get(0)
                            .getValue();
            String smsBody = ((NotepadView) source).getText().toString();
            if (smsBody.length() > 0)
                googleURL += (":" + smsBody);
            break;
        case R.string.qr_type_wifi:
            // Builds "WIFI:" with optional T, S and P parts and a closing ';'. SSID and password
            // are trimmed first, and each part is skipped if empty; type WPA, SSID home and
            // password pw give "WIFI:T:WPA;S:home;P:pw;;".
            StringBuilder netConfig = new StringBuilder();
            netConfig.append("WIFI:");
            maybeAppend(
                    netConfig,
                    "T:",
                    mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.AUTHENTICATION_TYPE).get(0)
                            .getValue());
            maybeAppend(netConfig, "S:", mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.NETWORK_SSID).get(0).getValue().trim());
            maybeAppend(netConfig, "P:", mEditAdapter
                    .getItemsByFieldId(CREATOR_FIELDS_IDS.PASSWORD).get(0).getValue().trim());
            netConfig.append(";");
            googleURL = netConfig.toString();
            break;
        // events produce an empty string
        case R.string.qr_type_event:
            break;
        case R.string.qr_facebook_profile:
            // The profile id is appended as typed, without URL encoding.
            googleURL = "http://www.facebook.com/"
                    + mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PROFILE_ID).get(0).getValue();
            break;
        case R.string.qr_facebook_like:
            googleURL = "http://www.facebook.com/plugins/like.php?href=http://";
            String tempUrl = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PAGE_URL).get(0).getValue();
            // Both schemes are removed because the fixed prefix already ends with one.
            // String.replace removes every occurrence, not only a leading one.
            tempUrl = tempUrl.replace("https://", "");
            tempUrl = tempUrl.replace("http://", "");
            googleURL += tempUrl;
            break;
        case R.string.qr_twitter_profile:
            googleURL = "http://www.twitter.com/"
                    + mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PROFILE_ID).get(0).getValue();
            break;
        case R.string.qr_tweet_on_twitter:
            googleURL = "http://www.twitter.com/home?status="
                    + URLEncoder.encode(mEditAdapter
                            .getItemsByFieldId(CREATOR_FIELDS_IDS.STATUS_UPDATE).get(0).getValue(),
                            "UTF-8");
            break;
        case R.string.qr_linkedid:
            // The profile field is returned exactly as entered, with no prefix.
            googleURL = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.PROFILE_ID).get(0).getValue();
            break;
        case R.string.qr_foursquare:
            googleURL = "http://www.foursquare.com/venue/"
                    + URLEncoder.encode(mEditAdapter.getItemsByFieldId(
                            CREATOR_FIELDS_IDS.FOURSQUARE_VENUE).get(0).getValue(), "UTF-8");
            break;
        case R.string.qr_paypal:
            googleURL = "http://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=";
            
            // The recipient is trimmed but not encoded, while the item name below is both trimmed
            // and encoded.
            googleURL += mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.RECIPIENT).get(0)
                    .getValue().trim();
            googleURL += "&item_name="
                    + URLEncoder.encode(
                            mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.TITLE).get(0)
                                    .getValue().trim(), "UTF-8");
            googleURL += "&item_number=&amount=";
            String amount = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.AMOUNT).get(0)
                    .getValue();
            // Cuts the amount to at most two decimals without rounding: "12.3456" has its point at
            // 2, 2+3=5 < 7, so it becomes "12.34"; "12.3" has 5 < 4 false and stays as is. An
            // empty amount becomes "0.0".
            if (amount.contains(".") && (!amount.equals(""))) {
                int indexOfComma = amount.indexOf(".") + 3;
                if (indexOfComma < amount.length()) {
                    amount = amount.substring(0, amount.indexOf(".") + 3);
                }

            }
            if (amount.equals("")) {
                amount = "0.0";
            }
            googleURL += amount;
            googleURL += "&currency_code=";
            // currency_code: the code between the parentheses
            String currency = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.CURRENCY).get(0)
                    .getValue();

            // An entry such as "Euro (EUR)" yields "EUR". An empty selection is left empty, so the
            // URL ends with an empty currency parameter.
            if (!currency.equals("")) {
                currency = currency.substring(currency.indexOf("(") + 1, currency.indexOf(")"));
            }
            googleURL += currency;
            break;
        case R.string.qr_youtube:
            googleURL = mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.URL).get(0).getValue();
            // A value with no "http" anywhere is taken as a bare video id and prefixed; anything
            // else is used as a full URL.
            if (!googleURL.contains("http"))
                googleURL = "http://www.youtube.com/watch?v=" + googleURL;
            break;
        case R.string.qr_android_market:
            // The package id is URL-encoded before being appended.
            googleURL = "http://market.android.com/details?id="
                    + URLEncoder.encode(mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.URL).get(0).getValue(), "UTF-8");
            break;
        case R.string.qr_google_search:
            // The query text is URL-encoded as UTF-8 and appended after the fixed parameters.
            googleURL = "http://www.google.com/search?ie=UT-8&q="
                    + URLEncoder.encode(mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.GOOGLE_SEARCH).get(0).getValue(),"UTF-8");
            break;
        case R.string.qr_bing_search:
            // The encoded query is followed by a fixed parameter suffix that is appended
            // unchanged.
            googleURL = "http://www.bing.com/search?q="
                    + URLEncoder.encode(mEditAdapter.getItemsByFieldId(CREATOR_FIELDS_IDS.BING_SEARCH).get(0).getValue(),"UTF-8") + "&go=&qs=n&-sk&form=QBLH";
            break;
        default:
            // Unrecognized type ids return null, which callers have to handle separately from the
            // empty event result.
            googleURL = null;
        }

        return googleURL;
    }

    /**
     * Appends prefix, value and ';' only for a non-null, non-empty value: ("TEL:", "") adds
     * nothing, while ("TEL:", "123") adds "TEL:123;". A value of only spaces is still appended.
     */
    private static void maybeAppend(StringBuilder dest, String prefix, String value) {
        if (value != null && value.length() > 0)
            dest.append(prefix).append(value).append(';');
    }
}
