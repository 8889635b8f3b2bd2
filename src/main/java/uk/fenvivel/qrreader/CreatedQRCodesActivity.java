/*
 * Lists the created codes from CreatedCodeStore and routes their edits. A full re-edit goes to
 * TabCreatorActivity and a geo code goes to QRMapActivity; both come back through
 * onActivityResult. The host tabs talk to this screen only by broadcasts, and the receiver is
 * registered between onResume and onPause, so add and done requests are handled only while this
 * tab is in front. loadCodes rebuilds the adapter from the store with the current edit mode, so
 * store changes show only after it runs.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.b.CreatedCodeStore;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.io.File;

import uk.fenvivel.qrreader.adapter.QRCodeListAdapter;
import uk.fenvivel.qrreader.model.QuickAction;
import uk.fenvivel.qrreader.parser.ResultFormatter;

/**
 * The creator tab: the codes the user made, newest first. QRTabActivity's add button asks for a new
 * one and its done button leaves edit mode; a long press on a row enters edit mode.
 */
public class CreatedQRCodesActivity extends Activity {
	/**
	 * Request codes that tell onActivityResult whether the creator or the map returned.
	 */
	private static final int REQUEST_CREATOR = 1;
	private static final int REQUEST_MAP = 2;

	private ListView listView;
	private QRCodeListAdapter adapter;
	private CreatedCodeStore fileStore;
	private boolean editMode = false;
	/**
	 * Row id of the geo code being moved on the map.
	 */
	private long mapItemId;

	private final BroadcastReceiver messageListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only two actions, so any action other than add-new is the
			// exit-edit request.
			if (intent.getAction().equals("uk.fenvivel.qr.ADD_NEW_CODE")) {
				startActivityForResult(new Intent(CreatedQRCodesActivity.this, TabCreatorActivity.class), REQUEST_CREATOR);
			} else {
				setEditMode(false);
			}
		}
	};

	// The image file of a code is named after its row id, e.g. "7.png".
	private static long storedId(QuickAction item) {
		// A regex strips the last extension, so "7.png" gives 7; a name that is not a number makes
		// parseLong throw.
		return Long.parseLong(new File(item.getUri()).getName().replaceFirst("[.][^.]+$", ""));
	}

	private void loadCodes() {
		// A new adapter is built each time instead of notifying the old one, so the rows always
		// match the store and carry the current edit mode.
		adapter = new QRCodeListAdapter(this, R.layout.created_code_row, fileStore.getQuickActions(), editMode);
		listView.setAdapter(adapter);
	}

	private void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Uses the adapter, so loadCodes must have run first, as onCreate ensures.
		adapter.setEditMode(editMode);
	}

	public void editQrCode(QuickAction item) {
		Intent intent = new Intent(this, TabCreatorActivity.class);
		intent.putExtra("qrType", item.getIconRes());
		intent.putExtra("qrContent", item.getValue());
		intent.putExtra("qrPath", item.getUri());
		startActivityForResult(intent, REQUEST_CREATOR);
	}

	public void showOnMap(QuickAction item) {
		// The stored value is parsed as a raw result with no bytes, points or format; the cast
		// relies on the value parsing as a geo result.
		GeoParsedResult point = (GeoParsedResult) ResultParser.parseResult(new Result(item.getValue(), null, null, null));
		// Kept in a field because onActivityResult needs it after the map returns, to delete the
		// replaced code.
		mapItemId = storedId(item);
		Intent intent = new Intent(this, QRMapActivity.class);
		intent.putExtra("id", mapItemId);
		intent.putExtra("latitude", point.getLatitude());
		intent.putExtra("longitude", point.getLongitude());
		startActivityForResult(intent, REQUEST_MAP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.created_codes);
		listView = (ListView) findViewById(R.id.createdList);
		fileStore = new CreatedCodeStore(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				setEditMode(true);
				// The broadcast lets the host tabs show their done button; returning true consumes
				// the long press so no click follows it.
				sendBroadcast(new Intent("uk.fenvivel.qr.ENTER_EDIT_MODE"));
				return true;
			}
		});
		loadCodes();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("uk.fenvivel.qr.ADD_NEW_CODE");
		filter.addAction("uk.fenvivel.qr.EXIT_EDIT_MODE");
		registerReceiver(messageListener, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageListener);
	}

	/**
	 * A point picked on the map replaces the geo code with a new one, made as the creator makes a
	 * geo code; the old one goes once the new one is stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled creator or map leaves the list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_MAP) {
			final Bundle point = data.getExtras();
			// The chart is fetched off the main thread, where Android allows no network access.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... none) {
					try {
						// Any exception from formatting or saving, not only a network failure, is
						// reported with the network-error toast.
						TabCreatorActivity.saveQrImage(CreatedQRCodesActivity.this, fileStore,
								ResultFormatter.format(R.string.qr_type_geo_location, null, point), R.string.qr_type_geo_location);
						return true;
					} catch (Exception e) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean saved) {
					if (!saved) {
						Toast.makeText(CreatedQRCodesActivity.this, R.string.qr_create_network_error, Toast.LENGTH_LONG).show();
						return;
					}
					fileStore.delete(mapItemId);
					loadCodes();
				}
			}.execute();
			return;
		}
		// Any other OK result, such as a new or re-edited code, just reloads the list from the
		// store.
		loadCodes();
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity, which hosts the tabs.
		getParent().onBackPressed();
	}
}
