/*
 * Answers a test's contacts queries from fixed rows and records inserts in a static list that the
 * test reads afterwards. A query on a contact path returns one contact row. Any other query is
 * treated as a data lookup chosen by its first selection argument, and the path picks which kind
 * of detail comes back. onCreate empties the recorded list, so each provider instance starts a
 * test with no writes.
 */
package uk.fenvivel.qrreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts for a test: one contact, Ada, with two phones, an e-mail, an address and a
 * website. Rows written into the data table are kept.
 */
public class FakeContacts extends ContentProvider {
    static final Uri ADA = Uri.parse("content://com.android.contacts/contacts/7");
    /**
     * Static so that a test can still read the rows after the provider instance that took them;
     * all instances share it, and only onCreate clears it.
     */
    static final List<ContentValues> written = new ArrayList<>();

    @Override
    public boolean onCreate() {
        written.clear();
        return true;
    }

    /**
     * Builds a one-column cursor with one row per value. With no values the cursor is empty, which
     * the query returns for unknown contacts.
     */
    private static Cursor rows(String column, String... values) {
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        for (String value : values) {
            cursor.addRow(new Object[] {value});
        }
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPath();
        // Every path under /contacts/ gets the same single contact with id 7, whatever id the path
        // names.
        if (path.startsWith("/contacts/")) {
            MatrixCursor contact = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
            contact.addRow(new Object[] {"7", "Ada Lovelace", "1"});
            return contact;
        }
        // Data queries match on args[0] alone, so any id other than "7" yields an empty cursor.
        if (!"7".equals(args[0])) {
            return rows("data1");
        }
        switch (path) {
            case "/data/phones":
                return rows("data1", "+44 20 7946 0001", "+44 20 7946 0002");
            case "/data/emails":
                return rows("data1", "ada@example.com");
            case "/data/postals":
                return rows("data1", "12 Engine Street, London");
            // Every other data path lands here, not only a website one.
            default:
                return rows("data1", "http://ada.example.com");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values object is kept as given, and the request URI is returned as the new row's
        // URI.
        written.add(values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
