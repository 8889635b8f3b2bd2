/*
 * Runs product lookups for two scanned EAN-13 barcodes against the test web services: one barcode
 * resolves to a single product, the other to a group of two. setUp scans both through the camera
 * path, so history holds them newest first. Each test opens the history or favourites tab, builds
 * rows to start the lookups and idles until the results arrive. The tests then cover group
 * expansion, product images and the image cache, favourites across screens, a receipt of offers
 * grouped by seller, and price conversion after a currency change.
 */
package uk.fenvivel.qrreader;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.fenvivel.qrreader.adapter.PaperReceiptAdapter;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.parser.ImageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Product lookups against the web stand-ins (stubs/serve).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private static final String MUG = "5012345678900";
    private static final String KETTLE_OR_TOASTER = "5012345678931";

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Both scans go through Host.scan, so each is decoded from a camera frame and stored with
        // the current time.
        Host.scan(MUG, BarcodeFormat.EAN_13);
        // The 2 ms pause gives the second scan a later timestamp, which makes it row 0 of the
        // newest-first history.
        Thread.sleep(2);
        Host.scan(KETTLE_OR_TOASTER, BarcodeFormat.EAN_13);
    }

    /**
     * Building both rows starts both lookups. With tasks run inline, the idle delivers both
     * results before the list is returned.
     */
    private ListView list(TabQRCodesActivity history) {
        ListView list = (ListView) history.findViewById(R.id.qrList);
        Host.row(list, 0);
        Host.row(list, 1);
        Host.idle();
        return list;
    }

    @Test
    public void aBarcodeIsLookedUpStoredAndShownAsAProductOrAGroup() {
        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = list(history);

        View group = Host.row(list, 0);
        // The group barcode keeps its digits as the title and shows the multiple-items message as
        // its contents.
        assertEquals(KETTLE_OR_TOASTER, Host.text(group, R.id.qrTitle));
        assertEquals(history.getString(R.string.multiple_items_found), Host.text(group, R.id.qrContents));
        assertEquals("Acme Travel Mug", Host.text(Host.row(list, 1), R.id.qrTitle));

        // Clicking a group row replaces the list with the group's two products instead of opening
        // a new screen.
        list.performItemClick(group, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Red Kettle", Host.text(Host.row(list, 0), R.id.qrTitle));
        assertEquals("Steel Toaster", Host.text(Host.row(list, 1), R.id.qrTitle));

        ImageView image = (ImageView) Host.row(list, 1).findViewById(R.id.qrIcon);
        // the stand-in's product images are 96 pixels wide, the placeholder 64
        Host.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        // more than twenty images later the row still shows its own
        for (int i = 0; i < 21; i++) {
            // Each load uses a fresh holder and a distinct URL and waits for its drawable, so 21
            // images pass through the loader after the toaster's.
            ImageLoader.ImageHolder other = new ImageLoader.ImageHolder();
            other.imageView = new ImageView(history);
            other.progressBar = new ProgressBar(history);
            ImageLoader.INSTANCE.load("http://images.stub.test/more/" + i + ".png", other, 64, 64);
            Host.waitFor(() -> other.imageView.getDrawable() != null);
        }
        // Those later loads must not have recycled the row's bitmap.
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

        // stored: a new history screen shows the products without asking the providers
        history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        // The new tab reads row 1's product title from storage.
        assertEquals("Acme Travel Mug", Host.text(Host.row((ListView) history.findViewById(R.id.qrList), 1), R.id.qrTitle));
    }

    @Test
    public void aProductRemovedFromAFavouriteGroupLeavesIt() {
        TabQRCodesActivity history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = list(history);
        // Opens the group and marks its second product, the toaster, as a favourite.
        list.performItemClick(Host.row(list, 0), 0, 0);
        history.onContextItemSelected(Host.contextItem(R.string.context_add_to_favorites, list, 1));

        TabQRCodesActivity favourites = Host.launch(TabQRCodesActivity.class, Host.tab("favorites"));
        ListView favouriteList = (ListView) favourites.findViewById(R.id.qrList);
        // The favourites list shows the group, and opening it shows only the favourite product.
        favouriteList.performItemClick(Host.row(favouriteList, 0), 0, 0);
        assertEquals("Steel Toaster", Host.text(Host.row(favouriteList, 0), R.id.qrTitle));
        // After the favourite is removed and back is pressed, reopening the group shows no
        // products, so the group no longer has any favourite.
        favourites.onContextItemSelected(Host.contextItem(R.string.context_remove_from_favorites, favouriteList, 0));
        favourites.onBackPressed();
        favouriteList.performItemClick(Host.row(favouriteList, 0), 0, 0);
        assertEquals(0, favouriteList.getAdapter().getCount());
    }

    /**
     * Set by receipt() and by the currency test, so that checks can reach the tab that started the
     * receipt.
     */
    private TabQRCodesActivity history;

    private ReceiptActivity receipt() {
        history = Host.launch(TabQRCodesActivity.class, Host.tab("history"));
        ListView list = list(history);
        // Row 1 is the single product. Clicking it starts the receipt activity, which follow then
        // launches.
        list.performItemClick(Host.row(list, 1), 1, 1);
        return (ReceiptActivity) Host.follow(history);
    }

    @Test
    public void theReceiptGroupsOffersBySellerWithPricesAndOpensThem() {
        ReceiptActivity receipt = receipt();
        ListView list = receipt.receiptList;
        PaperReceiptAdapter adapter = (PaperReceiptAdapter) list.getAdapter();
        assertEquals("Acme Travel Mug", Host.text(Host.row(list, 0), R.id.txtProductTitle));

        int amazon = -1;
        // Row 0 is the product title and the last row is skipped, so offers sit at rows 1 to
        // count-2. The selected offer is the seller group the test expands.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            ProductOffer offer = (ProductOffer) adapter.getItem(i);
            if (offer.isSelected()) {
                amazon = i;
            }
        }
        ProductOffer group = (ProductOffer) adapter.getItem(amazon);
        assertEquals("Amazon", group.getSeller());
        // A seller with several offers shows the multiple label instead of a price. Clicking it
        // inserts its two offers below, so the list grows by two.
        assertEquals(receipt.getString(R.string.multiple), Host.text(Host.row(list, amazon), R.id.txtPrice));
        int rows = adapter.getCount();
        list.performItemClick(Host.row(list, amazon), amazon, amazon);
        assertEquals(rows + 2, adapter.getCount());

        View bestBuy = Host.row(list, rowOf(adapter, "Best Buy"));
        // The offer was stored in dollars and is shown with the dollar symbol as $12.99.
        assertEquals("$12.99", Host.text(bestBuy, R.id.txtPrice));
        // Clicking an offer starts a browser intent that carries the product page in its
        // browser_url extra.
        list.performItemClick(bestBuy, rowOf(adapter, "Best Buy"), 0);
        assertEquals("http://www.bestbuy.com/site/acme-travel-mug", Host.started(receipt).getStringExtra("browser_url"));

        // The search rows build their URLs from the product title, with spaces turned into plus
        // signs, or from the barcode digits.
        int google = rowOf(adapter, "Google");
        list.performItemClick(Host.row(list, google), google, 0);
        Intent search = Host.started(receipt);
        assertEquals(BrowserActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("http://www.google.com/m?q=Acme+Travel+Mug", search.getStringExtra("browser_url"));
        int upcDatabase = rowOf(adapter, "Internet UPC Database");
        list.performItemClick(Host.row(list, upcDatabase), upcDatabase, 0);
        assertEquals("http://www.upcdatabase.com/item.asp?upc=" + MUG, Host.started(receipt).getStringExtra("browser_url"));
    }

    private static int rowOf(PaperReceiptAdapter adapter, String seller) {
        // Scans only the offer rows, skipping the title row and the last row, and fails the test
        // if the seller is absent.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            if (((ProductOffer) adapter.getItem(i)).getSeller().equals(seller)) {
                return i;
            }
        }
        throw new AssertionError(seller);
    }

    @Test
    public void theReceiptTogglesItsFavouriteAndReloads() {
        ReceiptActivity receipt = receipt();
        // The product id is kept to check that the reload brings back the same product.
        long productId = ((PaperReceiptAdapter) receipt.receiptList.getAdapter()).getReceipt().getId();

        ImageButton favourite = (ImageButton) receipt.findViewById(R.id.btnFavorite);
        favourite.performClick();
        // The click swaps the button to the active favourite drawable.
        assertEquals(R.drawable.favorite_active, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // back hands the state to the history row, which marks its scan too
        receipt.onBackPressed();
        // The receipt's result is handed by hand to the history tab, for the request that started
        // the receipt.
        Intent request = shadowOf(history).getNextStartedActivityForResult().intent;
        shadowOf(history).receiveResult(request, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        assertEquals(View.VISIBLE, Host.row((ListView) history.findViewById(R.id.qrList), 1).findViewById(R.id.qrFavorite).getVisibility());
        // The favourites tab then lists one entry.
        TabQRCodesActivity favourites = Host.launch(TabQRCodesActivity.class, Host.tab("favorites"));
        ListView favouriteList = (ListView) favourites.findViewById(R.id.qrList);
        assertEquals(1, favouriteList.getAdapter().getCount());

        // The reload keeps the product id and the star, and leaves the list visible.
        receipt.findViewById(R.id.btnReload).performClick();
        Host.idle();
        PaperReceiptAdapter reloaded = (PaperReceiptAdapter) receipt.receiptList.getAdapter();
        assertEquals(productId, reloaded.getReceipt().getId());
        assertTrue(reloaded.getReceipt().isStarred());
        assertEquals(View.VISIBLE, receipt.receiptList.getVisibility());
    }

    @Test
    public void aNewCurrencyConvertsStoredPrices() {
        // The controller is kept so the history tab can be paused and resumed around the settings
        // change.
        ActivityController<TabQRCodesActivity> tab = Robolectric.buildActivity(TabQRCodesActivity.class, Host.tab("history")).setup();
        history = tab.get();
        ListView list = list(history);
        list.performItemClick(Host.row(list, 1), 1, 1);
        Intent receiptIntent = Host.started(history);
        ReceiptActivity receipt = Host.launch(ReceiptActivity.class, receiptIntent);
        PaperReceiptAdapter adapter = (PaperReceiptAdapter) receipt.receiptList.getAdapter();
        assertEquals("$12.99", Host.text(Host.row(receipt.receiptList, rowOf(adapter, "Best Buy")), R.id.txtPrice));

        // Pausing the tab before the currency changes means its resume acts on the new currency.
        tab.pause();
        TabMoreActivity settings = Host.launch(TabMoreActivity.class, Host.tab("settings"));
        settings.onPreferenceClick(settings.findPreference("currency_settings"));
        // Item 4 is the choice that the next line checks sets the currency to EUR.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("EUR", ((GlobalData) settings.getApplication()).getCurrency());

        // the history tab reloads, converting each stored product's price
        tab.resume();
        // The idle lets the conversion started on resume finish before the database is read.
        Host.idle();
        // Every stored product now carries the new currency code.
        Cursor stored = DatabaseHelper.getInstance(history).getReadableDatabase().rawQuery("select product_currency from barcode_product", null);
        while (stored.moveToNext()) {
            assertEquals("EUR", stored.getString(0));
        }
        stored.close();

        // A new receipt built from the same intent reads the converted price and shows it with the
        // euro symbol.
        receipt = Host.launch(ReceiptActivity.class, receiptIntent);
        adapter = (PaperReceiptAdapter) receipt.receiptList.getAdapter();
        assertEquals("\u20ac11.95", Host.text(Host.row(receipt.receiptList, rowOf(adapter, "Best Buy")), R.id.txtPrice));
    }
}
