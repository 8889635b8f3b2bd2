package uk.fenvivel.qrreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TabMoreActivity settings;
    private HistoryStore store;

    @Before
    public void setUp() {
        Host.start();
        settings = Host.launch(TabMoreActivity.class, Host.tab("settings"));
        store = new HistoryStore(settings);
        store.addToHistory(Host.scanResult("Hello \"quoted\"", BarcodeFormat.QR_CODE, 1000));
        store.addToHistory(Host.scanResult("tel:+4420", BarcodeFormat.QR_CODE, 2000));
        store.setFavorite(2000, true);
    }

    private Intent click(String key) {
        settings.onPreferenceClick(settings.findPreference(key));
        return Host.started(settings);
    }

    private static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsOpenLinksAndMailSupportExportAndDeleteScansAndChooseTheCurrency() throws Exception {
        assertEquals(Uri.parse(TabConfig.links[1]), click("facebook").getData());
        assertArrayEquals(new String[] {"support@scanner-app.example"}, chosen(click("support")).getStringArrayExtra(Intent.EXTRA_EMAIL));

        Robolectric.setupContentProvider(QRImageContentProvider.class, "uk.fenvivel.qrprovider");
        Intent export = chosen(click("export_scan_data"));
        assertEquals("text/csv", export.getType());
        List<String> lines;
        try (InputStream in = settings.getContentResolver().openInputStream((Uri) export.getParcelableExtra(Intent.EXTRA_STREAM))) {
            lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
        assertEquals(2, lines.size());
        assertEquals("\"tel:+4420\",\"Phone number\",\"+4420\"", lines.get(0).substring(0, lines.get(0).lastIndexOf(',')));
        assertEquals("\"Hello \"\"quoted\"\"\",\"Text\",\"Hello \"\"quoted\"\"\"", lines.get(1).substring(0, lines.get(1).lastIndexOf(',')));

        click("delete_scan_data");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, store.getEntries(1).size());
        assertEquals("tel:+4420", store.getEntries(2).get(0).getResult().getText());

        click("currency_settings");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("CHF", PreferenceManager.getDefaultSharedPreferences(settings).getString("currency", ""));
        assertEquals("CHF", ((GlobalData) settings.getApplication()).getCurrency());
        assertEquals(settings.getString(R.string.settings_currency) + " - CHF", settings.findPreference("currency_settings").getTitle());
    }
}
