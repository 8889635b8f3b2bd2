package uk.fenvivel.qrreader;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.adapter.PaperReceiptAdapter;
import uk.fenvivel.qrreader.model.ApiOffers;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductGroup;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.model.QrFormField;
import uk.fenvivel.qrreader.model.QuickAction;
import uk.fenvivel.qrreader.parser.CodeClassifier;
import uk.fenvivel.qrreader.parser.ResultFormatter;
import uk.fenvivel.qrreader.parser.ResultParser;
import uk.fenvivel.qrreader.search.Product;
import uk.fenvivel.qrreader.widget.NotepadView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on: code kinds, the creator's formats, offers and products, the
 * receipt, the map's fixes and the form's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void barcodesAreToldApartByKindAndCheckDigit() {
        assertEquals(0, CodeClassifier.classify("9780306406157"));
        assertEquals(1, CodeClassifier.classify("5012345678900"));
        assertEquals(-1, CodeClassifier.classify("5012345678901"));
        assertEquals(2, CodeClassifier.classify("1Z999AA10123456784"));
        assertEquals(-1, CodeClassifier.classify("1Z999AA10123456785"));
        assertEquals(3, CodeClassifier.classify("123456789012"));
        assertEquals(-1, CodeClassifier.classify("12345678901X"));
    }

    private DetailListAdapter form(Object... fieldsAndValues) {
        DetailListAdapter form = new DetailListAdapter(new ArrayList<FormEntry>());
        form.setContext(context);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            form.addEntryWithValue((QrFormField) fieldsAndValues[i], (String) fieldsAndValues[i + 1]);
        }
        return form;
    }

    /**
     * Formats the form, refills a new form from the content as editing does, and formats that again.
     */
    private String roundTrip(int type, String notepadText, DetailListAdapter form) throws Exception {
        NotepadView notepad = new NotepadView(context, null);
        notepad.setText(notepadText);
        String content = ResultFormatter.format(type, form, notepad);

        QuickAction stored = new QuickAction();
        stored.setIconRes(type);
        stored.setValue(content);
        DetailListAdapter edited = form();
        NotepadView editedNotepad = new NotepadView(context, null);
        ResultParser.fillResult(edited, stored, editedNotepad, context);
        assertEquals(context.getString(type), content, ResultFormatter.format(type, edited, editedNotepad));
        return content;
    }

    @Test
    public void eachCreatorTypeFormatsItsFormAndEditingGivesTheSameCode() throws Exception {
        assertEquals("tel:+4420", roundTrip(R.string.qr_type_phone_number, "", form(QrFormField.PHONE_NUMBER, "+4420")));
        assertEquals("mailto:ada@example.com", roundTrip(R.string.qr_type_email_address, "", form(QrFormField.EMAIL_ADDRESS, "ada@example.com")));
        assertEquals("smsto:+4420:See you", roundTrip(R.string.qr_type_sms, "See you", form(QrFormField.PHONE_NUMBER, "+4420")));
        assertEquals("Two\nlines", roundTrip(R.string.qr_type_text, "Two\nlines", form()));
        assertEquals("http://example.com/", roundTrip(R.string.qr_type_web_url, "", form(QrFormField.URL, "url:http://example.com/")));
        assertEquals("WIFI:T:WPA;S:Home;P:secret;;", roundTrip(R.string.qr_type_wifi, "",
                form(QrFormField.AUTHENTICATION_TYPE, "WPA", QrFormField.NETWORK_SSID, " Home ", QrFormField.PASSWORD, "secret")));
        assertEquals("MECARD:N:Ada Lovelace;TEL:+4420;URL:http://ada.example.com;EMAIL:ada@example.com;ADR:12 Engine Street ;NOTE:Analyst;;",
                roundTrip(R.string.qr_type_mecard_contact, "", form(QrFormField.NAME, "Ada Lovelace", QrFormField.PHONE_NUMBER, "+4420",
                        QrFormField.EMAIL_ADDRESS, "ada@example.com", QrFormField.ADDRESS, "12 Engine Street", QrFormField.ADDRESS, "",
                        QrFormField.WEBSITE, "http://ada.example.com", QrFormField.MEMO, "Analyst")));
        assertEquals("http://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=shop@example.com&item_name=Blue+mug&item_number=&amount=12.34&currency_code=USD",
                roundTrip(R.string.qr_paypal, "", form(QrFormField.TITLE, "Blue mug", QrFormField.RECIPIENT, " shop@example.com",
                        QrFormField.AMOUNT, "12.3456", QrFormField.CURRENCY, "US Dollar (USD)")));
        assertEquals("http://www.youtube.com/watch?v=abc123", roundTrip(R.string.qr_youtube, "", form(QrFormField.URL, "abc123")));
        assertEquals("https://market.android.com/details?id=com.example.app",
                roundTrip(R.string.qr_android_market, "", form(QrFormField.URL, "com.example.app")));
        assertEquals("http://www.facebook.com/plugins/like.php?href=http://example.com/page",
                roundTrip(R.string.qr_facebook_like, "", form(QrFormField.PAGE_URL, "https://example.com/page")));
        assertEquals("http://www.facebook.com/ada", roundTrip(R.string.qr_facebook_profile, "", form(QrFormField.PROFILE_ID, "ada")));
        assertEquals("http://www.twitter.com/ada", roundTrip(R.string.qr_twitter_profile, "", form(QrFormField.PROFILE_ID, "ada")));
        assertEquals("http://www.twitter.com/home?status=Tea+%26+cake", roundTrip(R.string.qr_tweet_on_twitter, "", form(QrFormField.STATUS_UPDATE, "Tea & cake")));
        assertEquals("http://www.foursquare.com/venue/Cafe+1", roundTrip(R.string.qr_foursquare, "", form(QrFormField.FOURSQUARE_VENUE, "Cafe 1")));
        assertEquals("http://www.google.com/search?ie=UT-8&q=qr+codes", roundTrip(R.string.qr_google_search, "", form(QrFormField.GOOGLE_SEARCH, "qr codes")));
        assertEquals("http://www.bing.com/search?q=qr+codes&go=&qs=n&-sk&form=QBLH", roundTrip(R.string.qr_bing_search, "", form(QrFormField.BING_SEARCH, "qr codes")));
        assertEquals("http://www.linkedin.com/in/ada", roundTrip(R.string.qr_linkedid, "", form(QrFormField.PROFILE_ID, "http://www.linkedin.com/in/ada")));
    }

    private static ProductOffer offer(PriceSource api, double price, String seller) {
        return new ProductOffer(api, price, "USD", "http://shop.example/" + price, seller);
    }

    @Test
    public void offersOfOneSellerBecomeAGroupAndTheReceiptShowsPrices() {
        ProductList receipt = new ProductList("", "Acme Travel Mug", "5012345678900", true);
        ProductOffer x = offer(PriceSource.SEARCH_UPC, 3.5, "Amazon");
        ProductOffer y = offer(PriceSource.SEARCH_UPC, 4, "Bookshop");
        ProductOffer z = offer(PriceSource.SEARCH_UPC, 3.456, " amazon ");
        ProductOffer w = offer(PriceSource.BEST_BUY, 5, "");
        ProductOffer v = offer(PriceSource.SEARCH_UPC, 6, "BOOKSHOP");
        receipt.getProducts().addAll(Arrays.asList(x, y, z, w, v));
        receipt.groupDuplicateProducts();

        assertEquals(3, receipt.getProducts().size());
        ProductOffer amazon = receipt.getProducts().get(0);
        assertEquals("Amazon", amazon.getSeller());
        assertTrue(amazon.isSelected());
        assertEquals(Arrays.asList(z, x), amazon.getChildren());
        assertEquals(Arrays.asList(v, y), receipt.getProducts().get(1).getChildren());
        assertEquals("Acme Travel Mug", x.getSeller());
        assertEquals("Best Buy", receipt.getProducts().get(2).getSeller());
        assertEquals("", offer(PriceSource.SEARCH_UPC, 1, "").getSeller());
        assertEquals("eBay", offer(PriceSource.EBAY, 1, "ROVER.ebay.com").getSeller());
        assertFalse(new ProductOffer(PriceSource.GOOGLE, "").isWebSearch());

        PaperReceiptAdapter adapter = new PaperReceiptAdapter(receipt);
        adapter.initFonts(context);
        FrameLayout parent = new FrameLayout(context);
        // the receipt passes the group's row, so its offers open below it
        adapter.toggleGroup(amazon, 1);
        assertEquals(7, adapter.getCount());
        assertEquals("$3.46", Host.text(adapter.getView(2, null, parent), R.id.txtPrice));
        assertEquals("$3.50", Host.text(adapter.getView(3, null, parent), R.id.txtPrice));
        adapter.toggleGroup(amazon, 1);
        assertEquals(5, adapter.getCount());

        receipt.getProducts().clear();
        receipt.getProducts().add(new ProductOffer(PriceSource.EBAY, 12, "gbp", "", ""));
        receipt.getProducts().add(new ProductOffer(PriceSource.EBAY, 1200, "JPY", "", ""));
        receipt.getProducts().add(new ProductOffer(PriceSource.EBAY, 9.9, "XYZ", "", ""));
        adapter.setReceipt(receipt);
        assertEquals("\u00a312.00", Host.text(adapter.getView(1, null, parent), R.id.txtPrice));
        assertEquals("\u00a51200.00", Host.text(adapter.getView(2, null, parent), R.id.txtPrice));
        assertEquals("9.90", Host.text(adapter.getView(3, null, parent), R.id.txtPrice));
        View web = new PaperReceiptAdapter(new ProductList("", "", "", true) {{
            getProducts().add(new ProductOffer(PriceSource.GOOGLE, ""));
        }}) {{
            initFonts(RuntimeEnvironment.getApplication());
        }}.getView(1, null, parent);
        assertEquals(View.GONE, web.findViewById(R.id.txtPrice).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.imgAccessory).getVisibility());
    }

    private static ArrayList<PriceSource> searchRows(String code) {
        ProductList receipt = new ProductList(code);
        ReceiptActivity.populateItems(receipt);
        ArrayList<PriceSource> sources = new ArrayList<PriceSource>();
        for (ProductOffer offer : receipt.getProducts()) {
            sources.add(offer.getApi());
        }
        return sources;
    }

    @Test
    public void receiptSearchRowsFollowTheLocaleAndTheCodesKind() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(4, searchRows("Locker 4471").size());
            assertEquals(Arrays.asList(PriceSource.ISBND, PriceSource.LIBRARY_THING), searchRows("9780306406157").subList(4, 6));
            assertEquals(PriceSource.INTERNET_UPC_DATABASE, searchRows("5012345678900").get(4));
            assertEquals(PriceSource.TRACK_UPC, searchRows("1Z999AA10123456784").get(4));
            assertEquals(PriceSource.TRACK_FEDEX, searchRows("123456789012").get(4));
            Locale.setDefault(Locale.UK);
            assertEquals(PriceSource.THE_FIND, searchRows("Locker 4471").get(4));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static ProductItem item(String title, PriceSource api, double... prices) {
        ProductItem item = new ProductItem(title, false, -1);
        ApiOffers offers = item.addApiOffers(new ApiOffers(api));
        for (double price : prices) {
            Product product = new Product();
            product.setName(title);
            product.setPrice(price);
            product.setCurrency(api == PriceSource.TESCO ? "gbp" : "usd");
            offers.addOffer(product);
        }
        return item;
    }

    @Test
    public void productsWithAKeywordInCommonMergeAndTheCheapestOfferLeads() {
        ProductGroup group = new ProductGroup("5012345678900", 1);
        group.addItem(item("The Art of Tea", PriceSource.BEST_BUY, 12, 9));
        group.addItem(item("ART poster", PriceSource.EBAY, 11));
        group.addItem(item("Art-deco lamp", PriceSource.EBAY, 40));
        group.addItem(item("Tea tray", PriceSource.TESCO, 8.5));
        group.addItem(item("The a of", PriceSource.MILO, 1));

        assertEquals(3, group.getItems().size());
        ProductItem tea = group.getItems().get(0);
        assertEquals(3, tea.getApiOffers().size());
        assertEquals(8.5, tea.getMinPrice(), 0);
        assertEquals("GBP", tea.getMinCurrency());
        assertEquals(1, group.getMinPrice(), 0);
        assertFalse(tea.matchesKeywords("the of a"));
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void theMapRanksLocationFixesByAgeAndAccuracy() {
        QRMapActivity map = new QRMapActivity();
        Location best = fix("gps", 1_000_000, 20);
        assertTrue(map.isBetterLocation(best, null));
        assertTrue(map.isBetterLocation(fix("network", 1_000_000 + 121_000, 500), best));
        assertFalse(map.isBetterLocation(fix("gps", 1_000_000 - 121_000, 5), best));
        assertTrue(map.isBetterLocation(fix("gps", 1_030_000, 150), best));
        assertFalse(map.isBetterLocation(fix("network", 1_030_000, 150), best));
        assertFalse(map.isBetterLocation(fix("gps", 1_030_000, 250), best));
        assertTrue(map.isBetterLocation(fix("network", 1_000_000 - 60_000, 10), best));
        assertFalse(map.isBetterLocation(fix("gps", 1_000_000, 20.4f), best));
    }

    @Test
    public void formRowsNumberRepeatedFieldsAndTakeTheirLayoutsByPosition() {
        DetailListAdapter form = form(QrFormField.PHONE_NUMBER, "1", QrFormField.PHONE_NUMBER, "2", QrFormField.CURRENCY, "Euro (EUR)");
        form.insertEntry(QrFormField.PHONE_NUMBER, 1);
        form.addEntry(QrFormField.TRANSPARENT_SEPARATOR);
        form.addEntry(QrFormField.BTN_CALL);
        assertEquals("Phone", form.getItems().get(0).getHint());
        assertEquals("Phone 3", form.getItems().get(1).getHint());
        assertEquals("Phone 2", form.getItems().get(2).getHint());

        FrameLayout parent = new FrameLayout(context);
        assertTrue(form.getView(0, null, parent).findViewById(R.id.txtValue) instanceof EditText);
        assertFalse(form.getView(3, null, parent).findViewById(R.id.txtValue) instanceof EditText);
        assertEquals("Call", Host.text(form.getView(5, null, parent), R.id.txtLabel));

        form.setEditable(false);
        assertFalse(form.getView(0, null, parent).findViewById(R.id.txtValue) instanceof EditText);
        form.removeItem(1);
        assertEquals(5, form.getCount());
    }
}
