package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndScanTest {
    private final Locale locale = Locale.getDefault();
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void firstStartStoresTheLocaleCurrencyAndOpensTheScanner() {
        Locale.setDefault(Locale.UK);
        Activity start = Host.launch(StartActivity.class, new Intent());

        assertEquals("GBP", preferences.getString("currency", ""));
        assertEquals("GBP", ((GlobalData) start.getApplication()).getCurrency());
        assertEquals(CaptureActivity.class.getName(), Host.started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void startFallsBackToDollarsKeepsAStoredCurrencyAndOpensTheTabsWithoutScanMode() {
        Locale.setDefault(new Locale("pl", "PL"));
        preferences.edit().putBoolean("scan_mode", false).commit();
        Activity start = Host.launch(StartActivity.class, new Intent());
        assertEquals("USD", preferences.getString("currency", ""));
        assertEquals(QRTabActivity.class.getName(), Host.started(start).getComponent().getClassName());

        preferences.edit().putString("currency", "JPY").commit();
        start = Host.launch(StartActivity.class, new Intent());
        assertEquals("JPY", ((GlobalData) start.getApplication()).getCurrency());
    }

    @Test
    public void aScannedCodeIsSavedAndShownByItsType() throws Exception {
        // a frame without a code waits for the next one
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup();
        CaptureActivity capture = controller.get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(Host.frame(camera, null, null));
        assertNull(Host.started(capture));
        shadowOf(camera).invokePreviewCallback(Host.frame(camera, "http://example.com/page", BarcodeFormat.QR_CODE));
        Intent web = Host.started(capture);
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/page", web.getStringExtra("browser_url"));
        List<QrResult> history = new HistoryStore(capture).getEntries(1);
        assertEquals(1, history.size());
        assertEquals("http://example.com/page", history.get(0).getResult().getText());
        assertEquals(history.get(0).getResult().getTimestamp(), web.getLongExtra("qr_timestamp", 0));

        // scanning goes on when the screen comes back
        controller.pause().resume();
        camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(Host.frame(camera, "Hello scanner", BarcodeFormat.QR_CODE));
        Intent text = Host.started(capture);
        assertEquals(TextDisplayActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Hello scanner", text.getStringExtra("text"));

        Intent phone = Host.scan("tel:+441234567890", BarcodeFormat.QR_CODE);
        assertEquals(HistoryQRViewerActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("TEL", phone.getStringExtra("qr_type"));

        Intent place = Host.scan("geo:51.5,-0.12", BarcodeFormat.QR_CODE);
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        assertEquals("geo:51.5,-0.12", place.getDataString());

        Intent event = Host.scan("BEGIN:VEVENT\nSUMMARY:Launch\nDTSTART:20261216T090000Z\nDTEND:20261216T100000Z\nEND:VEVENT",
                BarcodeFormat.QR_CODE);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1797411600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        assertEquals(5, new HistoryStore(capture).getEntries(1).size());
    }

    @Test
    public void theScannerSaysWhenThereIsNoCameraAndItsButtonOpensTheTabs() {
        ShadowCamera.clearCameraInfo();
        CaptureActivity capture = Host.launch(CaptureActivity.class, new Intent());
        assertEquals(capture.getString(R.string.no_camera), Host.text(capture.getWindow().getDecorView(), R.id.statusView));

        capture.findViewById(R.id.btnTabs).performClick();
        assertEquals(QRTabActivity.class.getName(), Host.started(capture).getComponent().getClassName());
        assertTrue(capture.isFinishing());
    }
}
