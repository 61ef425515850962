/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), filled by a test with
 * its own contacts. It answers the two ContactsContract tables the telephony screens read: the
 * contacts (_id, display_name, has_phone_number) and their phone numbers (contact_id, data1), with
 * a "column = ?" selection and a "column ASC|DESC" sort order.
 */
package si.meldefen.feelif.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers contact queries from two in-memory tables that add fills: the URI picks the table, whose
 * rows are copied, kept by one equality argument, sorted case-insensitively by one column, then
 * projected into a MatrixCursor.
 */
public class PhoneContactsStandIn extends ContentProvider {

    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.NUMBER};
    private static final Pattern EQUALS_ARG = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(?:\\s+(ASC|DESC))?\\s*", Pattern.CASE_INSENSITIVE);

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Object[]> contacts = new ArrayList<>();
    private final List<Object[]> phones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", 1);
        return true;
    }

    /** Adds a contact with its phone numbers (none is allowed) and returns its _id. */
    public String add(String name, String... numbers) {
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new Object[]{id, name, numbers.length > 0 ? 1 : 0});
        for (String number : numbers) {
            phones.add(new Object[]{id, number});
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int table = matcher.match(uri);
        if (table == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> columns = Arrays.asList(table == 0 ? CONTACT_COLUMNS : PHONE_COLUMNS);
        List<Object[]> rows = new ArrayList<>(table == 0 ? contacts : phones);

        // Only a single "column = ?" selection is accepted and any other throws, unlike the real
        // contacts provider, which takes any SQLite WHERE clause.
        if (selection != null) {
            Matcher m = EQUALS_ARG.matcher(selection);
            if (!m.matches() || selectionArgs == null || selectionArgs.length != 1) {
                throw new IllegalArgumentException("Unsupported selection " + selection);
            }
            int column = index(columns, m.group(1));
            rows.removeIf(row -> !String.valueOf(row[column]).equals(selectionArgs[0]));
        }
        if (sortOrder != null) {
            Matcher m = ORDER.matcher(sortOrder);
            if (!m.matches()) {
                throw new IllegalArgumentException("Unsupported sort order " + sortOrder);
            }
            int column = index(columns, m.group(1));
            Comparator<Object[]> byColumn = Comparator.comparing(row -> String.valueOf(row[column]), String.CASE_INSENSITIVE_ORDER);
            rows.sort("DESC".equalsIgnoreCase(m.group(2)) ? byColumn.reversed() : byColumn);
        }

        String[] shown = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(shown);
        for (Object[] row : rows) {
            Object[] values = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) {
                values[i] = row[index(columns, shown[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int index(List<String> columns, String column) {
        int i = columns.indexOf(column);
        if (i < 0) {
            throw new IllegalArgumentException("Unknown column " + column);
        }
        return i;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, unlike the real provider, which returns its contact and phone MIME
        // types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The phone's contacts are filled by the test");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone's contacts are filled by the test");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone's contacts are filled by the test");
    }
}
