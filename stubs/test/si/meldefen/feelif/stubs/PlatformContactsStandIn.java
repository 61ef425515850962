/*
 * Stand-in for the contacts provider of the Feelif platform
 * (content://si.meldefen.feelif.feelifplatform.systemspecific/contacts): it keeps the one value
 * the telephony screens write, "contactsHashMap" (the saved contact ids), and returns it as a
 * one-row cursor; before anything is written the cursor is empty.
 */
package si.meldefen.feelif.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class PlatformContactsStandIn extends ContentProvider {

    public static final String AUTHORITY = "si.meldefen.feelif.feelifplatform.systemspecific";
    private static final String KEY = "contactsHashMap";

    private String contacts;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void check(Uri uri) {
        if (!"/contacts".equals(uri.getPath())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY});
        if (contacts != null) {
            cursor.addRow(new Object[]{contacts});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        contacts = values.getAsString(KEY);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The platform's contacts are only replaced");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The platform's contacts are only replaced");
    }
}
