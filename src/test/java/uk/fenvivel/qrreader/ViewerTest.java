/*
 * Drives each viewer screen the way a user reaches it, under Robolectric: openScan adds a scan to
 * HistoryStore and taps it in the history tab, openCreated saves a code through the creator and
 * taps its row, and Host.follow gives the screen that tap opened. Tests then press buttons or list
 * rows and check the intents started, the store's favourite flags, the Wi-Fi manager or the
 * contacts written. setUp launches QRTabActivity first, and its context backs both the store and
 * the created codes.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Contents;
import com.google.zxing.client.android.b.CreatedCodeStore;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QrFormField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private Activity tabs;
    private HistoryStore store;
    /**
     * Pre-incremented in openScan, so the first scan gets 1001 and the field always holds the id
     * of the latest scan, which isFavorite is then asked about.
     */
    private long scanned = 1000;

    @Before
    public void setUp() {
        Host.start();
        tabs = Host.launch(QRTabActivity.class, new Intent());
        store = new HistoryStore(tabs);
    }

    /**
     * Opens a new scan as the history tab does when its row, the first, is tapped.
     */
    private Activity openScan(String text) {
        // The new entry is expected as the first row of the history list; the tap passes 0 as both
        // position and id.
        store.addToHistory(Host.scanResult(text, BarcodeFormat.QR_CODE, ++scanned));
        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = (ListView) history.findViewById(R.id.qrList);
        list.performItemClick(Host.row(list, 0), 0, 0);
        return Host.follow(history);
    }

    /**
     * Opens a created code as the creator tab does when its preview button or image is tapped.
     */
    private Activity openCreated(String value, int type, int view) throws Exception {
        // The view id picks the screen: R.id.btnPreview opens the details or text viewer,
        // R.id.imgQRCode the image preview, as the tests below use them.
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), value, type);
        CreatedQRCodesActivity created = Host.launch(CreatedQRCodesActivity.class, Host.tab("creator"));
        Host.row((ListView) created.findViewById(R.id.createdList), 0).findViewById(view).performClick();
        return Host.follow(created);
    }

    /**
     * Share buttons start an intent that holds the offered one under EXTRA_INTENT, as a chooser
     * does; this returns that inner intent.
     */
    private static Intent chosen(Activity activity) {
        return Host.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theTextScreenShowsItsTextTogglesTheFavouriteAndShares() throws Exception {
        Activity screen = openScan("Hello there");
        assertEquals("Hello there", Host.text(screen.getWindow().getDecorView(), R.id.textView));

        ImageButton favourite = (ImageButton) screen.findViewById(R.id.addFavorite);
        // One click sets the favourite, shows the favorite_added toast and swaps in the
        // favorite_active drawable; a second click clears it again.
        favourite.performClick();
        assertTrue(store.isFavorite(scanned));
        assertEquals(screen.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_active, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertFalse(store.isFavorite(scanned));

        screen.findViewById(R.id.share).performClick();
        assertEquals("Hello there", chosen(screen).getStringExtra(Intent.EXTRA_TEXT));

        // A created code has no history entry, so the same text screen hides its favourite button.
        screen = openCreated("no history", R.string.qr_type_text, R.id.btnPreview);
        assertEquals("no history", Host.text(screen.getWindow().getDecorView(), R.id.textView));
        assertEquals(View.GONE, screen.findViewById(R.id.addFavorite).getVisibility());
    }

    private HistoryQRViewerActivity viewer(String data) {
        return (HistoryQRViewerActivity) openScan(data);
    }

    private static List<String> rows(HistoryQRViewerActivity viewer) {
        List<String> rows = new ArrayList<>();
        for (FormEntry entry : ((DetailListAdapter) viewer.getListView().getAdapter()).getItems()) {
            // Rows print as TYPE or TYPE=value, the value left out when empty, so separators and
            // buttons show as bare names such as BTN_SEND_SMS.
            rows.add(entry.getType() + (entry.getValue().isEmpty() ? "" : "=" + entry.getValue()));
        }
        return rows;
    }

    /**
     * Clicks the first row whose type is the given field, passing its index as both position and
     * id; with no such row it throws an AssertionError naming the field, so a missing button fails
     * the test by name.
     */
    private static void press(HistoryQRViewerActivity viewer, QrFormField button) {
        ListView list = viewer.getListView();
        DetailListAdapter adapter = (DetailListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FormEntry) adapter.getItem(i)).getType() == button) {
                list.performItemClick(Host.row(list, i), i, i);
                return;
            }
        }
        throw new AssertionError(button);
    }

    @Test
    public void theDetailsViewerShowsAContactCardAndAddsItToAContact() {
        // FakeContacts is registered under the contacts authority, so the rows written when a
        // contact is picked can be read back from its written list.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        HistoryQRViewerActivity viewer = viewer(
                "MECARD:N:Ada Lovelace;ORG:Engines Ltd;TEL:+4420;EMAIL:ada@example.com;ADR:12 Engine Street;URL:http://ada.example.com;NOTE:Analyst;;");
        // The card's fields come in this fixed order, followed by a separator and the two contact
        // buttons.
        assertEquals("[NAME=Ada Lovelace, ORGANIZATION=Engines Ltd, PHONE_NUMBER=+4420, EMAIL_ADDRESS=ada@example.com, "
                + "ADDRESS=12 Engine Street, WEBSITE=http://ada.example.com, MEMO=Analyst, TRANSPARENT_SEPARATOR, "
                + "BTN_ADD_TO_CONTACT, BTN_CREATE_NEW_CONTACT]", rows(viewer).toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.addFavorite).getVisibility());

        press(viewer, QrFormField.BTN_ADD_TO_CONTACT);
        // The pick screen is answered with RESULT_OK and FakeContacts.ADA as the picked contact's
        // URI, as a system picker would return it.
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.ADA));
        StringBuilder written = new StringBuilder();
        for (ContentValues values : FakeContacts.written) {
            assertEquals("7", values.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
            // The greedy pattern drops everything up to the last '/', so
            // vnd.android.cursor.item/email_v2 becomes email_v2; every row must name raw contact
            // 7, and the rows must come in the order asserted below.
            written.append(values.getAsString(ContactsContract.Data.MIMETYPE).replaceFirst(".*/", "")).append(' ');
        }
        assertEquals("postal-address_v2 email_v2 phone_v2 website note organization ", written.toString());

        press(viewer, QrFormField.BTN_CREATE_NEW_CONTACT);
        Intent insert = Host.started(viewer);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ada Lovelace", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+4420", insert.getStringExtra(Contents.PHONE_KEYS[0]));
        assertEquals("Engines Ltd", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void theDetailsViewerActsOnEmailSmsAndPhone() {
        // A mailto address gets an email button that shares EXTRA_EMAIL as an array, and a
        // create-contact button that puts the address under the first email key.
        HistoryQRViewerActivity email = viewer("mailto:ada@example.com");
        press(email, QrFormField.BTN_EMAIL);
        assertEquals("ada@example.com", chosen(email).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        press(email, QrFormField.BTN_CREATE_NEW_CONTACT);
        assertEquals("ada@example.com", Host.started(email).getStringExtra(Contents.EMAIL_KEYS[0]));

        // The number and the message of smsto:NUMBER:TEXT are expected as separate rows, followed
        // by the send button.
        HistoryQRViewerActivity sms = viewer("smsto:+4420:See you at six");
        assertEquals("[PHONE_NUMBER=+4420, MESSAGE=See you at six, TRANSPARENT_SEPARATOR, BTN_SEND_SMS]", rows(sms).toString());
        press(sms, QrFormField.BTN_SEND_SMS);
        Intent send = Host.started(sms);
        // The SMS intent carries the number and the text under the plain extras address and
        // sms_body.
        assertEquals("+4420", send.getStringExtra("address"));
        assertEquals("See you at six", send.getStringExtra("sms_body"));

        HistoryQRViewerActivity phone = viewer("tel:+4420");
        press(phone, QrFormField.BTN_CALL);
        Intent call = Host.started(phone);
        // A tel: code calls directly with ACTION_CALL and keeps the full tel: URI as data.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4420", call.getDataString());
        press(phone, QrFormField.BTN_CREATE_NEW_CONTACT);
        assertEquals("+4420", Host.started(phone).getStringExtra(Contents.PHONE_KEYS[0]));
    }

    @Test
    public void theDetailsViewerJoinsAWifiNetwork() throws Exception {
        // Created through the creator, so the Wi-Fi code reaches the details viewer without any
        // history entry.
        HistoryQRViewerActivity wifi = (HistoryQRViewerActivity) openCreated("WIFI:T:WPA;S:Home;P:secret;;",
                R.string.qr_type_wifi, R.id.btnPreview);
        assertEquals("[AUTHENTICATION_TYPE=WPA, NETWORK_SSID=Home, PASSWORD=secret, TRANSPARENT_SEPARATOR, BTN_CONNECT]",
                rows(wifi).toString());
        press(wifi, QrFormField.BTN_CONNECT);
        WifiManager manager = (WifiManager) wifi.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration network = manager.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps an SSID and a key wrapped in double quotes, so Home and secret
        // are expected as "Home" and "secret"; connecting also leaves Wi-Fi enabled.
        assertEquals("\"Home\"", network.SSID);
        assertEquals("\"secret\"", network.preSharedKey);
        assertTrue(manager.isWifiEnabled());
    }

    @Test
    public void theBrowserLoadsItsAddressTogglesTheFavouriteAndShares() {
        Activity browser = openScan("http://example.com/");
        // Robolectric's WebView shadow records the last URL loaded, so this checks that the
        // scanned address was loaded unchanged.
        assertEquals("http://example.com/", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        browser.findViewById(R.id.addFavorite).performClick();
        assertTrue(store.isFavorite(scanned));
        browser.findViewById(R.id.share).performClick();
        assertEquals("http://example.com/", chosen(browser).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theQrPreviewShowsTheImageSavesItsTextAndShares() throws Exception {
        Activity preview = openCreated("Saved text", R.string.qr_type_text, R.id.imgQRCode);
        assertNotNull(((ImageView) preview.findViewById(R.id.imgQr)).getDrawable());

        preview.findViewById(R.id.btnShare).performClick();
        // The shared image goes out as a content URI rather than a file path.
        assertEquals("content", ((android.net.Uri) chosen(preview).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Saving stores the code's text as a history entry, the first in getEntries(1), and
        // disables the share button afterwards.
        preview.findViewById(R.id.btnSave).performClick();
        assertEquals("Saved text", store.getEntries(1).get(0).getResult().getText());
        assertFalse(preview.findViewById(R.id.btnShare).isEnabled());
    }
}
