/*
 * Lists the kinds of QR code the user can create, one row per string resource id, each showing a
 * formatted title and a matching icon.
 */
package uk.fenvivel.qrreader.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uk.fenvivel.qrreader.R;

public class QRCreateActionAdapter extends ArrayAdapter<Integer> {

	String response;
	int resource;
	Activity activity;

	public QRCreateActionAdapter(Activity activity, int resource, List<Integer> items) {
		super(activity, resource, items);

		this.resource = resource;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout qrView;

		// Each item is itself a string resource id; it names the type and selects the icon below.
		int id = getItem(position);

		// New rows wrap the inflated resource in a LinearLayout; a recycled convertView is cast
		// back to LinearLayout, so it must be a row built here.
		if (convertView == null) {
			qrView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, qrView, true);
		} else {
			qrView = (LinearLayout) convertView;
		}

		ImageView qrIcon = (ImageView) qrView.findViewById(R.id.qrIcon);
		TextView qrTitle = (TextView) qrView.findViewById(R.id.qrTitle);

		// The qr_create_item string is used as a format pattern with the type's name as its
		// argument.
		qrTitle.setText(String.format(activity.getString(R.string.qr_create_item), activity.getString(id)));
		// Calendar reuses the contact icon; ids not listed leave the ImageView unchanged.
		switch (id) {
			case R.string.qr_type_web_url:
				qrIcon.setImageResource(R.drawable.web_icon);
				break;
			case R.string.qr_type_phone_number:
				qrIcon.setImageResource(R.drawable.phone_icon);
				break;
			case R.string.qr_type_text:
				qrIcon.setImageResource(R.drawable.text_icon);
				break;
			case R.string.qr_type_geo_location:
				qrIcon.setImageResource(R.drawable.map_icon);
				break;
			case R.string.qr_type_email_address:
				qrIcon.setImageResource(R.drawable.mail_icon);
				break;
			case R.string.qr_type_mecard_contact:
				qrIcon.setImageResource(R.drawable.contact_icon);
				break;
			case R.string.qr_type_sms:
				qrIcon.setImageResource(R.drawable.sms_icon);
				break;
			case R.string.qr_type_calendar:
				qrIcon.setImageResource(R.drawable.contact_icon);
				break;
		}

		return qrView;
	}

}
