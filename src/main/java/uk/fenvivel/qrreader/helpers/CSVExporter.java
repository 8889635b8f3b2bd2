/*
 * Writes the current list of scans to a private app file as CSV, one line per item with four
 * quoted columns: display name, type label, display contents and scan date. Each AliasResult's
 * Result goes through the ZXing ResultHandlerFactory, and the handler supplies both the parsed
 * type and the display text. getResultType turns the type into a localized label, and
 * prepareCSVField quotes every column. Replace the items with setItems before calling export; each
 * export overwrites the previous file.
 */
package uk.fenvivel.qrreader.helpers;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import uk.fenvivel.qrreader.AliasResult;
import uk.fenvivel.qrreader.R;

public class CSVExporter {

    /**
     * Column delimiter; commas inside values cannot split a column because every field is wrapped
     * in quotes by prepareCSVField.
     */
    final String separator = ",";
    /**
     * Plain file name passed to openFileOutput, so it resolves inside the activity's private files
     * directory, not to an absolute path.
     */
    public final String PATH = "scan_data.csv";
    /**
     * Serves as the Context for opening the file, building result handlers, formatting dates and
     * loading the string resources for type labels.
     */
    Activity activity;
    private List<AliasResult> items;

    public CSVExporter(Activity activity, List<AliasResult> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<AliasResult> getItems () {
        return items;
    }

    public void setItems(List<AliasResult> items) {
        this.items = items;
    }

    public void export() throws IOException {

        // MODE_PRIVATE truncates any earlier file, so the output holds only the items of this
        // call; appending is not done.
        FileOutputStream fOut = activity.openFileOutput(PATH,
                Context.MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fOut);

        // An empty list still produces the file, just with no lines.
        for (AliasResult item : items) {
            Result result = item.getResult();
            ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, result);

            String name = item.getAlias();
            // A blank alias falls back to the raw decoded text; for example an alias of "  " trims
            // to length 0, so the name column shows result.getText().
            if (name == null || name.trim().length() == 0)
                name = result.getText();

            String type = getResultType(resultHandler);

            // The data column uses the handler's display form, which can differ from the raw text
            // used as the fallback name.
            String data = resultHandler.getDisplayContents().toString();

            // Uses the user's locale date format, so only the calendar date is written and the
            // time of day is dropped.
            String scannedDate = DateFormat.getDateFormat(activity).format(result.getTimestamp());

            // Write another line in the file.
            osw.write(prepareCSVField(name));
            osw.write(separator);
            osw.write(prepareCSVField(type));
            osw.write(separator);
            osw.write(prepareCSVField(data));
            osw.write(separator);
            osw.write(prepareCSVField(scannedDate));
            // Each record ends with a bare newline; there is no header row.
            osw.write("\n");
        }

        // Flush before close so buffered characters reach the file; an IOException from any write
        // skips these lines and propagates to the caller.
        osw.flush();
        osw.close();

    }

    /**
     * Quotes one CSV field by doubling embedded quotes and wrapping the whole value, e.g. say "hi"
     * becomes "say ""hi""". The argument must be non-null.
     */
    private String prepareCSVField(String string) {
        return "\"" + string.replaceAll("\"", "\"\"") + "\"";
    }

    /**
     * Maps the handler's ParsedResultType to a localized label. URIs are split further by their
     * leading text, and every other type has a fixed label.
     */
    private String getResultType(ResultHandler resultHandler) {
        String resultType;
        ParsedResultType t = resultHandler.getType();
        // determine if URI should be treated specially
        // like facebook like button or twitter post
        if (t == ParsedResultType.URI) {
            String url = resultHandler.getDisplayContents().toString();
            // The like-plugin check must come before the general Facebook prefix, because a
            // like-plugin URL also starts with that prefix and would otherwise be labeled as a
            // profile.
            if (url.startsWith("http://www.facebook.com/plugins/like.php?href=http://")
                    || url.startsWith("https://www.facebook.com/plugins/like.php?href=http://")) {
                resultType = activity.getString(R.string.qr_type_facebook_like);
            } else if (url.startsWith("http://www.facebook.com/")
                    || url.startsWith("https://www.facebook.com/")) {
                resultType = activity.getString(R.string.qr_type_facebook_profile);
            } else {
                // The prefix tests are exact and case-sensitive, and the first match wins. The
                // status-update prefix is tested before the plain profile prefix for the same
                // reason as above. Any URI that matches none gets the web URL label.
                if (url.startsWith("http://www.twitter.com/home?status=")) {
                    resultType = activity.getString(R.string.qr_type_twitter_tweet);
                } else if (url.startsWith("http://www.twitter.com/")) {
                    resultType = activity.getString(R.string.qr_type_twitter_profile);
                } else if (url.startsWith("http://www.foursquare.com/venue/")) {
                    resultType = activity.getString(R.string.qr_type_foursquare);
                } else if (url.startsWith("http://www.paypal.com/")) {
                    resultType = activity.getString(R.string.qr_type_paypal);
                } else if (url.startsWith("http://www.youtube.com/watch?v=")) {
                    resultType = activity.getString(R.string.qr_type_youtube);
                } else if (url.startsWith("https://market.android.com/details?id=")) {
                    resultType = activity.getString(R.string.qr_type_android_market);
                } else if (url.startsWith("http://www.google.com/search?")) {
                    resultType = activity.getString(R.string.qr_type_google_search);
                } else if (url.startsWith("http://www.bing.com/search?")) {
                    resultType = activity.getString(R.string.qr_type_bing_search);
                } else if (url.startsWith("http://www.linkedin.com")) {
                    resultType = activity.getString(R.string.qr_type_linkedln);
                } else {
                    resultType = activity.getString(R.string.qr_type_web_url);
                }
            }
        } else if (t == ParsedResultType.TEL) {
            resultType = activity.getString(R.string.qr_type_phone_number);
        } else if (t == ParsedResultType.TEXT) {
            resultType = activity.getString(R.string.qr_type_text);
        } else if (t == ParsedResultType.GEO) {
            resultType = activity.getString(R.string.qr_type_geo_location);
        } else if (t == ParsedResultType.EMAIL_ADDRESS) {
            resultType = activity.getString(R.string.qr_type_email_address);
        } else if (t == ParsedResultType.ADDRESSBOOK) {
            resultType = activity.getString(R.string.qr_type_mecard_contact);
        } else if (t == ParsedResultType.SMS) {
            resultType = activity.getString(R.string.qr_type_sms);
        } else if (t == ParsedResultType.CALENDAR) {
            resultType = activity.getString(R.string.qr_type_calendar);
        } else if (t == ParsedResultType.WIFI) {
            resultType = activity.getString(R.string.qr_type_wifi);
        } else if (t == ParsedResultType.ISBN || t == ParsedResultType.PRODUCT) {
            resultType = activity.getString(R.string.qr_type_barcode);
        } else {
            // Any parsed type not listed above gets the generic label.
            resultType = activity.getString(R.string.qr_type_other);
        }

        return resultType;
    }

}
