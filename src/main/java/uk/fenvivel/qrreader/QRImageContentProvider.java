/*
 * Serves files from the app's files directory to other apps as read-only descriptors, and answers
 * every other provider operation with 0 or null. openFile takes the URI's encoded path as a file
 * path and returns a descriptor, or null on any failure.
 */
package uk.fenvivel.qrreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class QRImageContentProvider extends ContentProvider {
    public static Uri contentUri = Uri.parse("content://uk.fenvivel.qrprovider");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor pfd = null;
        try {
            // The encoded path is used as is, so percent-escapes in the URI stay in the file name.
            File privateFile = new File(uri.getEncodedPath());
            // Only the app's files directory, where the QR images are kept, is served.
            if (!privateFile.getCanonicalPath().startsWith(getContext().getFilesDir().getCanonicalPath() + File.separator))
                throw new FileNotFoundException(privateFile.getPath());
            // Reached only when the canonical path, with '..' and symbolic links resolved, starts
            // with the files directory plus a separator, so a sibling directory such as files2
            // does not match.
            pfd = ParcelFileDescriptor
                    .open(privateFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // The path check's FileNotFoundException lands here too, so callers get null rather
            // than an exception.
            e.printStackTrace();
        }
        return pfd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
