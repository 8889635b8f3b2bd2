/*
 * Renders the scan history, using barcode_row, which has a progress spinner, for ISBN and product
 * results and qr_code_row for every other result. Rows are recycled through a ViewHolder stored as
 * each row's tag. For each row a ZXing ResultHandler is built from the stored Result to choose a
 * title string and icon, and URI results are matched further against known site prefixes. Product
 * rows also drive a lookup: a row that is not yet searching asks TabQRCodesActivity.searchProducts
 * for product data, and later redraws show a plain barcode, a single product or a multiple-items
 * summary, with images loaded through ImageLoader. A non-blank display text set by the user
 * replaces whatever title was computed.
 */
package uk.fenvivel.qrreader.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;

import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.TabQRCodesActivity;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ScanResult;
import uk.fenvivel.qrreader.parser.ImageLoader;

/**
 * {@link ArrayAdapter} which handles data from
 * the QR/barcode results history.
 * 
 */
public class HistoryAdapter extends ArrayAdapter<ScanResult> {
	
	String label = "";
	Activity activity;
	List<ScanResult> items;
	GlobalData globalData;
	/**
	 * Layout resource 0 is passed because getView inflates its own row layouts. For product rows
	 * the activity must be a TabQRCodesActivity, since getView casts it to call searchProducts.
	 */
	public HistoryAdapter(Activity activity, List<ScanResult> items) {
		super(activity, 0, items);
		this.activity = activity;
		this.items = items;
		globalData = new GlobalData();
		
	}
	
	/**
	 * Set the display text of an item.
	 * 
	 * @param item
	 * @param displayText
	 */
	public void setItemText(ScanResult item, String displayText) { 
		// notifyDataSetChanged rebinds the rows, so the new text wins over the computed title at
		// the end of getView.
		item.setDisplayText(displayText);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Set the flag that shows an item as a favourite.
	 * 
	 * @param item
	 * @param isFavorite
	 */
	public void setItemFlag(ScanResult item, boolean isFavorite) { 
		item.setFavorite(isFavorite);
		this.notifyDataSetChanged();
	}
	
    /**
     * Must agree with getViewTypeCount and with the branches in getView. ListView hands back a
     * recycled row only to a position of the same type, so a barcode_row holder with a spinner
     * never meets a QR row. A fresh ResultHandler is built on each call.
     */
    public int getItemViewType(int position) {
        Result b = getItem(position).getBarcodeResult();
        ResultHandler r = ResultHandlerFactory.makeResultHandler(activity, b);
        if (r.getType() == ParsedResultType.ISBN || r.getType() == ParsedResultType.PRODUCT) { 
        	return 0; 
        } else { 
        	return 1;
        }
     }

     @Override
     public int getViewTypeCount() {
    	 return 2;
     }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScanResult scanResult = getItem(position);
		Result b = scanResult.getBarcodeResult();
		
		int viewType = this.getItemViewType(position);
		String displayText = getItem(position).getDisplayText();
		
		LinearLayout rowView;
		ViewHolder holder;
		// Each layout is inflated into a new LinearLayout wrapper. Only barcode_row supplies
		// progressCircle, so progressBar stays null for type 1 rows. Every use of it is guarded
		// either by viewType 0 or by the ISBN/PRODUCT branch, which decide the same case.
		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			
			if (viewType == 0) { 
				inflater.inflate(R.layout.barcode_row, rowView, true);
				holder.titleView = (TextView) rowView.findViewById(R.id.qrTitle);
				holder.dateView = (TextView) rowView.findViewById(R.id.qrDate);
				holder.contentsView = (TextView) rowView.findViewById(R.id.qrContents);
				holder.iconView = (ImageView) rowView.findViewById(R.id.qrIcon);
				holder.favoriteView = (ImageView) rowView.findViewById(R.id.qrFavorite);
				holder.footerView = (ImageView) rowView.findViewById(R.id.imgFooter);
				holder.footerEndView = (ImageView) rowView.findViewById(R.id.imgFooterEndPart);
				holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressCircle);
			} else { 
				inflater.inflate(R.layout.qr_code_row, rowView, true);
				holder.titleView = (TextView) rowView.findViewById(R.id.qrTitle);
				holder.dateView = (TextView) rowView.findViewById(R.id.qrDate);
				holder.contentsView = (TextView) rowView.findViewById(R.id.qrContents);
				holder.iconView = (ImageView) rowView.findViewById(R.id.qrIcon);
				holder.favoriteView = (ImageView) rowView.findViewById(R.id.qrFavorite);
				holder.footerView = (ImageView) rowView.findViewById(R.id.imgFooter);
				holder.footerEndView = (ImageView) rowView.findViewById(R.id.imgFooterEndPart);
			}

			rowView.setTag(holder);
		} else {
			rowView = (LinearLayout) convertView;
			holder = (ViewHolder) rowView.getTag();
		}

		// A recycled row may still hold the icon hidden and the spinner shown by an earlier
		// product lookup, so both are reset before binding.
		holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.iconView.setVisibility(View.VISIBLE);
		if (viewType == 0) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}

		// Footer images show only on the last row; with 5 items, only position 4 shows them.
		holder.footerView.setVisibility((position == this.getCount() - 1) ? View.VISIBLE : View.GONE);
		holder.footerEndView.setVisibility((position == this.getCount() - 1) ? View.VISIBLE : View.GONE);

		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, b);
		if (resultHandler.getType() == ParsedResultType.URI) {
			String url = resultHandler.getDisplayContents().toString();
			String httpUrl = null;
			if (url.startsWith("http://")) {
				httpUrl = url.substring(7);
			} else if (url.startsWith("https://")) {
				httpUrl = url.substring(8);
			} else if (url.startsWith("ftp://")) {
				httpUrl = url.substring(6);
			}
			if (httpUrl != null) {
				url = httpUrl;
			}
			if (url.startsWith("www.facebook.com/plugins/like.php?href=http://")) {
				holder.titleView.setText(R.string.qr_type_facebook_like);
				holder.iconView.setImageResource(R.drawable.facebook_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.facebook.com")) {
				holder.titleView.setText(R.string.qr_type_facebook_profile);
				holder.iconView.setImageResource(R.drawable.facebook_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.twitter.com/home?status=")) {
				holder.titleView.setText(R.string.qr_type_twitter_tweet);
				holder.iconView.setImageResource(R.drawable.twitter_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.twitter.com")) {
				holder.titleView.setText(R.string.qr_type_twitter_profile);
				holder.iconView.setImageResource(R.drawable.twitter_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.foursquare.com/venue")) {
				holder.titleView.setText(R.string.qr_type_foursquare);
				holder.iconView.setImageResource(R.drawable.foursquare_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.paypal.com")) {
				holder.titleView.setText(R.string.qr_type_paypal);
				holder.iconView.setImageResource(R.drawable.paypal_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.youtube.com/watch?v=")) {
				holder.titleView.setText(R.string.qr_type_youtube);
				holder.iconView.setImageResource(R.drawable.youtube_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("market.android.com/details?id=")) {
				holder.titleView.setText(R.string.qr_type_android_market);
				holder.iconView.setImageResource(R.drawable.android_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.google.com/search?")) {
				holder.titleView.setText(R.string.qr_type_google_search);
				holder.iconView.setImageResource(R.drawable.google_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.bing.com/search?")) {
				holder.titleView.setText(R.string.qr_type_bing_search);
				holder.iconView.setImageResource(R.drawable.bing_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else if (url.startsWith("www.linkedin.com")) {
				holder.titleView.setText(R.string.qr_type_linkedln);
				holder.iconView.setImageResource(R.drawable.linkedin_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			} else {
				holder.titleView.setText(R.string.qr_type_web_url);
				holder.iconView.setImageResource(R.drawable.web_icon_lrg);
				holder.contentsView.setText(resultHandler.getDisplayContents());
			}
		} else if (resultHandler.getType() == ParsedResultType.TEL) {
			holder.titleView.setText(R.string.qr_type_phone_number);
			holder.iconView.setImageResource(R.drawable.phone_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.TEXT) {
			holder.titleView.setText(R.string.qr_type_text);
			holder.iconView.setImageResource(R.drawable.text_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.GEO) {
			holder.titleView.setText(R.string.qr_type_geo_location);
			holder.iconView.setImageResource(R.drawable.map_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.EMAIL_ADDRESS) {
			holder.titleView.setText(R.string.qr_type_email_address);
			holder.iconView.setImageResource(R.drawable.mail_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.ADDRESSBOOK) {
			holder.titleView.setText(R.string.qr_type_mecard_contact);
			holder.iconView.setImageResource(R.drawable.contact_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.SMS) {
			holder.titleView.setText(R.string.qr_type_sms);
			holder.iconView.setImageResource(R.drawable.sms_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.CALENDAR) {
			holder.titleView.setText(R.string.qr_type_calendar);
			holder.iconView.setImageResource(R.drawable.contact_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.WIFI) {
			holder.titleView.setText(R.string.qr_type_wifi);
			holder.iconView.setImageResource(R.drawable.web_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		} else if (resultHandler.getType() == ParsedResultType.ISBN || resultHandler.getType() == ParsedResultType.PRODUCT) {
			holder.iconView.setImageResource(R.drawable.barcode_placeholder);
			// A finished lookup with an empty, non-null result list shows the row as a plain
			// barcode with its icon and no spinner.
			if (scanResult.isComplete() && scanResult.getResults() != null && scanResult.getResults().size() == 0) {
				holder.titleView.setText(R.string.qr_type_barcode);
				holder.contentsView.setText(resultHandler.getDisplayContents());
				holder.iconView.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else { 
				// Any other state hides the icon and shows the spinner until results or an image
				// arrive.
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// isSearching is only read here. While it is false, every redraw of this row calls
				// searchProducts again, and the scanned text is passed as the search key.
				if (!scanResult.isSearching()) {
					holder.titleView.setText(R.string.collecting_data);
					holder.contentsView.setText("");
					((TabQRCodesActivity) activity).searchProducts(scanResult.getBarcodeResult().getText(), scanResult);
				} else { 
					ArrayList<ProductItem> resultItems = scanResult.getResults();
					// An empty list while searching falls back to the plain barcode display.
					if (resultItems.size() == 0) {
						holder.titleView.setText(R.string.qr_type_barcode);
						holder.contentsView.setText(resultHandler.getDisplayContents());
						holder.iconView.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.INVISIBLE);
					} else if (resultItems.size() > 1) { 
						// With several products, the title shows the scanned contents and the
						// image comes from the first product with a non-blank image URL. If none
						// has one, the spinner stays shown and the icon stays hidden.
						holder.titleView.setText(resultHandler.getDisplayContents());
						holder.contentsView.setText(R.string.multiple_items_found);
						ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder();
						imageHolder.imageView = holder.iconView;
						imageHolder.progressBar = holder.progressBar;
						// Target size comes from GlobalData.getFocusPoint() and is passed along
						// with the fixed 64 by 64 load size.
						imageHolder.targetWidth = (int) GlobalData.getFocusPoint().x;
						imageHolder.targetHeight = (int) GlobalData.getFocusPoint().y;
						// Show the image of the first product that has one
						for (ProductItem item: resultItems) {
							if (item.getImageUrl() != null &&
								item.getImageUrl().trim().length() > 0) {
								ImageLoader.INSTANCE.load(item.getImageUrl(), imageHolder, 64, 64);
								break;
							}
						}
					} else { 
						// With exactly one product, its title is shown and its image URL is loaded
						// as it stands, without the blank check used in the multiple-items branch.
						ProductItem item = resultItems.get(0);
						holder.titleView.setText(item.getTitle());
						holder.contentsView.setText("");
						ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder();
						imageHolder.imageView = holder.iconView;
						imageHolder.progressBar = holder.progressBar;
						imageHolder.targetWidth = (int) GlobalData.getFocusPoint().x;
						imageHolder.targetHeight = (int) GlobalData.getFocusPoint().y;
						ImageLoader.INSTANCE.load(item.getImageUrl(), imageHolder, 64, 64);
					}
				}
			}
		} else {
			holder.titleView.setText(R.string.qr_type_other);
			holder.iconView.setImageResource(R.drawable.web_icon_lrg);
			holder.contentsView.setText(resultHandler.getDisplayContents());
		}

		// Applied after every branch, so a user-set title also replaces the "collecting data" text
		// on rows still waiting for a lookup.
		if (displayText != null && displayText.trim().length() > 0) {
			holder.titleView.setText(displayText);
		}
		
		holder.favoriteView.setVisibility(getItem(position).isFavorite() ? View.VISIBLE : View.INVISIBLE);
    	// Uses the date from the barcode Result's timestamp, formatted in the device's short date
    	// format.
    	holder.dateView.setText(DateFormat.getDateFormat(activity).format(scanResult.getBarcodeResult().getTimestamp()));
    	return rowView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById. progressBar is set only for
	 * barcode_row rows.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView contentsView;
		ImageView iconView;
		ProgressBar progressBar;
		ImageView favoriteView;
		ImageView footerView;
		ImageView footerEndView;
	}

}
