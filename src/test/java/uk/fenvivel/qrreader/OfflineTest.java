/*
 * Checks what the app does when no remote service can be reached. Code creation, a barcode product
 * lookup and currency conversion each fail, and the tests assert what the user then sees and what
 * stays in storage. Each test resets the host state and seeds the stores directly where it needs
 * data. It opens screens through the tab intents and drains the main looper after each action, so
 * posted results arrive before the checks.
 */
package uk.fenvivel.qrreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.ProductRepository;
import com.google.zxing.client.android.b.CreatedCodeStore;
import com.google.zxing.client.android.b.DatabaseHelper;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.search.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Host.idle();

        // A failed creation shows the network error, keeps the form visible with the typed value
        // and adds no quick action.
        assertEquals(creator.getString(R.string.qr_create_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(creator.isFinishing());
        assertTrue(creator.findViewById(R.id.editLayout).isShown());
        assertEquals("http://example.com/", Host.text(Host.row(form, 0), R.id.txtValue));
        assertEquals(0, new CreatedCodeStore(creator).getQuickActions().size());

        // an edited code that can't be made again keeps the old one
        new CreatedCodeStore(creator).add("tel:+4420", "Phone number", "Phone number", R.string.qr_type_phone_number);
        // The created-codes tab lists the stored code. Editing it starts the creator for a result
        // with that code, and that request intent is launched here.
        CreatedQRCodesActivity created = Host.launch(CreatedQRCodesActivity.class, Host.tab("creator"));
        created.editQrCode(new CreatedCodeStore(created).getQuickActions().get(0));
        creator = Host.launch(TabCreatorActivity.class, shadowOf(created).getNextStartedActivityForResult().intent);
        creator.findViewById(R.id.btnCreate).performClick();
        Host.idle();
        // The failed remake leaves the stored value unchanged.
        assertEquals("tel:+4420", new CreatedCodeStore(creator).getQuickActions().get(0).getValue());
    }

    @Test
    public void aLookupThatReachesNoProviderLeavesAPlainBarcodeRow() {
        // The EAN-13 scan goes straight into history, and its lookup starts only when its row is
        // built.
        new HistoryStore(Host.launch(QRTabActivity.class, new Intent())).addToHistory(Host.scanResult("5012345678900", BarcodeFormat.EAN_13, 1000));
        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = (ListView) history.findViewById(R.id.qrList);
        // Building row 0 starts the product lookup, and the idle delivers its failed result.
        Host.row(list, 0);
        Host.idle();

        assertEquals(history.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        // With no result, the row falls back to the barcode type title and shows the raw digits as
        // contents.
        assertEquals(history.getString(R.string.qr_type_barcode), Host.text(Host.row(list, 0), R.id.qrTitle));
        assertEquals("5012345678900", Host.text(Host.row(list, 0), R.id.qrContents));

        // Deleting and confirming removes the scan. A newly launched tab confirms that nothing is
        // left in storage.
        history.onContextItemSelected(Host.contextItem(R.string.context_delete, list, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        assertEquals(0, ((ListView) history.findViewById(R.id.qrList)).getAdapter().getCount());
    }

    @Test
    public void aPriceThatCannotBeConvertedKeepsItsOwnCurrency() {
        // The scan and the product group share the barcode, which is what links the receipt to the
        // stored group.
        new HistoryStore(Host.launch(QRTabActivity.class, new Intent())).addToHistory(Host.scanResult("5012345678900", BarcodeFormat.EAN_13, 1000));
        // stored while the providers could be reached
        ProductGroup group = new ProductGroup("5012345678900", 1);
        // The single offer is 12.99 with a lower-case currency code, so the query below compares
        // it through upper().
        Product offer = new Product();
        offer.setPrice(12.99);
        offer.setCurrency("usd");
        group.addItem(new ProductItem("Acme Travel Mug", false, -1)).addApiOffers(new ApiOffers(PriceSource.BEST_BUY)).addOffer(offer);
        // Saved through a repository for USD, which the currency_code column later shows.
        new ProductRepository("USD").save(group, true);
        TabMoreActivity settings = Host.launch(TabMoreActivity.class, Host.tab("settings"));
        settings.onPreferenceClick(settings.findPreference("currency_settings"));
        // Choosing currency item 3 asks for a conversion, yet the receipt below still shows the
        // offer in dollars, its own currency.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = (ListView) history.findViewById(R.id.qrList);
        list.performItemClick(Host.row(list, 0), 0, 0);
        // Clicking the product row starts the receipt, and follow launches that started activity.
        ReceiptActivity receipt = (ReceiptActivity) Host.follow(history);
        // Row 0 holds the product title, so row 1 is the first offer row.
        assertEquals("$12.99", Host.text(Host.row(receipt.receiptList, 1), R.id.txtPrice));
        // stored as it was, so a read that reaches the calculator converts it
        Cursor stored = DatabaseHelper.getInstance(receipt).getReadableDatabase().rawQuery(
                "select currency_code, price, upper(product_currency), product_price from barcode_api, barcode_product", null);
        // One API entry and one product were saved, so the join of the two tables yields a single
        // row.
        assertTrue(stored.moveToFirst());
        assertEquals("USD", stored.getString(0));
        assertEquals(12.99, stored.getDouble(1), 0);
        assertEquals("USD", stored.getString(2));
        assertEquals(12.99, stored.getDouble(3), 0);
        stored.close();

        // a reload that finds nothing shows the receipt again
        receipt.findViewById(R.id.btnReload).performClick();
        // The reload finds nothing offline, and the receipt list must still end up visible.
        Host.idle();
        assertEquals(View.VISIBLE, receipt.receiptList.getVisibility());
    }
}
