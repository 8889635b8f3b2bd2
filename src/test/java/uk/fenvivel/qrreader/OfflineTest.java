package uk.fenvivel.qrreader;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.b;
import com.google.zxing.client.android.b.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs on a host whose network is down (pom.xml: no host name resolves).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void creatingACodeWithoutTheChartServiceSaysSoAndKeepsTheForm() {
        TabCreatorActivity creator = Host.launch(TabCreatorActivity.class, new Intent());
        ((ViewGroup) creator.findViewById(R.id.buttonsContainer)).getChildAt(0).performClick();
        ListView form = (ListView) creator.findViewById(R.id.editList);
        ((EditText) Host.row(form, 0).findViewById(R.id.txtValue)).setText("http://example.com/");
        creator.findViewById(R.id.btnCreate).performClick();

        assertEquals(creator.getString(R.string.qr_create_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(creator.isFinishing());
        assertTrue(creator.findViewById(R.id.editLayout).isShown());
        assertEquals("http://example.com/", Host.text(Host.row(form, 0), R.id.txtValue));
        assertEquals(0, new b(creator).a().size());
    }

    @Test
    public void aLookupThatReachesNoProviderLeavesAPlainBarcodeRow() {
        new d(Host.launch(QRTabActivity.class, new Intent())).a(Host.scanResult("5012345678900", BarcodeFormat.EAN_13, 1000));
        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = (ListView) history.findViewById(R.id.qrList);
        Host.row(list, 0);
        Host.idle();

        assertEquals(history.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        assertEquals(history.getString(R.string.qr_type_barcode), Host.text(Host.row(list, 0), R.id.qrTitle));
        assertEquals("5012345678900", Host.text(Host.row(list, 0), R.id.qrContents));
    }
}
