/*
 * Writes a list of scan results to a CSV file in the app's private storage, one row per scan. Each
 * row has four quoted columns: label, type label, displayed content and scan date. export walks
 * the list and builds a zxing ResultHandler per Result to get its parsed type and display text,
 * and resultTypeLabel turns that type into a localised label. The Activity supplies the file
 * location, the string resources and the user's date format, so it must stay valid for the whole
 * export. The list is held by reference, so the rows reflect its contents at the moment export
 * runs.
 */
package uk.fenvivel.qrreader.parser;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.QrResult;

public class CsvExporter {

	/**
	 * Column separator; together with quote it makes every row exactly four comma-separated quoted
	 * fields.
	 */
	final String separator = ",";
	public final String fileName = "scan_data.csv";

	Activity activity;
	private List<QrResult> items;

	public CsvExporter(Activity activity, List<QrResult> items) {
		this.activity = activity;
		this.items = items;
	}


	/**
	 * Maps the parsed type to a string resource, and gives URIs a finer label by matching prefixes
	 * of the displayed URL. Prefixes are compared exactly and case-sensitively, so an https or
	 * non-www form of most sites falls through to the generic web URL label.
	 */
	private String resultTypeLabel(com.google.zxing.client.android.result.ResultHandler parsedResult){

		String retVal = "";
		ParsedResultType type = parsedResult.getType();

		if(!(type == ParsedResultType.URI)){
			if       (type == ParsedResultType.TEL) { retVal = activity.getString(R.string.qr_type_phone_number); }
			else if  (type == ParsedResultType.TEXT) { retVal = activity.getString(R.string.qr_type_text); }
			else if  (type == ParsedResultType.GEO) { retVal = activity.getString(R.string.qr_type_geo_location); }
			else if  (type == ParsedResultType.EMAIL_ADDRESS) { retVal = activity.getString(R.string.qr_type_email_address); }
			else if  (type == ParsedResultType.ADDRESSBOOK) { retVal = activity.getString(R.string.qr_type_mecard_contact); }
			else if  (type == ParsedResultType.SMS) { retVal = activity.getString(R.string.qr_type_sms); }
			else if  (type == ParsedResultType.CALENDAR) { retVal = activity.getString(R.string.qr_type_calendar); }            
			else if  (type == ParsedResultType.WIFI) { retVal = activity.getString(R.string.qr_type_wifi); }
			else if  ((type == ParsedResultType.ISBN) || (type == ParsedResultType.PRODUCT)) { retVal = activity.getString(R.string.qr_type_barcode); }
			else                        						 { retVal = activity.getString(R.string.qr_type_other); }
		}
		else {
			String parsedUri = parsedResult.getDisplayContents().toString();

			// Like-button links are tested before the general Facebook prefix because they also
			// start with it; swapping these branches would label every like link as a profile.
			if      ((parsedUri.startsWith("http://www.facebook.com/plugins/like.php?href=http://")) 
					|| (parsedUri.startsWith("https://www.facebook.com/plugins/like.php?href=http://"))) {

				retVal = activity.getString(R.string.qr_type_facebook_like);

			} else if ((parsedUri.startsWith("http://www.facebook.com/")) 
					|| (parsedUri.startsWith("https://www.facebook.com/"))) {

				retVal = activity.getString(R.string.qr_type_facebook_profile);

			} else if (parsedUri.startsWith("http://www.twitter.com/home?status=")) {

				// Tweet links likewise come before the plain Twitter prefix they share.
				retVal = activity.getString(R.string.qr_type_twitter_tweet);

			} else if (parsedUri.startsWith("http://www.twitter.com/")) {

				retVal = activity.getString(R.string.qr_type_twitter_profile);

			}  else if (parsedUri.startsWith("http://www.foursquare.com/venue/")) {

				retVal = activity.getString(R.string.qr_type_foursquare);

			} else if (parsedUri.startsWith("http://www.paypal.com/")) {

				retVal = activity.getString(R.string.qr_type_paypal);

			} else if (parsedUri.startsWith("http://www.youtube.com/watch?v=")) {

				retVal = activity.getString(R.string.qr_type_youtube);

			} else if (parsedUri.startsWith("https://market.android.com/details?id=")) {

				retVal = activity.getString(R.string.qr_type_android_market);

			} else if (parsedUri.startsWith("http://www.google.com/search?")) {

				retVal = activity.getString(R.string.qr_type_google_search);

			} else if (parsedUri.startsWith("http://www.bing.com/search?")) {

				retVal = activity.getString(R.string.qr_type_bing_search);

			} else if (parsedUri.startsWith("http://www.linkedin.com")) {

				retVal = activity.getString(R.string.qr_type_linkedln);

			} else {

				retVal = activity.getString(R.string.qr_type_web_url); 
			}
		}

		return retVal;

	}

	/**
	 * Doubles each quote inside the field and wraps the field in quotes, so commas, quotes and
	 * line breaks stay within one CSV field; a"b becomes "a""b".
	 */
	private String quote(String s){

		s = s.replaceAll("\"", "\"\"");
		return "\"" + s+"\"";
	}

	public void export() throws IOException {

		// MODE_PRIVATE truncates any earlier file, so each export replaces the previous one
		// instead of appending to it.
		FileOutputStream fos = activity.openFileOutput(fileName,Context.MODE_PRIVATE);

		// No charset is given, so the platform default encoding is used for the file.
		OutputStreamWriter writer = new OutputStreamWriter(fos);

		for (QrResult qrResult : items) {
			Result result = qrResult.getResult();
			com.google.zxing.client.android.result.ResultHandler parsedResult = com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(activity, result);

			String dateStr = null;

			String barcodeLabel = qrResult.getText();
			// A null, empty or whitespace-only label falls back to the raw decoded text.
			if(barcodeLabel == null || barcodeLabel.trim().length() == 0 ){ barcodeLabel = result.getText(); }

			String resultType = resultTypeLabel(parsedResult);
			String resultContent = parsedResult.getDisplayContents().toString();

			// Uses the device's short date format, so only the date is written and the time of day
			// is dropped.
			java.text.DateFormat df = DateFormat.getDateFormat(activity);
			dateStr = df.format(result.getTimestamp());

			writer.write(quote(barcodeLabel));
			writer.write(separator);
			writer.write(quote(resultType));
			writer.write(separator);
			writer.write(quote(resultContent));
			writer.write(separator);
			writer.write(quote(dateStr));
			// Rows end with a bare newline, including the last one.
			writer.write("\n");
		}

		// Flush/save the file.
		writer.flush();

		// close the writer
		writer.close();
	}

}
