/*
 * Lets the user pick a QR code type, fill in a form for it, and then fetches a chart image of the
 * formatted contents and stores it as a created code. A tap in the type list sets qrType, a string
 * resource id that then chooses the form fields, the label, the title and which editors show.
 * formatResult turns the form into text. fetchAndSaveQrImage runs saveQrImage off the main thread
 * and finishes with RESULT_OK. Screen state, type and fields survive recreation in a FormPage
 * saved under "data".
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.b.CreatedCodeStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FieldType;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.FormPage;
import uk.fenvivel.qrreader.model.QrFormField;
import uk.fenvivel.qrreader.model.QuickAction;
import uk.fenvivel.qrreader.parser.ResultFormatter;
import uk.fenvivel.qrreader.parser.ResultParser;
import uk.fenvivel.qrreader.parser.ResultPopulator;
import uk.fenvivel.qrreader.widget.NotepadView;
import uk.fenvivel.qrreader.widget.UITableView;

public class TabCreatorActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The two screens of the activity; onSaveInstanceState stores the ordinal, so STATE_MENU is 0
	 * and STATE_FORM is 1.
	 */
	private enum ScreenState {
		STATE_MENU, STATE_FORM
	};
	
	private ScrollView menuScroll;
	private ImageButton createButton;
	private RelativeLayout editLayout;
	
	/**
	 * Row labels of the type list; index i pairs with qrTypeIcons[i], so both arrays need the same
	 * order and length (20 each). The chosen label id also becomes qrType.
	 */
	private static final int[] qrTypeLabels = {
		R.string.qr_type_web_url,
		R.string.qr_type_phone_number,
		R.string.qr_type_text,
		R.string.qr_type_geo_location,
		R.string.qr_type_email_address,
		R.string.qr_type_mecard_contact,
		R.string.qr_type_vcard_contact,
		R.string.qr_type_sms,
		R.string.qr_type_wifi,
		R.string.qr_facebook_profile,
		R.string.qr_facebook_like,
		R.string.qr_twitter_profile,
		R.string.qr_tweet_on_twitter,
		R.string.qr_linkedid,
		R.string.qr_foursquare,
		R.string.qr_paypal,
		R.string.qr_youtube,
		R.string.qr_android_market,
		R.string.qr_google_search,
		R.string.qr_bing_search
		
	};
	
	/**
	 * Row icons, parallel to qrTypeLabels; the contact, Facebook and Twitter rows share icons.
	 */
	private static final int[] qrTypeIcons = {
		R.drawable.web_icon,
		R.drawable.phone_icon,
		R.drawable.text_icon,
		R.drawable.map_icon,
		R.drawable.mail_icon,
		R.drawable.contact_icon,
		R.drawable.contact_icon,
		R.drawable.sms_icon,
		R.drawable.wifi_icon,
		R.drawable.facebook_icon,
		R.drawable.facebook_icon,
		R.drawable.twitter_icon,
		R.drawable.twitter_icon,
		R.drawable.linkedin_icon,
		R.drawable.foursquare_icon,
		R.drawable.paypal_icon,
		R.drawable.youtube_icon,
		R.drawable.android_icon,
		R.drawable.google_icon,
		R.drawable.bing_icon		
	};
	
	private UITableView actionTable;

	private DetailListAdapter fieldAdapter;
	private TextView titleText;
	private NotepadView notepad;
	private ListView editList;
	/**
	 * Set by the background task in fetchAndSaveQrImage to the written image file.
	 */
	private File savedFile;
	/**
	 * Resource id of the chosen type's label; -1 until a type is picked or restored, and
	 * onRestoreInstanceState skips the title and label while it is -1.
	 */
	private int qrType = -1;
	private CreatedCodeStore fileStore;

	private ContactHelper contactPicker;

	/**
	 * Holds the type, content and file path of an existing code passed in through the intent
	 * extras, so its stored entry can be deleted after the new one is saved.
	 */
	private QuickAction qrDraft = new QuickAction();
	private boolean restoredFromExtras = false;
	/**
	 * Read by onBackPressed and onSaveInstanceState; set only through setScreenState.
	 */
	private ScreenState screenState;
	
	/**
	 * Builds the code contents from the form. Geo location passes the first extra argument (the
	 * map picker's result extras); text and SMS also pass the notepad, whose text the editors
	 * show; other types pass only the field adapter. An encoding failure gives empty contents
	 * rather than an exception.
	 */
	private String formatResult(Object... data) {
		String result = null;
		try {
			switch(qrType) {
			case(R.string.qr_type_geo_location):
				result = ResultFormatter.format(qrType, fieldAdapter, data[0]);
				break;
			case(R.string.qr_type_text):
			case(R.string.qr_type_sms):
				result = ResultFormatter.format(qrType, fieldAdapter, notepad);
				break;
			default:
				Log.d("qr", "Type - "+qrType);
				result = ResultFormatter.format(qrType, fieldAdapter, null);
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}
		
		
		
		return result;
		
	}
	
	private void bindListeners() {
		// The context menu is built only for editable text fields: paste when the clipboard holds
		// text, and for address, phone, website and email fields either an add menu (enabled
		// fields) or a contact-pick menu (required but disabled fields).
		editList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				FormEntry item = (FormEntry)fieldAdapter.getItem(info.position);
				if(item.getInputType() == FieldType.EDIT_FIELD) {
					ClipboardManager clipboard = 
						(ClipboardManager)TabCreatorActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					
					if(clipboard.hasText()) {
						MenuInflater in = getMenuInflater();
						in.inflate(R.menu.creator_paste_menu, menu);
					}
					
					if(item.isEnabled() || item.isRequired()) {
						if(item.getType() == QrFormField.ADDRESS || item.getType() == QrFormField.PHONE_NUMBER || item.getType() == QrFormField.WEBSITE
								|| item.getType() == QrFormField.EMAIL_ADDRESS) {
							if(item.isEnabled()) {
								MenuInflater in = getMenuInflater();
								in.inflate(R.menu.creator_field_menu, menu);
								
								// Renames the add item for the field's type, for example "Add new"
								// followed by the phone label.
								menu.findItem(R.id.add).setTitle(getString(R.string.add_new)+" "+getString(item.getType().getLabelRes()));
							} else if(item.isRequired()) {
								MenuInflater in = getMenuInflater();
								in.inflate(R.menu.creator_pick_contact_menu, menu);
							}
							
						}
					}
					
					
					
				}
				
				
			}
		});
		
		// Currency and authentication type rows are chosen from fixed lists in a dialog instead of
		// being typed.
		editList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FormEntry item = (FormEntry)fieldAdapter.getItem(position);
				if(item.getType() == QrFormField.CURRENCY) {
						showCurrencyDialog();
				} 
				if(item.getType() == QrFormField.AUTHENTICATION_TYPE) {
						showAuthTypeDialog();
				}
				
			}
			
		});
		
		createButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fetchAndSaveQrImage();				
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info position is the row pressed, so every action works on that form entry.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		FormEntry entry = (FormEntry)fieldAdapter.getItem(info.position);
		switch(item.getItemId()) {
		case(R.id.add):
			// The new entry of the same type goes right after the pressed row: pressing row 3
			// inserts at 4.
			fieldAdapter.insertEntry(entry.getType(), info.position+1);
			fieldAdapter.notifyDataSetChanged();
			return true;
		case(R.id.remove):
			fieldAdapter.removeItem(info.position);
			fieldAdapter.notifyDataSetChanged();
			return true;
		case(R.id.paste):
			ClipboardManager clipboard =   (ClipboardManager)TabCreatorActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			// The paste item is offered only when the clipboard had text at menu creation.
			entry.setValue(clipboard.getText().toString());
			fieldAdapter.notifyDataSetChanged();
			return true;
		case(R.id.pickSpecific):
			// Its result comes back as request_code_pick_contact_specific and is handled by
			// loadContactResult.
			Intent pick = contactPicker.createPickIntent();
			startActivityForResult(pick, R.id.request_code_pick_contact_specific);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_creator);		
		
		// All views are looked up before setScreenState and the listeners, which touch them.
		actionTable = (UITableView)findViewById(R.id.actionList);
		menuScroll = (ScrollView) findViewById(R.id.listScroll);
		editLayout = (RelativeLayout)findViewById(R.id.editLayout);
		notepad = (NotepadView)findViewById(R.id.notepad);
		editList = (ListView)findViewById(R.id.editList);
		// The adapter starts empty; a type tap, the extras or a restored FormPage fills it.
		fieldAdapter = new DetailListAdapter(new ArrayList<FormEntry>());
		fieldAdapter.setContext(this);
		editList.setAdapter(fieldAdapter);		
		createButton = (ImageButton)findViewById(R.id.btnCreate);
		titleText = (TextView)findViewById(R.id.title_text);
		
		
		setScreenState(ScreenState.STATE_MENU);
		setupTypeList();
		bindListeners();
		
		contactPicker = ContactHelper.create(this);
		fileStore = new CreatedCodeStore(this);
		
		// Extras open an existing code for editing: "qrType" holds the type id, "qrContent" the
		// contents and "qrPath" the stored image path.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {			
			qrDraft.setIconRes(extras.getInt("qrType"));
			qrDraft.setValue(extras.getString("qrContent"));
			qrDraft.setUri(extras.getString("qrPath"));
			// Marks an edit of an existing code: back then leaves the activity, and create removes
			// the old stored entry once the new one is stored.
			restoredFromExtras = true;
			
			try {
				// Parse failures are only logged, and the form is still shown with whatever was
				// filled in.
				ResultParser.fillResult(fieldAdapter, qrDraft, notepad, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			// The draft's icon field holds the type id, which then drives the editors, title and
			// label like a tap in the type list.
			qrType = qrDraft.getIconRes();
			setEditorVisibility(qrType);
			titleText.setText(getString(qrType));
			setFormLabel(qrType);
			setScreenState(ScreenState.STATE_FORM);
		}
		
		// The default result is cancel; only a successful create switches it to RESULT_OK.
		setResult(RESULT_CANCELED);
		
	}

	@Override
	protected void onDestroy() {
		// Drops the list's hold on the adapter, which keeps this activity as its context.
		editList.setAdapter(null);
		super.onDestroy();
	}
	
	/**
	 * Text uses only the notepad, SMS uses the number in the list plus the message in the notepad,
	 * and every other type uses only the field list; this matches which types formatResult hands
	 * the notepad to.
	 */
	private void setEditorVisibility(int familyType) {
		switch(familyType) {
		case(R.string.qr_type_text):
			notepad.setVisibility(View.VISIBLE);
			editList.setVisibility(View.GONE);
			break;
		case(R.string.qr_type_sms):
			notepad.setVisibility(View.VISIBLE);
			editList.setVisibility(View.VISIBLE);
			break;
		default:
			notepad.setVisibility(View.GONE);
			editList.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores what onSaveInstanceState wrote under "data"; without it the activity keeps the
		// fresh menu state from onCreate.
		FormPage page = (FormPage)savedInstanceState.getSerializable("data");
		
		if(page != null) {	
			this.qrType = page.getSelectedIndex();
			if(this.qrType != -1) {
				titleText.setText(getString(qrType));
				setFormLabel(qrType);
			}
			fieldAdapter.setItems(page.getFields());
			fieldAdapter.setContext(this);
			// The adapter is set again after its items are replaced so the list shows the restored
			// fields.
			editList.setAdapter(fieldAdapter);
			fieldAdapter.notifyDataSetChanged();
			// The stored number indexes the enum by ordinal, so it has to be 0 or 1.
			setScreenState(ScreenState.values()[page.getCount()]);
			setEditorVisibility(qrType);
			
			// The done flag carries edit mode across recreation, so back still leaves and create
			// still deletes the old entry.
			if(page.isDone()) {
				restoredFromExtras = true;
				qrDraft = page.getAction();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Captures the screen ordinal, the type id and the current form entries.
		FormPage page = new FormPage(screenState.ordinal(), qrType, fieldAdapter.getItems());
		
		if(restoredFromExtras) {
			page.setDone(true);
			page.setAction(qrDraft);
		}
		
		outState.putSerializable("data", page);
		super.onSaveInstanceState(outState);
	}
	
	// fill the first field from the picked contact, letting the user choose when there are several values
	private void loadContactResult(Intent intent) {
		// managedQuery ties the cursor to this activity's lifecycle.
		Cursor c = managedQuery(intent.getData(), null, null, null, null);
		final ArrayList<String> options = ResultPopulator.readFields(qrType, fieldAdapter, c, contactPicker);
		
		// No options leaves the form unchanged; exactly one is set without asking.
		if(options.size() == 1) {
			((FormEntry)fieldAdapter.getItem(0)).setValue(options.get(0));
			fieldAdapter.notifyDataSetChanged();
		} else if(options.size() > 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Copied to a final array so the dialog callback can index it by the chosen row.
			final String[] temp = new String[options.size()];
			options.toArray(temp);
			
			builder.setItems(temp, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((FormEntry)fieldAdapter.getItem(0)).setValue(temp[which]);
					fieldAdapter.notifyDataSetChanged();
					
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	private void fetchAndSaveQrImage(final Object... params) {				
		// The soft keyboard is hidden first so it does not stay over the screen while the image
		// loads.
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Service.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(editList.getWindowToken(), 0);
		
		Log.d("qr", "Requesting QR chart for type " + qrType);
		// The chart is fetched off the main thread, where Android allows no network access.
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... none) {
				try {
					// The contents are formatted in the background task together with the fetch;
					// params carries the map picker's extras for geo codes.
					savedFile = saveQrImage(TabCreatorActivity.this, fileStore, formatResult(params), qrType);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				// onPostExecute runs on the main thread, so the activity can finish or show a
				// toast here.
				if (e == null) {
					if(restoredFromExtras) {
						// the stored image is named after its id; the old one goes once the new
						// one is stored
						File iconFile = new File(qrDraft.getUri());
						// Strips the last extension before parsing, so a path ending in 42.png
						// gives the id 42.
						String fileName = iconFile.getName().replaceFirst("[.][^.]+$", "");
						
						fileStore.delete(Long.parseLong(fileName));
					}
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the form stays open with its values, so the user can press create
					// again.
					Toast.makeText(TabCreatorActivity.this, R.string.qr_create_network_error, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the QR chart of the contents and stores it with the code. The file sits in the app's
	 * private files directory under the name fileStore.a returns. CreatedQRCodesActivity makes the
	 * codes it moves on the map here too.
	 */
	static File saveQrImage(Activity activity, CreatedCodeStore fileStore, String contents, int qrType) throws IOException {
		// The contents are URL-encoded into the chl parameter; chs=500 asks for the chart size.
		String url = "https://chart.apis.google.com/chart?cht=qr&chs=500&chl="+URLEncoder.encode(contents);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response = client.execute(httpget);
		HttpEntity resEntity = response.getEntity();
		InputStream stream = resEntity.getContent();
		Bitmap qrBitmap = BitmapFactory.decodeStream(stream);
		stream.close();
		// The stream is closed and the connection manager shut down before the file is written,
		// because the bitmap is already decoded in memory.
		client.getConnectionManager().shutdown();
		// The store entry is added before the image is written, and its returned name becomes the
		// file's name; the type's label is passed for both text arguments.
		File savedFile = activity.getFileStreamPath(fileStore.add(contents, activity.getString(qrType), activity.getString(qrType), qrType));
		OutputStream writeStream = new BufferedOutputStream(new FileOutputStream(savedFile)); 
		try {
			// The finally block closes the file even when compressing throws.
			qrBitmap.compress(CompressFormat.PNG, 50, writeStream);
		} finally {
			writeStream.close();
		}
		return savedFile;
	}
	
	

	/**
	 * Writes the prompt above the form. Most types show "Enter " plus the type's phrase plus a
	 * colon, so a web URL becomes "Enter " followed by the web-address text and ":". SMS and types
	 * without a case keep the generic details phrase. YouTube and LinkedIn return early without
	 * the "Enter " prefix.
	 */
	private void setFormLabel(int type) { 
		String action = getString(R.string.qr_enter_details);
		switch(type) {
		case(R.string.qr_type_web_url):		
			action = getString(R.string.qr_enter_web_address);
			break;
		case(R.string.qr_type_sms):			
			break;
		case(R.string.qr_type_email_address):
			action = getString(R.string.qr_enter_email_address);
			break;
		case(R.string.qr_type_phone_number):
			action = getString(R.string.qr_enter_phone_number);
			break;
		case(R.string.qr_type_text):
			action = getString(R.string.qr_enter_text);
			break;
		case(R.string.qr_facebook_profile):
			action = getString(R.string.qr_enter_facebook_profile);
			break;
		case(R.string.qr_facebook_like):
			action = getString(R.string.qr_enter_facebook_like);
			break;
		case(R.string.qr_tweet_on_twitter):
			action = getString(R.string.qr_enter_twitter_tweet);
			break;
		case(R.string.qr_twitter_profile):
			action = getString(R.string.qr_enter_twitter_profile);
			break;
		case(R.string.qr_android_market):
			action = getString(R.string.qr_enter_android_market);
			break;
		case(R.string.qr_youtube):
			action = getString(R.string.qr_enter_youtube);
			((TextView)findViewById(R.id.txtCreatorLabel)).setText(action+":");
			return;
		case(R.string.qr_foursquare):
			action = getString(R.string.qr_enter_foursquare_venue);
			break;
		case(R.string.qr_linkedid):
			action = getString(R.string.qr_enter_linkedid);
			((TextView)findViewById(R.id.txtCreatorLabel)).setText(action+":");
			return;
		case(R.string.qr_google_search):
		case(R.string.qr_bing_search):
			action = getString(R.string.qr_enter_query);
			break;
		}
		
		((TextView)findViewById(R.id.txtCreatorLabel)).setText("Enter "+action+":");
		
		return;
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Records the state for back handling and saving, then shows either the type list with its
	 * header or the edit layout with the creator header.
	 */
	private void setScreenState(ScreenState state) {
		screenState = state;
		switch(state) {
		case STATE_MENU:
			menuScroll.setVisibility(View.VISIBLE);
			actionTable.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			findViewById(R.id.header_creator).setVisibility(View.GONE);
			findViewById(R.id.header_pick_a_type).setVisibility(View.VISIBLE);
			break;
		case STATE_FORM:
			menuScroll.setVisibility(View.GONE);
			actionTable.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.header_creator).setVisibility(View.VISIBLE);
			findViewById(R.id.header_pick_a_type).setVisibility(View.GONE);
			break;
		}
	}
	
	private void setupTypeList() {
		// Each tap resets the notepad, the editors and the fields before building the chosen
		// type's form, so nothing carries over from a previous type.
		actionTable.setClickListener(new UITableView.RowClickListener() {
			
			@Override
			public void onItemClick(int index) {
				Log.d("qr", "INDEX -- "+index);
				// The row index maps straight to the label id, which relies on rows being added in
				// qrTypeLabels order below.
				qrType = qrTypeLabels[index];
				setFormLabel(qrType);
				notepad.setText("");
				setEditorVisibility(qrType);
				fieldAdapter.clearItems();
				switch(qrType) {
				// Geo codes need a network: with no active network, or one that is neither
				// connected nor connecting, only a message shows. Otherwise the map picker opens
				// and the screen stays on the menu, because the map result creates the code
				// directly.
				case (R.string.qr_type_geo_location): {
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if(manager.getActiveNetworkInfo() == null) {
						showMessage(getString(R.string.qr_network_access_error));
						return;
					}
					if(manager.getActiveNetworkInfo().isConnectedOrConnecting()) {
						openMapPicker();
						return;
					} else {
						showMessage(getString(R.string.qr_network_access_error));
						return;
					}
					}
				case (R.string.qr_type_vcard_contact):
				case (R.string.qr_type_mecard_contact):
					// Contact codes ask whether to pick a contact or type the details; choosing
					// the first option starts the picker and shows the form, whose fields are
					// filled when the result arrives.
					CharSequence[] choices = {getString(R.string.option_pick_contact),
							getString(R.string.option_enter_manually)};
					AlertDialog.Builder builder = new AlertDialog.Builder(TabCreatorActivity.this);
					builder.setItems(choices, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0) {
								Intent pick = contactPicker.createPickIntent();
								startActivityForResult(pick, R.id.request_code_pick_contact);
								setScreenState(ScreenState.STATE_FORM);
							} else if(which == 1) {
								fieldAdapter.clearItems();
								
								// Manual entry adds the fields in this order; vCard also gets job
								// title and organization, and two address fields are added.
								fieldAdapter.addEntry(QrFormField.NAME);
								if(qrType == R.string.qr_type_vcard_contact) {
									fieldAdapter.addEntry(QrFormField.JOB_TITLE);
									fieldAdapter.addEntry(QrFormField.ORGANIZATION);
								}
								fieldAdapter.addEntry(QrFormField.PHONE_NUMBER);
								fieldAdapter.addEntry(QrFormField.EMAIL_ADDRESS);
								fieldAdapter.addEntry(QrFormField.ADDRESS);
								fieldAdapter.addEntry(QrFormField.ADDRESS);
								fieldAdapter.addEntry(QrFormField.WEBSITE);
								fieldAdapter.addEntry(QrFormField.MEMO);
								fieldAdapter.notifyDataSetChanged();
								setScreenState(ScreenState.STATE_FORM);
							}
						}
					});
					
					AlertDialog dialog = builder.create();
					// The form is emptied before the dialog shows; dismissing the dialog without a
					// choice leaves the screen on the menu.
					fieldAdapter.clearItems();
					fieldAdapter.notifyDataSetChanged();
					dialog.show();
					titleText.setText(getString(qrType));
					return;
				case(R.string.qr_type_phone_number):
					// Phone and email forms have a single required field, which the context menu
					// pairs with the contact-pick option.
					FormEntry phone = new FormEntry(QrFormField.PHONE_NUMBER, 
							getString(QrFormField.PHONE_NUMBER.getLabelRes()),  false, false);
					phone.setRequired(true);
					fieldAdapter.addItem(phone);
					break;
				case(R.string.qr_type_email_address):
					FormEntry email = new FormEntry(QrFormField.EMAIL_ADDRESS,
							getString(QrFormField.EMAIL_ADDRESS.getLabelRes()), false, false);
					email.setRequired(true);
					fieldAdapter.addItem(email);
					break;
				case(R.string.qr_type_sms):
					FormEntry number = new FormEntry(QrFormField.PHONE_NUMBER,
							getString(QrFormField.PHONE_NUMBER.getLabelRes()), false);
					number.setRequired(true);
					fieldAdapter.addItem(number);
					break;
				case(R.string.qr_type_wifi):
					fieldAdapter.addEntry(QrFormField.AUTHENTICATION_TYPE);
					fieldAdapter.addEntry(QrFormField.NETWORK_SSID);
					fieldAdapter.addEntry(QrFormField.PASSWORD);
					break;
				case(R.string.qr_type_event):
					fieldAdapter.addEntry(QrFormField.EVENT_NAME);
					fieldAdapter.addEntry(QrFormField.EVENT_LOCATION);
					fieldAdapter.addEntry(QrFormField.EVENT_START_DATE);
					fieldAdapter.addEntry(QrFormField.EVENT_START_TIME);
					fieldAdapter.addEntry(QrFormField.EVENT_END_DATE);
					fieldAdapter.addEntry(QrFormField.EVENT_END_TIME);
					break;
				case(R.string.qr_type_text):
					fieldAdapter.addEntryWithFlags(QrFormField.TEXT_CONTENT, false, false);
					break;
				case(R.string.qr_type_web_url):
				case(R.string.qr_android_market):
				case(R.string.qr_youtube):
					fieldAdapter.addEntryWithFlags(QrFormField.URL, false, false);
					break;
				case(R.string.qr_tweet_on_twitter):
					fieldAdapter.addEntryWithFlags(QrFormField.STATUS_UPDATE, false, false);
					break;
				case(R.string.qr_facebook_like):
					fieldAdapter.addEntryWithFlags(QrFormField.PAGE_URL, false, false);
					break;
				case(R.string.qr_linkedid):
				case(R.string.qr_facebook_profile):
				case(R.string.qr_twitter_profile):
					fieldAdapter.addEntryWithFlags(QrFormField.PROFILE_ID, false, false);
					break;
				case(R.string.qr_foursquare):
					fieldAdapter.addEntryWithFlags(QrFormField.FOURSQUARE_VENUE, false, false);
					break;
				case(R.string.qr_paypal):
					fieldAdapter.addEntry(QrFormField.TITLE);
					fieldAdapter.addEntry(QrFormField.RECIPIENT);
					fieldAdapter.addEntry(QrFormField.AMOUNT);
					fieldAdapter.addEntry(QrFormField.CURRENCY);
					break;
				case(R.string.qr_google_search):
					fieldAdapter.addEntryWithFlags(QrFormField.GOOGLE_SEARCH, false, false);
					break;
				case(R.string.qr_bing_search):
					fieldAdapter.addEntryWithFlags(QrFormField.BING_SEARCH,false, false);
					break;
				// Types without a case only show a message and stay on the menu.
				default:
					showMessage("Not Implemented.");
					return;					
				}
				
				// Shared ending for the types that build their form at once: refresh the list,
				// show the type's title and switch to the form.
				fieldAdapter.notifyDataSetChanged();
				titleText.setText(getString(qrType));
				setScreenState(ScreenState.STATE_FORM);
				
				
			}
		});
		// Rows are added in array order after the listener is set, then rebuilt once.
		for(int i=0; i<TabCreatorActivity.qrTypeLabels.length; i++) {
			actionTable.addTextItem(qrTypeIcons[i], getString(qrTypeLabels[i]), null);
		}
		actionTable.rebuildRows();
	}

	private void openMapPicker() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(TabCreatorActivity.this, QRMapActivity.class.getName());
		// The result returns as request_code_pick_map and, if accepted, creates the code at once.
		startActivityForResult(intent, R.id.request_code_pick_map);
	}

	private void showCurrencyDialog() {
		final CharSequence[] currencies = {
                "US Dollar (USD)",
                "Australian Dollars (AUD)",
                "Candian Dollars (CAD)",
                "Swiss Franc (CHF)",
                "Euro (EUR)",
                "British Pounds (GBP)",
                "Hong Kong Dollars (HKD)",
                "Japanese Yen (JPY)",
                "New Zealand Dollar (NZD)",
                "Singapore Dollars (SGD)",
                "New Taiwan Dollar (TWD)" 
                };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_currency);
		
		// Preselects the option equal to the current value of the first currency entry; -1 leaves
		// none checked. PayPal forms add one currency entry, and this dialog opens only from such
		// a row.
		int selectedIndex = -1;
		for(int i=0; i<currencies.length; i++) {
			if(currencies[i].toString().equals(fieldAdapter.getItemsOfType(QrFormField.CURRENCY).get(0).getValue())) {
				selectedIndex = i;
				break;
			}
		}
				
		
		builder.setSingleChoiceItems(currencies, selectedIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Stores the whole label, for example "Euro (EUR)", and closes the dialog.
					fieldAdapter.getItemsOfType(QrFormField.CURRENCY).get(0).setValue(currencies[which].toString());
					fieldAdapter.notifyDataSetChanged();
					dialog.dismiss();
					
			}
		});
		
		
		builder.create().show();
		
	}
	

private void showAuthTypeDialog() {
	final CharSequence[] currencies = {
            "WEP",
            "WPA"
            };
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.choose_authentication_type);
	// Same matching as the currency dialog: the option equal to the current authentication value
	// is checked, otherwise none.
	int selectedIndex = -1;
	for(int i=0; i<currencies.length; i++) {
		if(currencies[i].toString().equals(fieldAdapter.getItemsOfType(QrFormField.AUTHENTICATION_TYPE).get(0).getValue())) {
			selectedIndex = i;
			break;
		}
	}
	
		
	
	builder.setSingleChoiceItems(currencies, selectedIndex, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
				// Writes "WEP" or "WPA" into the first authentication type entry.
				fieldAdapter.getItemsOfType(QrFormField.AUTHENTICATION_TYPE).get(0).setValue(currencies[which].toString());
				fieldAdapter.notifyDataSetChanged();
				dialog.dismiss();
				
		}
	});
	
	
	builder.create().show();
	
}
	
	/**
	 * Fills the whole form from the picked contact, unlike loadContactResult, which sets one
	 * field.
	 */
	void loadContactData(Intent data) {
		Cursor c = managedQuery(data.getData(), null, null, null, null);
		ResultPopulator.populateResult(qrType, fieldAdapter, c, contactPicker);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case(R.id.request_code_pick_map):
			// An accepted map pick goes straight to creation, passing the map extras on for
			// formatResult; a cancel returns to the type list.
			if(resultCode == RESULT_OK && data != null) {
				fetchAndSaveQrImage(data.getExtras());
			} else {
				setScreenState(ScreenState.STATE_MENU);
			}
			break;
		case(R.id.request_code_pick_contact):
			if(resultCode == RESULT_OK) {
				// A cancelled full-contact pick returns to the menu, since the form was shown when
				// the picker opened.
				loadContactData(data);
			} else {
				setScreenState(ScreenState.STATE_MENU);
			}
			break;
		case(R.id.request_code_pick_contact_specific):
			// A cancelled single-field pick leaves the form as it was.
			if(resultCode == RESULT_OK) {
				loadContactResult(data);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		switch(screenState) {
		case STATE_FORM: 			
			// When editing an existing code, back leaves the activity with the cancel result; a
			// new code returns to the type list instead.
			if(restoredFromExtras)
				super.onBackPressed();
			else
				setScreenState(ScreenState.STATE_MENU);
			break;
		default:
			super.onBackPressed();
			break;
		}
	}
	
	
}
