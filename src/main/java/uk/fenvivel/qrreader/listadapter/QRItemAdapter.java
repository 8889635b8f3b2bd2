/*
 * Binds scanned results, each with an optional alias and a favourite flag, to history list rows. A
 * row's title and icon come from the ZXing parsed type, and URI results are further matched by URL
 * prefix against a fixed list of sites, where the first match wins. A non-blank alias replaces the
 * type title, and the date is formatted from the result's timestamp. Rename and setFavorite change
 * the item in memory and redraw the list; neither stores anything itself.
 */
package uk.fenvivel.qrreader.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;

import java.util.List;

import uk.fenvivel.qrreader.AliasResult;
import uk.fenvivel.qrreader.R;

public class QRItemAdapter extends ArrayAdapter<AliasResult> {

	Activity activity;
	int resource;
	String response;

	public QRItemAdapter(Activity activity, int resource, List<AliasResult> items) {
		super(activity, resource, items);
		this.resource = resource;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout qrView;
		// The item is fetched by position both here and again for the favourite flag further down.
		Result res = getItem(position).getResult();
		String alias = getItem(position).getAlias();
		// A new row wraps the inflated layout in a LinearLayout; a recycled row is cast back to
		// one, so convertView has to come from this adapter.
		if (convertView == null) {
			qrView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, qrView, true);
		} else {
			qrView = (LinearLayout) convertView;
		}

		TextView qrTitle = (TextView) qrView.findViewById(R.id.qrTitle);
		TextView qrDate = (TextView) qrView.findViewById(R.id.qrDate);
		TextView qrContents = (TextView) qrView.findViewById(R.id.qrContents);
		ImageView qrIcon = (ImageView) qrView.findViewById(R.id.qrIcon);
		ImageView qrFavorite = (ImageView) qrView.findViewById(R.id.qrFavorite);
		ImageView imgFooter = (ImageView) qrView.findViewById(R.id.imgFooter);
		ImageView imgFooterEndPart = (ImageView) qrView.findViewById(R.id.imgFooterEndPart);
		
		// Footer images show only on the last row: with getCount() of 5, only position 4. Both
		// states are set because rows are recycled.
		imgFooter.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		imgFooterEndPart.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, res);
		ParsedResultType t = resultHandler.getType();
		if (t == ParsedResultType.URI) {
			String url = resultHandler.getDisplayContents().toString();
			// Order matters: the like-plugin prefix also matches the general Facebook prefix, so
			// it is tested first, and the tweet prefix is tested before the Twitter profile prefix
			// for the same reason. Matching is case-sensitive and limited to the schemes listed,
			// so an https Twitter link falls through to the generic web URL.
			if (url.startsWith("http://www.facebook.com/plugins/like.php?href=http://")
					|| url.startsWith("https://www.facebook.com/plugins/like.php?href=http://")) {
				qrTitle.setText(R.string.qr_type_facebook_like);
				qrIcon.setImageResource(R.drawable.facebook_icon_lrg);

			} else if (url.startsWith("http://www.facebook.com/")
					|| url.startsWith("https://www.facebook.com/")) {
				qrTitle.setText(R.string.qr_type_facebook_profile);
				qrIcon.setImageResource(R.drawable.facebook_icon_lrg);

			} else if (url.startsWith("http://www.twitter.com/home?status=")) {
				qrTitle.setText(R.string.qr_type_twitter_tweet);
				qrIcon.setImageResource(R.drawable.twitter_icon_lrg);
			} else if (url.startsWith("http://www.twitter.com/")) {
				qrTitle.setText(R.string.qr_type_twitter_profile);
				qrIcon.setImageResource(R.drawable.twitter_icon_lrg);
			} else if (url.startsWith("http://www.foursquare.com/venue/")) {
				qrTitle.setText(R.string.qr_type_foursquare);
				qrIcon.setImageResource(R.drawable.foursquare_icon_lrg);
			} else if (url.startsWith("http://www.paypal.com/")) {
				qrTitle.setText(R.string.qr_type_paypal);
				qrIcon.setImageResource(R.drawable.paypal_icon_lrg);
			} else if (url.startsWith("http://www.youtube.com/watch?v=")) {
				qrTitle.setText(R.string.qr_type_youtube);
				qrIcon.setImageResource(R.drawable.youtube_icon_lrg);
			} else if (url.startsWith("https://market.android.com/details?id=")) {
				qrTitle.setText(R.string.qr_type_android_market);
				qrIcon.setImageResource(R.drawable.android_icon_lrg);
			} else if (url.startsWith("http://www.google.com/search?")) {
				qrTitle.setText(R.string.qr_type_google_search);
				qrIcon.setImageResource(R.drawable.google_icon_lrg);
			} else if (url.startsWith("http://www.bing.com/search?")) {
				qrTitle.setText(R.string.qr_type_bing_search);
				qrIcon.setImageResource(R.drawable.bing_icon_lrg);
			} else if (url.startsWith("http://www.linkedin.com")) {
				qrTitle.setText(R.string.qr_type_linkedln);
				qrIcon.setImageResource(R.drawable.linkedin_icon_lrg);
			} else {
				qrTitle.setText(R.string.qr_type_web_url);
				qrIcon.setImageResource(R.drawable.web_icon_lrg);
			}
		} else if (t == ParsedResultType.TEL) {
			qrTitle.setText(R.string.qr_type_phone_number);
			qrIcon.setImageResource(R.drawable.phone_icon_lrg);
		} else if (t == ParsedResultType.TEXT) {
			qrTitle.setText(R.string.qr_type_text);
			qrIcon.setImageResource(R.drawable.text_icon_lrg);
		} else if (t == ParsedResultType.GEO) {
			qrTitle.setText(R.string.qr_type_geo_location);
			qrIcon.setImageResource(R.drawable.map_icon_lrg);
		} else if (t == ParsedResultType.EMAIL_ADDRESS) {
			qrTitle.setText(R.string.qr_type_email_address);
			qrIcon.setImageResource(R.drawable.mail_icon_lrg);
		} else if (t == ParsedResultType.ADDRESSBOOK) {
			// MECARD and vCard both parse as ADDRESSBOOK, so both get the MECARD title here.
			qrTitle.setText(R.string.qr_type_mecard_contact);
			qrIcon.setImageResource(R.drawable.contact_icon_lrg);
		} else if (t == ParsedResultType.SMS) {
			qrTitle.setText(R.string.qr_type_sms);
			qrIcon.setImageResource(R.drawable.sms_icon_lrg);
		} else if (t == ParsedResultType.CALENDAR) {
			qrTitle.setText(R.string.qr_type_calendar);
			qrIcon.setImageResource(R.drawable.contact_icon_lrg);
		} else if (t == ParsedResultType.WIFI) {
			qrTitle.setText(R.string.qr_type_wifi);
			// WIFI reuses the web icon and CALENDAR reuses the contact icon; no separate drawable
			// is used for them.
			qrIcon.setImageResource(R.drawable.web_icon_lrg);
		} else if (t == ParsedResultType.ISBN || t == ParsedResultType.PRODUCT) {
			qrTitle.setText(R.string.qr_type_barcode);
			qrIcon.setImageResource(R.drawable.barcode_icon);
		} else {
			qrTitle.setText(R.string.qr_type_other);
			qrIcon.setImageResource(R.drawable.web_icon_lrg);
		}
		// Applied after the type title so that a non-blank alias wins; a whitespace-only alias
		// leaves the type title.
		if (alias != null && alias.trim().length() > 0) qrTitle.setText(alias);
		// INVISIBLE rather than GONE keeps the star's space, so the row layout does not shift
		// between favourite and non-favourite items.
		qrFavorite.setVisibility(getItem(position).isFavorite() ? View.VISIBLE : View.INVISIBLE);
		// Uses the device's short date format for the current locale; the timestamp is the
		// result's millisecond value.
		qrDate.setText(DateFormat.getDateFormat((Context) activity).format(res.getTimestamp()));
		qrContents.setText(resultHandler.getDisplayContents());

		return qrView;
	}
	
	/**
	 * Only the in-memory alias changes; the redraw makes the alias replace the type title on this
	 * row.
	 */
	public void rename(AliasResult res, String value) {
		res.setAlias(value);
		notifyDataSetChanged();
	}
	
	/**
	 * Only the in-memory flag changes; the redraw shows or hides the star icon.
	 */
	public void setFavorite(AliasResult res, boolean favorite) {
		res.setFavorite(favorite);
		notifyDataSetChanged();
	}
}
