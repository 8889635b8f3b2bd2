/*
 * Exercises HistoryStore and ProductRepository over storage they share, as the asserts show: scans
 * are added through HistoryStore, products are saved through a ProductRepository, and
 * HistoryStore.deleteProduct is then seen to clear entries on both sides. setUp starts Host and a
 * plain Activity before each test, so every test gets a fresh HistoryStore on that activity.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.ProductRepository;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.search.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The history and product store: flags, rescans and removals.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Activity activity;
    private HistoryStore history;

    @Before
    public void setUp() {
        Host.start();
        activity = Host.launch(Activity.class, new Intent());
        history = new HistoryStore(activity);
    }

    @Test
    public void historyAndFavouriteFlagsLiveApartUntilBothAreCleared() {
        // The last argument is the number that later calls use as the entry's id (1L and 2L
        // below).
        history.addToHistory(Host.scanResult("one", BarcodeFormat.QR_CODE, 1));
        history.addToHistory(Host.scanResult("two", BarcodeFormat.QR_CODE, 2));
        history.setFavorite(2L, true);
        // getType reads as flags here: 1 for history, 2 for favourite, 3 for both; toggleFavorite
        // returns the state after the toggle.
        assertEquals(3, history.getType(2L));
        assertFalse(history.toggleFavorite(2L));
        assertTrue(history.toggleFavorite(2L));

        // Removing from history drops flag 1 only: entry 1 falls to 0, while the favourite entry 2
        // stays at 2 and still shows in getEntries(2) until setFavorite clears it.
        history.removeFromHistory(1L);
        history.removeFromHistory(2L);
        assertEquals(0, history.getType(1L));
        assertEquals(2, history.getType(2L));
        assertEquals(1, history.getEntries(2).size());
        history.setFavorite(2L, false);
        assertEquals(0, history.getEntries(3).size());

        // a rescan replaces the earlier entry and its flags
        history.addToHistory(Host.scanResult("three", BarcodeFormat.QR_CODE, 3));
        history.setFavorite(3L, true);
        // Same text under a new id 4: entry 3 and its favourite flag are gone, and entry 4 starts
        // as plain history.
        history.addToHistory(Host.scanResult("three", BarcodeFormat.QR_CODE, 4));
        assertEquals(0, history.getType(3L));
        assertEquals(1, history.getType(4L));
    }

    /**
     * One item with a single eBay offer in USD, the currency the repository below is made with, so
     * the stored price is checked against the price set here.
     */
    private static ProductItem item(String title, double price) {
        ProductItem item = new ProductItem(title, false, -1);
        Product product = new Product();
        product.setName(title);
        product.setPrice(price);
        product.setCurrency("USD");
        product.setStoreName("Shop");
        item.addApiOffers(new ApiOffers(PriceSource.EBAY)).addOffer(product);
        return item;
    }

    @Test
    public void aBarcodeIsStoredOnceAndGoesWithItsLastProduct() {
        history.addToHistory(Host.scanResult("5012345678931", BarcodeFormat.EAN_13, 5));
        ProductRepository products = new ProductRepository("USD");
        ProductGroup group = new ProductGroup("5012345678931", 1);
        group.addItem(item("Red Kettle", 29.99));
        group.addItem(item("Steel Toaster", 34));
        // The second save of the same group must give null; after the first save each item carries
        // the id the repository gave it, which is read just below.
        products.save(group, false);
        assertNull(products.save(group, false));
        long kettle = group.getItems().get(0).getId();
        long toaster = group.getItems().get(1).getId();
        assertEquals("5012345678931", products.getBarcode(toaster));

        ProductList stored = products.loadProduct(kettle);
        assertEquals("Red Kettle", stored.getTitle());
        // A delta of 0 asks for the exact price that was saved.
        assertEquals(29.99, stored.getProducts().get(0).getPrice(), 0);
        assertEquals("Shop", stored.getProducts().get(0).getSeller());
        assertNull(products.loadProduct(999L));

        // Deleting one of the barcode's products keeps its history entry; deleting the last one
        // also drops the barcode (getBarcodeId gives -1) and the entry.
        history.deleteProduct(kettle);
        assertNull(products.loadProduct(kettle));
        assertEquals(1, history.getEntries(1).size());
        history.deleteProduct(toaster);
        assertEquals(-1, products.getBarcodeId("5012345678931"));
        assertEquals(0, history.getEntries(1).size());
    }
}
