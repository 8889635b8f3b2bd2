/*
 * Exercises the history and favourites tabs against a store that setUp seeds with three QR scans
 * at timestamps 1000, 2000 and 3000, the last one a favourite. Each test opens a tab through the
 * intent the tab host gives for its tag. It then drives the list with item clicks and context menu
 * choices and checks both the rows and the store. Rows are built fresh through the adapter for
 * each check, so they reflect the adapter's current data.
 */
package uk.fenvivel.qrreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.b.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;

import uk.fenvivel.qrreader.parser.CsvExporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    private HistoryStore store;

    @Before
    public void setUp() {
        // Must run before any activity is launched: it drops the cached database helper so the
        // store starts empty, and makes background tasks run inline.
        Host.start();
        store = new HistoryStore(Host.launch(QRTabActivity.class, new Intent()));
        store.addToHistory(Host.scanResult("Hello history", BarcodeFormat.QR_CODE, 1000));
        store.addToHistory(Host.scanResult("http://example.com/", BarcodeFormat.QR_CODE, 2000));
        store.addToHistory(Host.scanResult("tel:+441234567890", BarcodeFormat.QR_CODE, 3000));
        // Entries are addressed by timestamp, so 3000 marks the phone scan as the favourite.
        store.setFavorite(3000, true);
    }

    private TabQRCodesActivity open(String tag) {
        return Host.launch(TabQRCodesActivity.class, Host.tab(tag));
    }

    private ListView list(TabQRCodesActivity tab) {
        return (ListView) tab.findViewById(R.id.qrList);
    }

    @Test
    public void historyListsScansNewestFirstWithTypeAndFavouriteMark() {
        TabQRCodesActivity history = open("history");
        ListView list = list(history);

        // Newest first: timestamp 3000 (phone) is row 0, 2000 (web URL) is row 1 and 1000 (text)
        // is row 2.
        assertEquals(3, list.getAdapter().getCount());
        View phone = Host.row(list, 0);
        assertEquals("Phone number", Host.text(phone, R.id.qrTitle));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.qrFavorite).getVisibility());
        assertEquals("Web URL", Host.text(Host.row(list, 1), R.id.qrTitle));
        View text = Host.row(list, 2);
        assertEquals("Text", Host.text(text, R.id.qrTitle));
        assertEquals(View.INVISIBLE, text.findViewById(R.id.qrFavorite).getVisibility());

        // The click opens the viewer for the entry named by its timestamp extra, not by its list
        // position.
        list.performItemClick(phone, 0, 0);
        Intent opened = Host.started(history);
        assertEquals(HistoryQRViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3000, opened.getLongExtra("qr_timestamp", 0));
    }

    @Test
    public void favouritesListOnlyFavouritesAndRemovingOneDropsItsRow() {
        TabQRCodesActivity favourites = open("favorites");
        ListView list = list(favourites);
        // Only the 3000 entry is a favourite, so the favourites tab holds one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Phone number", Host.text(Host.row(list, 0), R.id.qrTitle));

        favourites.onContextItemSelected(Host.contextItem(R.string.context_remove_from_favorites, list, 0));
        // Removing the favourite drops its row at once and shows the empty-favourites message,
        // while the store still reports type 1 for the entry.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.qr_rel_layout).getVisibility());
        assertEquals(favourites.getString(R.string.no_favorites_codes_msg), Host.text(favourites.getWindow().getDecorView(), R.id.statusTextTwo));
        assertEquals(1, store.getType(3000L));
    }

    /**
     * Chooses rename on a row, types the name into the dialog's EditText and confirms. The idle
     * lets the store write and the list refresh finish before the caller checks the row.
     */
    private AlertDialog rename(TabQRCodesActivity history, ListView list, int position, String name) {
        history.onContextItemSelected(Host.contextItem(R.string.context_rename, list, position));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return dialog;
    }

    @Test
    public void rowMenuRenamesDeletesFavouritesAndShares() {
        TabQRCodesActivity history = open("history");
        ListView list = list(history);

        ContextMenuBuilder menu = new ContextMenuBuilder(history);
        // The menu for row 0, the favourite phone scan, offers remove-from-favourites instead of
        // add, along with rename, delete and share.
        history.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0));
        assertNotNull(menu.findItem(R.string.context_remove_from_favorites));
        assertNotNull(menu.findItem(R.string.context_rename));
        assertNotNull(menu.findItem(R.string.context_delete));
        assertNotNull(menu.findItem(R.string.context_share));

        rename(history, list, 2, "My note");
        assertEquals("My note", Host.text(Host.row(list, 2), R.id.qrTitle));
        // A blank name is ignored, so the row keeps the previous name, and so does the store's
        // entry at index 2, the same position as the row.
        rename(history, list, 2, "   ");
        assertEquals("My note", Host.text(Host.row(list, 2), R.id.qrTitle));
        assertEquals("My note", store.getEntries(1).get(2).getText());

        history.onContextItemSelected(Host.contextItem(R.string.context_add_to_favorites, list, 1));
        assertTrue(store.isFavorite(2000));
        assertEquals(View.VISIBLE, Host.row(list, 1).findViewById(R.id.qrFavorite).getVisibility());
        history.onContextItemSelected(Host.contextItem(R.string.context_remove_from_favorites, list, 1));
        assertFalse(store.isFavorite(2000));

        // Share wraps a send intent that carries the entry text in a chooser, so the text is read
        // from the nested EXTRA_INTENT.
        history.onContextItemSelected(Host.contextItem(R.string.context_share, list, 1));
        Intent share = Host.started(history);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("http://example.com/", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Delete asks first. Only the dialog's positive button removes the text scan from both
        // list and store, after which getType for 1000 reports 0.
        history.onContextItemSelected(Host.contextItem(R.string.context_delete, list, 2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, store.getEntries(1).size());
        assertEquals(0, store.getType(1000L));

        // a deleted favourite leaves the history, also after a reload, and stays a favourite
        history.onContextItemSelected(Host.contextItem(R.string.context_delete, list, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each open launches a new tab that reloads from the store, so these checks cover the
        // saved state, not the old adapter.
        assertEquals(1, list(open("history")).getAdapter().getCount());
        assertEquals("Phone number", Host.text(Host.row(list(open("favorites")), 0), R.id.qrTitle));
    }

    @Test
    public void linksAreNamedByTheirSiteInTheListAndTheExport() throws Exception {
        // Each pair holds a link and the title expected for it, both in the list row and in the
        // second CSV column.
        String[][] links = {
                {"http://www.facebook.com/plugins/like.php?href=http://example.com/", "Facebook like"},
                {"https://www.facebook.com/ada", "Facebook profile"},
                {"http://www.twitter.com/home?status=Hi", "Tweet"},
                {"http://www.twitter.com/ada", "Twitter profile"},
                {"http://www.youtube.com/watch?v=abc", "YouTube video"},
                {"https://market.android.com/details?id=com.example.app", "Android Market app"},
                {"http://www.bing.com/search?q=tea", "Bing search"},
        };
        for (int i = 0; i < links.length; i++) {
            // Timestamps 10000 down to 9994 make the links newer than the setUp scans and keep
            // them in order, so link i is row i of the list and line i of the export.
            store.addToHistory(Host.scanResult(links[i][0], BarcodeFormat.QR_CODE, 10000 - i));
        }
        TabQRCodesActivity history = open("history");
        ListView list = list(history);
        CsvExporter exporter = new CsvExporter(history, store.getEntries(1));
        exporter.export();
        // The export is read back from the app's file area under the exporter's fileName. Line i
        // matching link i means no header line comes before the entries, and splitting on commas
        // makes field 1 the quoted title.
        List<String> csv = Files.readAllLines(history.getFileStreamPath(exporter.fileName).toPath());
        for (int i = 0; i < links.length; i++) {
            assertEquals(links[i][0], links[i][1], Host.text(Host.row(list, i), R.id.qrTitle));
            assertEquals(links[i][0], "\"" + links[i][1] + "\"", csv.get(i).split(",")[1]);
        }
    }
}
