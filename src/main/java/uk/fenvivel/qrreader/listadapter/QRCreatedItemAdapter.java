/*
 * Binds each created QR code item to a list row, showing its title, its parsed display text, a
 * type icon and the stored image decoded from the app's private files directory. An edit-mode flag
 * decides which actions a row offers: preview and share in normal mode, rename, edit and remove in
 * edit mode. The preview button's target depends on the item's type resource id, and can be the
 * in-app browser, the history viewer, a text display or ZXing's own handler action. Rename and
 * delete both derive a numeric id from the item's file name and pass it to CreatedManager, then
 * update the adapter so the list is redrawn.
 */
package uk.fenvivel.qrreader.listadapter;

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
import com.google.zxing.client.android.history.CreatedManager;
import com.google.zxing.client.android.history.HistoryManager;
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
import uk.fenvivel.qrreader.model.CreatedListItem;

public class QRCreatedItemAdapter extends ArrayAdapter<CreatedListItem> {

	Activity activity;
	int resource;
	String response;
	/**
	 * Read on every getView call, so a change only shows once the rows are rebound.
	 */
	boolean editMode;

	/**
	 * Built once per adapter from the hosting activity; rename and delete reach stored records
	 * through it by the id taken from the file name.
	 */
	CreatedManager createdManager;

	public QRCreatedItemAdapter(Activity activity, int resource, List<CreatedListItem> items, boolean editMode) {
		super(activity, resource, items);
		this.resource = resource;
		this.activity = activity;
		this.editMode = editMode;
		this.createdManager = new CreatedManager(activity);
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows with the new button visibility; without it,
	 * rows already on screen would keep the old mode until they are scrolled and rebound.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * The URL is captured when the row is bound; a recycled row gets a new listener on its next
	 * bind, which replaces this one.
	 */
	private void setBrowserListener(ImageButton btn, final String url) {
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClassName(activity, BrowserActivity.class.getName());
				intent.putExtra("browser_url", url);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Re-parses the raw text through ZXing at click time, with no raw bytes, points or format. It
	 * then hands the parsed type name, the raw text and the display form to
	 * HistoryQRViewerActivity.
	 */
	private void setViewerListener(ImageButton btn, final String text) {
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, HistoryQRViewerActivity.class);
				Result res = new Result(text, null, null, null);
				ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, res);
				ParsedResultType type = resultHandler.getType();
				Log.d("qr", "TEXT: " + text);
				Log.d("qr", "TYPE: " + type.toString());
				intent.putExtra("qr_type", type.toString());
				intent.putExtra("qr_data", res.getText());
				intent.putExtra("display_contents", resultHandler.getDisplayContents());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Delegates to the ZXing handler's action at the given button index; geo items use index 0.
	 */
	private void setDefaultPreview(ImageButton btn, final ResultHandler resultHandler, final int button) {
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultHandler.handleButtonPress(button);
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout qrView;
		final CreatedListItem item = getItem(position);

		// A new row is a LinearLayout holding the inflated layout (attachToRoot is true). A
		// recycled row is cast straight back to LinearLayout, so convertView has to be a row built
		// here.
		if (convertView == null) {
			qrView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, (ViewGroup) qrView, true);
		} else {
			qrView = (LinearLayout) convertView;
		}

		TextView txtTitle = (TextView) qrView.findViewById(R.id.txtTitle);
		TextView txtContent = (TextView) qrView.findViewById(R.id.txtContents);

		ImageView imgQRCode = (ImageView) qrView.findViewById(R.id.imgQRCode);
		ImageView imgNote = (ImageView) qrView.findViewById(R.id.imgNote);

		ImageButton btnPreview = (ImageButton) qrView.findViewById(R.id.btnPreview);
		ImageButton btnShare = (ImageButton) qrView.findViewById(R.id.btnShare);
		ImageButton btnRename = (ImageButton) qrView.findViewById(R.id.btnRename);
		ImageButton btnEdit = (ImageButton) qrView.findViewById(R.id.btnEdit);
		ImageButton btnRemove = (ImageButton) qrView.findViewById(R.id.btnRemove);

		View layoutPreview = (View) qrView.findViewById(R.id.layoutPreview);
		View layoutShare = (View) qrView.findViewById(R.id.layoutShare);
		View layoutRename = (View) qrView.findViewById(R.id.layoutRename);
		View layoutEdit = (View) qrView.findViewById(R.id.layoutEdit);

		// Every visibility is set in both branches because rows are recycled; leaving one out
		// would carry the other mode's state over from a previous bind.
		if (editMode) {
			layoutPreview.setVisibility(View.GONE);
			layoutShare.setVisibility(View.GONE);
			layoutRename.setVisibility(View.VISIBLE);
			layoutEdit.setVisibility(View.VISIBLE);
			btnRemove.setVisibility(View.VISIBLE);
		} else {
			layoutPreview.setVisibility(View.VISIBLE);
			layoutShare.setVisibility(View.VISIBLE);
			layoutRename.setVisibility(View.GONE);
			layoutEdit.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
		}

		// Built with QR_CODE format and used twice: as the geo preview action and for the contents
		// text shown under the title.
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, new Result(item.getContent(),
				null, null, BarcodeFormat.QR_CODE));

		// The cases are string resource ids held as the item's type. The default case sets neither
		// icon nor preview listener, so a recycled row keeps whatever the previous bind set on
		// them.
		switch (item.getType()) {
		case R.string.qr_type_web_url:
			imgNote.setImageResource(R.drawable.note_url);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_type_phone_number:
			imgNote.setImageResource(R.drawable.note_phone);
			setViewerListener(btnPreview, item.getContent());
			break;
		case R.string.qr_type_text:
			imgNote.setImageResource(R.drawable.note_text);
			// Plain text bypasses the ZXing viewer and goes to TextDisplayActivity under the
			// "text" extra.
			btnPreview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setClassName(activity, TextDisplayActivity.class.getName());
					intent.putExtra("text", item.getContent());
					activity.startActivity(intent);
				}
			});
			break;
		case R.string.qr_type_geo_location:
			imgNote.setImageResource(R.drawable.note_geo);
			setDefaultPreview(btnPreview, resultHandler, 0);
			break;
		case R.string.qr_type_email_address:
			imgNote.setImageResource(R.drawable.note_email);
			setViewerListener(btnPreview, item.getContent());
			break;
		case R.string.qr_type_mecard_contact:
		case R.string.qr_type_vcard_contact:
			imgNote.setImageResource(R.drawable.note_contact);
			setViewerListener(btnPreview, item.getContent());
			break;
		case R.string.qr_type_sms:
			imgNote.setImageResource(R.drawable.note_sms);
			setViewerListener(btnPreview, item.getContent());
			break;
		case R.string.qr_type_wifi:
			imgNote.setImageResource(R.drawable.note_wifi);
			setViewerListener(btnPreview, item.getContent());
			break;
		case R.string.qr_facebook_profile:
		case R.string.qr_facebook_like:
			imgNote.setImageResource(R.drawable.note_facebook);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_twitter_profile:
		case R.string.qr_tweet_on_twitter:
			imgNote.setImageResource(R.drawable.note_twitter);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_linkedid:
			imgNote.setImageResource(R.drawable.note_linkedin);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_foursquare:
			imgNote.setImageResource(R.drawable.note_foursquare);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_paypal:
			imgNote.setImageResource(R.drawable.note_paypal);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_youtube:
			imgNote.setImageResource(R.drawable.note_youtube);
			setBrowserListener(btnPreview, item.getContent());

			break;
		case R.string.qr_android_market:
			imgNote.setImageResource(R.drawable.note_android);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_google_search:
			imgNote.setImageResource(R.drawable.note_google);
			setBrowserListener(btnPreview, item.getContent());
			break;
		case R.string.qr_bing_search:
			imgNote.setImageResource(R.drawable.note_bing);
			setBrowserListener(btnPreview, item.getContent());
			break;
		default:
			break;
		}
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareQrImage(item);	
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast means the adapter has to be hosted by CreatedQRCodesActivity. Geo items
				// go to the map editor and every other type goes to the generic editor.
				switch (item.getType()) {
				case R.string.qr_type_geo_location:
					((CreatedQRCodesActivity) activity).startMapEditActivity(item);					
					break;
				default:
					((CreatedQRCodesActivity) activity).startEditActivity(item);
					break;
				}
			}
		});
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete(item);
			}
		});
		
		btnRename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rename(item);
			}
		});
		
		imgQRCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, QRPreviewActivity.class);
				// getFileStreamPath resolves the item's stored path inside the app's private files
				// directory; the preview gets both that absolute path and the raw content.
				intent.putExtra("file_path", activity.getFileStreamPath(item.getPath()).getAbsolutePath());
				intent.putExtra("qr_data", item.getContent());
				activity.startActivity(intent);
			}
		});

		// Decoded synchronously on every bind; if decodeFile cannot read the file it returns null
		// and the ImageView shows nothing.
		Bitmap bmpQrCode = BitmapFactory.decodeFile(activity.getFileStreamPath(item.getPath()).getAbsolutePath());
		// The title is the item's own text, which rename overwrites; the contents line is the
		// handler's display form rather than the raw content.
		txtTitle.setText(item.getText());
		txtContent.setText(resultHandler.getDisplayContents());
		imgQRCode.setImageBitmap(bmpQrCode);

		qrView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so other long-click handling
				// on the list can still receive it.
				return false;
			}
		});
		
		return qrView;
	}
	
	/**
	 * Blank or whitespace-only input is ignored and the dialog simply closes. Otherwise the id is
	 * the file name without its extension, parsed as a long: "1234.png" gives "1234", then 1234; a
	 * non-numeric name throws NumberFormatException. The alias is stored through the manager and
	 * also set on the in-memory item, so the row shows it without reloading.
	 */
	public void rename(final CreatedListItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.context_rename_message);
		final EditText input = new EditText(activity);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        String value = input.getText().toString();
		        if (value.trim().length() == 0) return;
		        
		    	File file = new File(item.getPath());
		        // The pattern strips only the last dot and what follows it: "a.b.png" becomes
		        // "a.b", and a name with no dot stays unchanged.
		        String idFile = file.getName().replaceFirst("[.][^.]+$", "");
		    	createdManager.setAlias(Long.parseLong(idFile),
		    			value);
		    	item.setText(value);
		    	QRCreatedItemAdapter.this.notifyDataSetChanged();
		    }
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.cancel();
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends the stored image as image/png through a chooser with an empty title. The image sits in
	 * the app's private files directory, so the receiving app opens it through
	 * QRImageContentProvider.
	 */
	public void shareQrImage(final CreatedListItem item) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// The URI is the provider's base string followed by the absolute file path, so the
		// provider has to map that path back to the file.
		Uri screenshotUri = Uri.parse(QRImageContentProvider.contentUri + activity.getFileStreamPath(item.getPath()).getAbsolutePath());
		sharingIntent.setType("image/png");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		activity.startActivity(Intent.createChooser(sharingIntent, ""));
	}

	/**
	 * Shares the parsed display text as plain text rather than the image; the chooser title is
	 * empty.
	 */
	public void share(final CreatedListItem item) {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, new Result(item.getContent(),
				null, null, BarcodeFormat.QR_CODE));
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, resultHandler.getDisplayContents());
		activity.startActivity(Intent.createChooser(i, ""));
	}

	/**
	 * Nothing changes until OK is pressed. The id is derived as in rename, the stored record is
	 * deleted, and the item is then removed from the adapter, which by default notifies the list.
	 */
	public void delete(final CreatedListItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.context_delete_question)
				.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				    	File file = new File(item.getPath());
				        String idFile = file.getName().replaceFirst("[.][^.]+$", "");
						createdManager.deleteItem(Long.parseLong(idFile));
						remove(item);
					}
				}).setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Records the content as a fresh QR_CODE Result with no raw bytes or points, so history keeps
	 * only the text.
	 */
	public void saveToHistory(final CreatedListItem item) {
		HistoryManager hm = new HistoryManager(activity);
		hm.addHistoryItem(new Result(item.getContent(), null, null, BarcodeFormat.QR_CODE));
	}
}
