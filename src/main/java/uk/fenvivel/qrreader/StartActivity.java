/*
 * Acts as a launcher: it works out display and currency settings, then hands over to the scanning
 * or tab screen and closes itself. onCreate records the screen density while GlobalData.getZoom()
 * still returns -1. On first run it also picks and stores a default currency. onResume then picks
 * the next screen from the scan_mode preference and GlobalData flags, and finishes in every case.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Currency;
import java.util.Locale;

public class StartActivity extends Activity
{
	/**
	 * Converts dp to pixels using the density stored in GlobalData, with 160 dpi as the baseline:
	 * at 320 dpi, 88 dp gives 176 px.
	 */
	private float dpToPx(float size) {
		return((GlobalData.getZoom() / 160.0f) * size);
	}

	private void openNextScreen() {
		setVisible(false);

		SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Scan mode defaults to true. True opens CaptureActivity unless sorting is enabled in
		// GlobalData, in which case nothing starts; false opens QRTabActivity.
		boolean byDefault = preferences.getBoolean("scan_mode", true);

		if (byDefault) {
			if (!((GlobalData) getApplicationContext()).isSortEnabled()) {
				Intent intent = new Intent(StartActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(StartActivity.this, QRTabActivity.class);
			startActivity(intent);
		}
	}

	private void readScreenDensity() {
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		GlobalData.setZoom(metrics.densityDpi);

		Log.d("qr", "screen density: " + GlobalData.getZoom());

		// The focus point is 88 dp on both axes, converted to pixels with the density just stored.
		PointF	focusPoint = new PointF(dpToPx(88), dpToPx(88));

		GlobalData.setFocusPoint(focusPoint);

		Log.d("qr", "metrike za sliku natankane: " + focusPoint.x + " " + focusPoint.y);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// permitAll lifts every StrictMode check on this thread, so disk and network calls made
		// here are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		SharedPreferences 	preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String currency = preferences.getString("currency", "");

		if (GlobalData.getZoom() == -1) {
			readScreenDensity();
		}

		// First run only: the locale's currency is kept if it is one of the eleven listed codes,
		// otherwise USD is stored. A Japanese locale stores JPY; a Brazilian locale gives BRL,
		// which is not listed, so USD is stored. A locale with no currency leaves defaultValue
		// empty, which matches no code.
		if (currency.equals("")) {
			CharSequence[] currencies = {"USD" , "AUD", "CAD", "CHF", "EUR", "GBP",
					"HKD", "JPY", "NZD", "SGD", "TWD"};
			boolean hit = false;
			String defaultValue = "";

			try {
				defaultValue = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			} catch (IllegalArgumentException ex) {
				// sve po defaultu
			}

			for (int i = 0; i < currencies.length; i++) {
				if (currencies[i].toString().toUpperCase().equals(defaultValue.toUpperCase())) {
					hit = true;
					break;
				}
			}

			SharedPreferences.Editor editor = preferences.edit();

			if (hit) {
				((GlobalData) getApplicationContext()).setCurrency(defaultValue);
				editor.putString("currency", defaultValue);
			} else {
				editor.putString("currency", "USD");
			}

			editor.commit();

			return;
		}

		((GlobalData) getApplicationContext()).setCurrency(currency);
	}

	@Override
	protected void onResume() {
		super.onResume();

		GlobalData globalData = (GlobalData) getApplicationContext();

		// A set camera flag is used up here: it is cleared and no next screen opens.
		if (globalData.isCameraEnabled()) {
			globalData.setCameraEnabled(false);

			finish();
		} else {
			openNextScreen();
		}

		finish();
	}
}
