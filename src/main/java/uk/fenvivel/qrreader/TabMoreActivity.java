/*
 * Settings screen that ties seven preferences from the settings XML to actions chosen by their
 * position in preferenceItems. Three open links from TabConfig.links, one writes a support email,
 * one deletes stored scans after confirmation, one exports scans to CSV and shares the file, and
 * one picks the currency. The chosen currency is stored in shared preferences and GlobalData and
 * shown in that preference's title. Because onPreferenceClick and the title updates use fixed
 * indices, the array order built in onCreate must match them.
 */
package uk.fenvivel.qrreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.zxing.client.android.b.HistoryStore;

import java.io.IOException;
import java.util.List;

import uk.fenvivel.qrreader.parser.CsvExporter;

public class TabMoreActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * Position fixes the action: 0 to 2 are links, 3 support, 4 delete, 5 export, 6 currency.
	 */
	private Preference[] preferenceItems;
	private SharedPreferences sharedPreferences;

	/**
	 * Removes each record that store.getEntries(1) returns, one at a time, keyed by its timestamp.
	 */
	private void deleteScanData() {
		HistoryStore store = new HistoryStore(this);
		List<QrResult> results = store.getEntries(1);

		for (QrResult result : results) {
			store.removeFromHistory(result.getResult().getTimestamp());
		}
	}

	/**
	 * The code inside each label's brackets is what gets stored: "Euro (EUR)" yields "EUR". The
	 * saved code preselects its row; with no match, index stays -1 and no row is checked.
	 */
	private void showCurrencyDialog() {
		final CharSequence[] currencies = {"US Dollar (USD)", "Australian Dollars (AUD)", "Candian Dollars (CAD)", "Swiss Franc (CHF)",
				"Euro (EUR)", "British Pounds (GBP)", "Hong Kong Dollars (HKD)", "Japanese Yen (JPY)", "New Zealand Dollar (NZD)",
				"Singapore Dollars (SGD)", "New Taiwan Dollar (TWD)" };

		int index = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.choose_currency);

		String currency = sharedPreferences.getString("currency", "");

		for (int i = 0; i < currencies.length; i++) {
			String value = currencies[i].toString();
			value = value.substring(value.indexOf("(") + 1, value.indexOf(")"));

			if (value.equals(currency)) {
				index = i;
				break;
			}
		}

		builder.setSingleChoiceItems(currencies, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a row saves at once and closes the dialog; there is no separate confirm
				// step.
				String item = currencies[which].toString();
				item = item.substring(item.indexOf("(") + 1, item.indexOf(")"));

				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putString("currency", item);
				editor.commit();

				((GlobalData) getApplicationContext()).setCurrency(item);

				preferenceItems[6].setTitle(getString(R.string.settings_currency) + " - " + item);

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the hosting activity, so the whole tab screen handles it.
		this.getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		getListView().setBackgroundColor(0x00000000);
		getListView().setCacheColorHint(0x00000000);
		// This last call wins, so the list is white while the cache colour hint stays transparent.
		getListView().setBackgroundColor(0xffffffff);

		addPreferencesFromResource(R.xml.settings);

		this.preferenceItems = new Preference[] {findPreference("market"), findPreference("facebook"),
				findPreference("twitter"), findPreference("support"), findPreference("delete_scan_data"),
				findPreference("export_scan_data"), findPreference("currency_settings")};

		// Every key must exist in the settings XML, since findPreference returns null for a
		// missing key.
		for (int i=0; i<this.preferenceItems.length; i++) {
			this.preferenceItems[i].setOnPreferenceClickListener(this);
		}

		String currency = sharedPreferences.getString("currency", "");

		// An empty saved currency leaves the title from the XML unchanged.
		if (!currency.equals("")) {
			preferenceItems[6].setTitle(getString(R.string.settings_currency) + " - " + currency);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// An unmatched preference ends with index 7, which no case handles, so the click does
		// nothing.
		int index = 0;

		for (; index < this.preferenceItems.length; index++) {
			if (preference.equals(this.preferenceItems[index])) {
				break;
			}
		}

		switch (index) {
			case 0:
			case 1:
			case 2: {
				// Indices 0 to 2 map straight onto TabConfig.links, so that array's first three
				// entries must follow the same order.
				Uri uri = Uri.parse(TabConfig.links[index]);

				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(goToMarket);

				break;
			}

			case 3: {
				// Opens a chooser so the user picks the mail app; the subject joins the app name
				// and the support subject.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.setType("application/text");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.app_name) + " " + getString(R.string.support_subject));
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@scanner-app.example"});

				startActivity(Intent.createChooser(sendIntent, getString(R.string.support_title)));

				break;
			}

			case 4: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(R.string.settings_delete_scan_data_question)
						.setTitle(R.string.settings_delete_scan_data_question_title)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteScanData();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog dialog = builder.create();

				dialog.show();

				break;
			}

			case 5: {
				// Exports the same entry set that deleteScanData removes. On an IOException a
				// toast shows and nothing is shared.
				HistoryStore store = new HistoryStore(this);
				List<QrResult> results = store.getEntries(1);

				CsvExporter exporter = new CsvExporter(this, results);

				try {
					exporter.export();
				} catch (IOException e) {
					Toast.makeText(this, getString(R.string.error_scan_data), Toast.LENGTH_SHORT).show();
					break;
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.setType("text/csv");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_export_scan_data_text));

				// The file is private to the app, so the receiving app reads it through
				// QRImageContentProvider.
				String path = getFileStreamPath(exporter.fileName).getAbsolutePath();
				// The content URI is the provider's prefix followed by the file's absolute path.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(QRImageContentProvider.contentUri + path));

				startActivity(Intent.createChooser(sendIntent, ""));

				break;
			}

			case 6: {
				showCurrencyDialog();
				break;
			}
		}

		// Returning false reports the click as unhandled, so any default handling for the
		// preference still runs.
		return false;
	}
}
