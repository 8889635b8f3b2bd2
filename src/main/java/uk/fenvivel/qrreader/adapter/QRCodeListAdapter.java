/*
 * Shows the created QR codes as list rows and carries out the actions on them. For each row,
 * getView reuses or builds a LinearLayout and shows either the preview/share buttons or the
 * rename/edit/remove buttons, depending on editMode. It parses the item's value with ZXing's
 * ResultHandlerFactory for the contents text, and uses the item's icon resource id to pick the
 * note icon and what the preview button opens. Rename and delete find the record in
 * CreatedCodeStore by a numeric id taken from the stem of the item's image file name. Edit calls
 * back into the hosting activity, which must be a CreatedQRCodesActivity.
 */
package uk.fenvivel.qrreader.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.b.CreatedCodeStore;
import com.google.zxing.client.android.b.HistoryStore;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;

import java.io.File;
import java.util.List;

import uk.fenvivel.qrreader.BrowserActivity;
import uk.fenvivel.qrreader.CreatedQRCodesActivity;
import uk.fenvivel.qrreader.HistoryQRViewerActivity;
import uk.fenvivel.qrreader.QRImageContentProvider;
import uk.fenvivel.qrreader.QRPreviewActivity;
import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.TextDisplayActivity;
import uk.fenvivel.qrreader.model.QuickAction;

/**
 * Handles creation of list items on the QR Code list
 */
public class QRCodeListAdapter extends ArrayAdapter<QuickAction> {
	/**
	 * Layout resource inflated into each newly built row in getView; ArrayAdapter's own inflation
	 * is bypassed because getView is overridden.
	 */
	int layoutResId;
	/**
	 * When true, rows show the rename, edit and remove controls and hide preview and share;
	 * setEditMode changes it and redraws the rows.
	 */
	boolean editMode;
	Activity activity;
	/**
	 * Store of created codes, addressed by the long id parsed from each item's image file name in
	 * rename and delete.
	 */
	CreatedCodeStore database;

	/**
	 * constructor
	 * 
	 * @param activity
	 * @param layoutResourceId
	 * @param data
	 * @param editMode
	 */
	public QRCodeListAdapter(Activity activity, int layoutResourceId,
			List<QuickAction> data, boolean editMode) {
		super(activity, layoutResourceId, data);
		this.layoutResId = layoutResourceId;
		this.activity = activity;
		this.editMode = editMode;
		database = new CreatedCodeStore(activity);
	}

	/**
	 * binding onclick to run the handler action with the given index
	 * 
	 * @param btn
	 * @param parsedResult
	 * @param selectedGroup
	 */
	private void bindLocationClick(ImageButton btn,
			final ResultHandler parsedResult, final int selectedGroup) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index picks which of the handler's actions to run; the geo-location row
				// passes 0, its first action.
				parsedResult.handleButtonPress(selectedGroup);
			}
		});
	}

	/**
	 * binding onclick to view url in other app (e.g. browser)
	 * 
	 * @param btn
	 * @param url
	 */
	private void bindViewUrlClick(ImageButton btn, final String url) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action string equals Intent.ACTION_VIEW, so the system chooses an outside
				// app able to open the URL.
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				activity.startActivity(viewIntent);
			}
		});
	}

	/**
	 * binding onclick to view url in internal browser
	 * 
	 * @param btn
	 * @param url
	 */
	private void bindBrowserClick(ImageButton btn, final String url) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Naming the class explicitly keeps the URL inside the app's own BrowserActivity,
				// which gets it under the "browser_url" extra.
				i.setClassName(activity, BrowserActivity.class.getName());
				i.putExtra("browser_url", url);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * binding onclick to internal viewer activity
	 * 
	 * @param btn
	 * @param text
	 */
	private void bindViewerClick(ImageButton btn, final String text) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, HistoryQRViewerActivity.class);
				// Only the text is supplied (no raw bytes, points or format), so the handler's
				// type is decided from the text content alone.
				Result scanResult = new Result(text, null, null, null);
				ResultHandler parsedResult = ResultHandlerFactory.makeResultHandler(activity,
						scanResult);
				ParsedResultType type = parsedResult.getType();

				Log.d("qr", "TEXT: " + text);
				Log.d("qr", "TYPE: " + type.toString());
				// The type name, raw text and human-readable contents are passed as separate
				// extras so the viewer needs no parsing of its own.
				i.putExtra("qr_type", type.toString());
				i.putExtra("qr_data", scanResult.getText());
				i.putExtra("display_contents", parsedResult.getDisplayContents());

				activity.startActivity(i);
			}
		});

	}

	/**
	 * renaming code
	 * 
	 * @param item
	 */
	public void rename(final QuickAction item) {
		// new dialog with text box
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(R.string.context_rename_message);

		final EditText input = new EditText(activity);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String input_value = input.getText().toString();
				// Empty or whitespace-only input is ignored: the dialog closes and neither the
				// store nor the label changes.
				if (input_value.trim().length() != 0) {
					// update data
					String fileName = new File(item.getUri()).getName();
					// The regex strips only the final extension, e.g. a uri ending in "1234.png"
					// gives name "1234.png", then "1234", which parseLong turns into id 1234; a
					// name with no dot stays as it is.
					fileName = fileName.replaceFirst("[.][^.]+$", "");
					database.setDisplay(Long.parseLong(fileName), input_value);
					// The in-memory label is updated as well as the store, so the redraw shows the
					// new name without reloading the list.
					item.setLabel(input_value);
					QRCodeListAdapter.this.notifyDataSetChanged();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.create().show();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// notifyDataSetChanged makes the list call getView again for visible rows, which is where
		// the visibility switch for editMode is applied.
		notifyDataSetChanged();
	}

	/**
	 * Share image using Android
	 * 
	 * @param item
	 */
	public void shareImage(QuickAction item) {
		Intent share = new Intent(Intent.ACTION_SEND);
		// getUri() holds a file name in the app's private files directory, resolved here to an
		// absolute path, which QRImageContentProvider serves to the receiving app.
		String uri = activity.getFileStreamPath(item.getUri()).getAbsolutePath();
		// The shared URI is the provider's prefix followed by the absolute file path, e.g. prefix
		// + "/data/.../files/1234.png".
		Uri u = Uri.parse(QRImageContentProvider.contentUri + uri);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, u);
		activity.startActivity(Intent.createChooser(share, ""));
	}

	/**
	 * Share text using Android
	 * 
	 * @param item
	 */
	public void shareText(QuickAction item) {
		// The user-facing display contents are shared instead of the raw encoded value, so, for
		// example, a contact's readable form is sent rather than its MECARD/vCard text.
		Result result = new Result(item.getValue(), null, null,
				BarcodeFormat.QR_CODE);
		ResultHandler parsedResult = ResultHandlerFactory.makeResultHandler(activity,
				result);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, parsedResult.getDisplayContents());
		activity.startActivity(Intent.createChooser(share, ""));
	}

	/**
	 * Deleting specific QR Code with confirmation dialog
	 * 
	 * @param item
	 */
	public void delete(final QuickAction item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(R.string.context_delete_question)
				.setPositiveButton(activity.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int id) {

								String fileName = new File(item.getUri())
										.getName();
								fileName = fileName.replaceFirst("[.][^.]+$",
										"");

								// remove from store and list
								database.delete(Long.parseLong(fileName));
								QRCodeListAdapter.this.remove(item);
							}
						})
				.setNegativeButton(activity.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		alert.create().show();
	}

	/**
	 * Saves the code as a QR code result
	 * 
	 * @param item
	 */
	public void saveCode(QuickAction item) {
		Result scanResult = new Result(item.getValue(), null, null,
				BarcodeFormat.QR_CODE);
		HistoryStore historyStore = new HistoryStore(activity);
		// Adds the code's value to the scan history as if it had been scanned as a QR_CODE.
		historyStore.addToHistory(scanResult);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuickAction item = getItem(position);

		LinearLayout view = null;
		// A new row is a LinearLayout with the layout inflated into it (attachToRoot true);
		// recycled rows are always ones this method built, so the cast below holds.
		if (convertView == null) {
			view = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			inflater.inflate(layoutResId, view, true);
		} else {
			view = (LinearLayout) convertView;
		}

		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtContents = (TextView) view.findViewById(R.id.txtContents);
		ImageView imgCode = (ImageView) view.findViewById(R.id.imgQRCode);
		ImageView imgNote = (ImageView) view.findViewById(R.id.imgNote);
		ImageButton btnPreview = (ImageButton) view
				.findViewById(R.id.btnPreview);
		ImageButton btnShare = (ImageButton) view.findViewById(R.id.btnShare);
		ImageButton btnRename = (ImageButton) view.findViewById(R.id.btnRename);
		ImageButton btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
		ImageButton btnRemove = (ImageButton) view.findViewById(R.id.btnRemove);

		View previewLayout = view.findViewById(R.id.layoutPreview);
		View shareLayout = view.findViewById(R.id.layoutShare);
		View renameLayout = view.findViewById(R.id.layoutRename);
		View editLayout = view.findViewById(R.id.layoutEdit);

		// Both branches set all five views, so a recycled row never keeps the visibility it had
		// for its earlier mode.
		if (editMode) {
			// edit mode (show rename, edit, delete)
			previewLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			renameLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
			btnRemove.setVisibility(View.VISIBLE);
		} else {
			// default mode
			previewLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			renameLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
		}

		// set on click for preview (based on data type)
		Result scanResult = new Result(item.getValue(), null, null,
				BarcodeFormat.QR_CODE);
		// One parse per row supplies both the geo preview action and the contents text set further
		// down.
		ResultHandler parsedResult = ResultHandlerFactory.makeResultHandler(activity,
				scanResult);
		// Switches on the item's string resource id naming its code type; an id not listed here
		// leaves the preview listener and note icon as they were, so a recycled row keeps those
		// set for its earlier item.
		switch (item.getIconRes()) {
		case R.string.qr_android_market:
			imgNote.setImageResource(R.drawable.note_android);
			bindViewUrlClick(btnPreview, item.getValue());
			break;
		case R.string.qr_bing_search:
			imgNote.setImageResource(R.drawable.note_bing);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_facebook_like:
		case R.string.qr_facebook_profile:
			imgNote.setImageResource(R.drawable.note_facebook);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_foursquare:
			imgNote.setImageResource(R.drawable.note_foursquare);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_google_search:
			imgNote.setImageResource(R.drawable.note_google);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_linkedid:
			imgNote.setImageResource(R.drawable.note_linkedin);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_geo_location:
			imgNote.setImageResource(R.drawable.note_geo);
			bindLocationClick(btnPreview, parsedResult, 0);
			break;
		case R.string.qr_paypal:
			imgNote.setImageResource(R.drawable.note_paypal);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_tweet_on_twitter:
		case R.string.qr_twitter_profile:
			imgNote.setImageResource(R.drawable.note_twitter);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_email_address:
			imgNote.setImageResource(R.drawable.note_email);
			bindViewerClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_mecard_contact:
		case R.string.qr_type_vcard_contact:
			imgNote.setImageResource(R.drawable.note_contact);
			bindViewerClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_phone_number:
			imgNote.setImageResource(R.drawable.note_phone);
			bindViewerClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_sms:
			imgNote.setImageResource(R.drawable.note_sms);
			bindViewerClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_text:

			// Plain text is shown in TextDisplayActivity, which gets the raw value under the
			// "text" extra.
			btnPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// preview in activity (Not webview)
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClassName(activity,
							TextDisplayActivity.class.getName());
					i.putExtra("text", item.getValue());
					activity.startActivity(i);
				}
			});
			imgNote.setImageResource(R.drawable.note_text);
			break;
		case R.string.qr_type_web_url:
			imgNote.setImageResource(R.drawable.note_url);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		case R.string.qr_type_wifi:
			imgNote.setImageResource(R.drawable.note_wifi);
			bindViewerClick(btnPreview, item.getValue());
			break;
		case R.string.qr_youtube:
			imgNote.setImageResource(R.drawable.note_youtube);
			bindBrowserClick(btnPreview, item.getValue());
			break;
		}

		// share
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage(item);
			}
		});

		// edit
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Geo-location codes open on the map and every other type opens the editor, both
				// through methods of the hosting activity.
				switch (item.getIconRes()) {
				case R.string.qr_type_geo_location:
					((CreatedQRCodesActivity) activity).showOnMap(item);
					break;
				default:
					((CreatedQRCodesActivity) activity).editQrCode(item);
					break;
				}
			}
		});

		// delete
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(item);
			}
		});

		// rename
		btnRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename(item);
			}
		});

		// preview image in QRPreviewActivity
		imgCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// preview
				Intent i = new Intent(activity, QRPreviewActivity.class);
				// The preview gets both the stored image's absolute path and the encoded value, so
				// it can show the image and its data.
				String path = activity.getFileStreamPath(item.getUri())
						.getAbsolutePath();
				i.putExtra("file_path", path);
				i.putExtra("qr_data", item.getValue());
				activity.startActivity(i);
			}
		});

		// The image is decoded from the app's files directory each time the row is bound; if the
		// file cannot be decoded, BitmapFactory returns null and the image view is cleared.
		Bitmap myBitmap = BitmapFactory.decodeFile(activity
				.getFileStreamPath(item.getUri()).getAbsolutePath());

		txtTitle.setText(item.getLabel());
		// Shows the parsed, human-readable contents rather than the raw value, matching what
		// shareText sends.
		txtContents.setText(parsedResult.getDisplayContents());
		imgCode.setImageBitmap(myBitmap);

		// long press is not consumed here
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					return false;
			}
		});
	
		return view;
	}
}
