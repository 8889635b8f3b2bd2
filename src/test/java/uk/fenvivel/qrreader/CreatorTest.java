/*
 * Robolectric tests that drive the creator flow end to end. Codes are saved through
 * TabCreatorActivity.saveQrImage, then listed, previewed, renamed, deleted, shared, edited and
 * served by the image provider. Each test launches the tab host first and reaches the
 * created-codes activity through the intent of its tab spec. The checks cover both the visible
 * list and the CreatedCodeStore contents. Stored images are read back with zxing's decoder, so a
 * test passes only if the PNG really encodes the expected text.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.b.CreatedCodeStore;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import uk.fenvivel.qrreader.adapter.DetailListAdapter;
import uk.fenvivel.qrreader.model.FormEntry;
import uk.fenvivel.qrreader.model.QuickAction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The creator tab and the creator screen; codes are drawn by the web stand-ins (stubs/serve).
 */
@RunWith(RobolectricTestRunner.class)
public class CreatorTest {
    private QRTabActivity tabs;

    @Before
    public void setUp() {
        // Runs before every test, and the tab host is launched so the creator tab and the host's
        // buttons exist.
        Host.start();
        tabs = Host.launch(QRTabActivity.class, new Intent());
    }

    /**
     * Reads the PNG's ARGB pixels row by row, with the stride equal to the width, into a luminance
     * source. The source is binarized with HybridBinarizer and MultiFormatReader tries every
     * supported format; the call throws if no code is found.
     */
    static String decode(File png) throws Exception {
        BufferedImage image = ImageIO.read(png);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /**
     * The tab spec tagged creator supplies its content intent, which is launched as its own
     * activity, so the list reflects the store at that moment.
     */
    private CreatedQRCodesActivity createdTab() {
        return Host.launch(CreatedQRCodesActivity.class,
                shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("creator")).getContentAsIntent());
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Clicks the type button at that index; index 1 gives the phone-number form and index 5 opens
     * the contact chooser, as the tests below rely on.
     */
    private static void chooseType(TabCreatorActivity creator, int index) {
        ((ViewGroup) creator.findViewById(R.id.buttonsContainer)).getChildAt(index).performClick();
    }

    private static void fill(TabCreatorActivity creator, int position, String value) {
        ((EditText) Host.row(list(creator, R.id.editList), position).findViewById(R.id.txtValue)).setText(value);
    }

    @Test
    public void theCreatorTabListsCodesWithImagesAndPreviewsAndSharesThem() throws Exception {
        // The code is saved before the tab is launched because the list is read from the store
        // when the activity is created.
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "Some text", R.string.qr_type_text);
        CreatedQRCodesActivity created = createdTab();
        View text = Host.row(list(created, R.id.createdList), 0);
        assertEquals("Text", Host.text(text, R.id.txtTitle));
        assertEquals("Some text", Host.text(text, R.id.txtContents));
        assertNotNull(((ImageView) text.findViewById(R.id.imgQRCode)).getDrawable());

        text.findViewById(R.id.btnPreview).performClick();
        assertEquals("Some text", Host.started(created).getStringExtra("text"));
        text.findViewById(R.id.imgQRCode).performClick();
        Intent preview = Host.started(created);
        assertEquals(QRPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("Some text", preview.getStringExtra("qr_data"));
        assertEquals("Some text", decode(new File(preview.getStringExtra("file_path"))));
        text.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser, so the PNG type sits on the wrapped intent in
        // EXTRA_INTENT.
        assertEquals("image/png", ((Intent) Host.started(created).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void editModeRenamesAndDeletesCodesAndTheAddButtonAsksForANewOne() throws Exception {
        // Row 0 is the last code saved, so here it is the text code and row 1 is the web code.
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "http://example.com/", R.string.qr_type_web_url);
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "Some text", R.string.qr_type_text);
        CreatedQRCodesActivity created = createdTab();
        ListView list = list(created, R.id.createdList);
        // The add button shows only while the creator tab is current.
        assertEquals(View.GONE, tabs.findViewById(R.id.btnAdd).getVisibility());
        tabs.getTabHost().setCurrentTabByTag("creator");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.btnAdd).getVisibility());

        // a long press enters edit mode, which the tabs' done button leaves
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The edit-mode broadcast reaches the tab host only after idling, so the done layout is
        // checked afterwards.
        Host.idle();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layoutDone).getVisibility());
        View text = Host.row(list, 0);
        // In edit mode each row hides its preview controls in favour of edit controls.
        assertEquals(View.GONE, text.findViewById(R.id.layoutPreview).getVisibility());

        text.findViewById(R.id.btnRename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Shopping list");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Shopping list", new CreatedCodeStore(created).getQuickActions().get(0).getLabel());

        // The image path is taken before removal so the file can be checked as gone afterwards.
        File webImage = created.getFileStreamPath(new CreatedCodeStore(created).getQuickActions().get(1).getUri());
        Host.row(list, 1).findViewById(R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The adapter and the store both drop to one entry, and the row's image file is deleted
        // with it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new CreatedCodeStore(created).getQuickActions().size());
        assertFalse(webImage.exists());

        tabs.findViewById(R.id.btnDone).performClick();
        Host.idle();
        // Leaving edit mode shows in the rebuilt row, whose rename controls are hidden again.
        assertEquals(View.GONE, Host.row(list, 0).findViewById(R.id.layoutRename).getVisibility());

        // the add button asks for a new code, and the list shows it when the creator is done
        tabs.findViewById(R.id.btnAdd).performClick();
        Host.idle();
        // The host's add button reaches the created tab by broadcast, and the created tab itself
        // starts the creator for a result.
        Intent create = shadowOf(created).getNextStartedActivityForResult().intent;
        assertEquals(TabCreatorActivity.class.getName(), create.getComponent().getClassName());
        // The creator is not run; its save is done directly and an OK result is fed back, which
        // makes onActivityResult reload the list to two rows.
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "tel:123", R.string.qr_type_phone_number);
        shadowOf(created).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theImageProviderServesTheSharedCodeImage() throws Exception {
        // The provider is registered under its authority so the content resolver can open the
        // shared URI.
        Robolectric.setupContentProvider(QRImageContentProvider.class, "uk.fenvivel.qrprovider");
        File stored = TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "Some text", R.string.qr_type_text);
        CreatedQRCodesActivity created = createdTab();
        Host.row(list(created, R.id.createdList), 0).findViewById(R.id.btnShare).performClick();

        Uri image = ((Intent) Host.started(created).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI is the authority followed by the image's absolute path, and reading it
        // must give the file's exact bytes.
        assertEquals("content://uk.fenvivel.qrprovider" + stored.getAbsolutePath(), image.toString());
        try (InputStream in = created.getContentResolver().openInputStream(image)) {
            assertArrayEquals(Files.readAllBytes(stored.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aFilledFormBecomesAStoredQrImage() throws Exception {
        // An intent without extras opens the creator for a new code rather than an edit.
        TabCreatorActivity creator = Host.launch(TabCreatorActivity.class, new Intent());
        chooseType(creator, 1);
        assertEquals("Enter phone number:", Host.text(creator.getWindow().getDecorView(), R.id.txtCreatorLabel));
        fill(creator, 0, "+441234567890");
        creator.findViewById(R.id.btnCreate).performClick();
        // Creating must finish the screen with RESULT_OK and store one code whose value gains the
        // tel: prefix. The stored PNG must decode to that same value.
        Host.idle();

        assertTrue(creator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        List<QuickAction> codes = new CreatedCodeStore(creator).getQuickActions();
        assertEquals(1, codes.size());
        assertEquals("tel:+441234567890", codes.get(0).getValue());
        assertEquals(R.string.qr_type_phone_number, codes.get(0).getIconRes());
        assertEquals("tel:+441234567890", decode(creator.getFileStreamPath(codes.get(0).getUri())));
    }

    @Test
    public void editingRefillsTheFormAndReplacesTheCode() throws Exception {
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "smsto:+4420:See you at six", R.string.qr_type_sms);
        CreatedQRCodesActivity created = createdTab();
        QuickAction sms = new CreatedCodeStore(created).getQuickActions().get(0);
        // editQrCode is called directly. Relaunching the creator with its intent must split the
        // stored SMS value back into the number row and the message text.
        created.editQrCode(sms);
        Intent edit = shadowOf(created).getNextStartedActivityForResult().intent;
        TabCreatorActivity creator = Host.launch(TabCreatorActivity.class, edit);

        assertEquals("See you at six", Host.text(creator.getWindow().getDecorView(), R.id.notepad));
        assertEquals("+4420", ((FormEntry) list(creator, R.id.editList).getAdapter().getItem(0)).getValue());
        fill(creator, 0, "+4421");
        creator.findViewById(R.id.btnCreate).performClick();
        Host.idle();
        List<QuickAction> codes = new CreatedCodeStore(creator).getQuickActions();
        assertEquals(1, codes.size());
        // The edit replaces the code instead of adding a second one, so the store still holds one
        // entry, now with the new number.
        assertEquals("smsto:+4421:See you at six", codes.get(0).getValue());
        assertEquals("smsto:+4421:See you at six", decode(creator.getFileStreamPath(codes.get(0).getUri())));
    }

    @Test
    public void anEditKeepsItsFormWhenTheStoppedScreenIsRestored() {
        // Stored with add rather than saveQrImage, because only the form state is checked here.
        new CreatedCodeStore(tabs).add("tel:+4420", "Phone number", "Phone number", R.string.qr_type_phone_number);
        CreatedQRCodesActivity created = createdTab();
        created.editQrCode(new CreatedCodeStore(created).getQuickActions().get(0));
        Intent edit = shadowOf(created).getNextStartedActivityForResult().intent;
        ActivityController<TabCreatorActivity> stopped = Robolectric.buildActivity(TabCreatorActivity.class, edit).setup();
        fill(stopped.get(), 0, "+4421");
        Bundle state = new Bundle();
        // The controller is paused and stopped before its state is saved, the order the system
        // follows before it may kill a stopped activity.
        stopped.pause().stop().saveInstanceState(state);
        // a stopped activity's state leaves the process as a parcel
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        // The bundle is read back with the test's class loader so app classes inside it can be
        // unparcelled.
        TabCreatorActivity restored = Robolectric.buildActivity(TabCreatorActivity.class, edit)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        // The restored form must show the typed value, not the one in the edit intent, and the
        // code's label as its title.
        assertEquals("+4421", ((FormEntry) list(restored, R.id.editList).getAdapter().getItem(0)).getValue());
        assertEquals("Phone number", Host.text(restored.getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void aGeoCodeIsEditedOnTheMap() throws Exception {
        TabCreatorActivity.saveQrImage(tabs, new CreatedCodeStore(tabs), "geo:51.5,-0.12", R.string.qr_type_geo_location);
        CreatedQRCodesActivity created = createdTab();
        // Edit mode is entered so the row shows its edit button, which for a geo code opens the
        // map.
        list(created, R.id.createdList).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
        Host.row(list(created, R.id.createdList), 0).findViewById(R.id.btnEdit).performClick();
        Intent show = shadowOf(created).getNextStartedActivityForResult().intent;
        // The id extra is the row id taken from the image file name; the first code stored here
        // gets 1.
        assertEquals(1, show.getLongExtra("id", 0));
        QRMapActivity map = Host.launch(QRMapActivity.class, show);
        // When the map is opened for an existing code, its action button reads as save.
        assertEquals(map.getString(R.string.save), Host.text(map.getWindow().getDecorView(), R.id.txtCreate));
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
        assertEquals(51.5, googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);

        // A long click moves the marker. The map's result is then fed back to the created tab,
        // which saves the new geo code in the background and deletes the old one.
        googleMap.longClick(new LatLng(52.52, 13.405));
        map.findViewById(R.id.btnCreate).performClick();
        shadowOf(created).receiveResult(show, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Idling lets the background save and its onPostExecute finish before the store is read.
        Host.idle();
        List<QuickAction> codes = new CreatedCodeStore(created).getQuickActions();
        assertEquals(1, codes.size());
        assertEquals("geo:52.52,13.405", codes.get(0).getValue());
        assertEquals("geo:52.52,13.405", decode(created.getFileStreamPath(codes.get(0).getUri())));
    }

    @Test
    public void aPickedContactFillsTheForm() {
        // A provider holding one contact is registered under the contacts authority so the picked
        // URI can be queried.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        TabCreatorActivity creator = Host.launch(TabCreatorActivity.class, new Intent());
        chooseType(creator, 5);
        // Item 0 of the chooser dialog starts a contact pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.ADA));

        DetailListAdapter form = (DetailListAdapter) list(creator, R.id.editList).getAdapter();
        StringBuilder values = new StringBuilder();
        for (FormEntry entry : form.getItems()) {
            values.append(entry.getType()).append('=').append(entry.getValue()).append(';');
        }
        // Each phone number gets its own row, as do the email, address and website, and the memo
        // row stays empty.
        assertEquals("NAME=Ada Lovelace;PHONE_NUMBER=+44 20 7946 0001;PHONE_NUMBER=+44 20 7946 0002;"
                + "EMAIL_ADDRESS=ada@example.com;ADDRESS=12 Engine Street, London;WEBSITE=http://ada.example.com;MEMO=;",
                values.toString());
    }
}
