/*
 * Stand-in for the phone's contacts database (the ContactsContract provider), for tests and tries
 * under Robolectric, which has none; on a phone the real one answers. It keeps the contacts added
 * through ContentResolver.insert, a display name and a phone number each, in an in-memory SQLite
 * table, and answers the three queries that the app makes: the contacts that have a phone number,
 * one contact's phone rows, and the contact with a given number.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_DATA = 2, PHONE_LOOKUP = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One row a contact, holding both the contact's and its phone row's columns.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data4 TEXT,"
                + " data2 INTEGER, data3 TEXT, is_super_primary INTEGER, account_type TEXT)");
        return true;
    }

    /** Adds a contact from Contacts.DISPLAY_NAME and Phone.NUMBER. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI adds a whole contact here; the real provider builds contacts from raw contact
        // and data rows.
        String number = values.getAsString(Phone.NUMBER);
        ContentValues row = new ContentValues();
        row.put(Contacts.DISPLAY_NAME, values.getAsString(Contacts.DISPLAY_NAME));
        row.put(Contacts.HAS_PHONE_NUMBER, number == null ? 0 : 1);
        row.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        row.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(number));
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        row.put(Phone.IS_SUPER_PRIMARY, 1);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_DATA:
                return db.query("contacts", projection,
                        DatabaseUtils.concatenateWhere("_id = ?", selection),
                        DatabaseUtils.appendSelectionArgs(
                                new String[] { uri.getPathSegments().get(1) }, selectionArgs),
                        null, null, sortOrder);
            case PHONE_LOOKUP:
                // Exact normalized match; the real lookup also matches numbers loosely.
                return db.query("contacts", projection, Phone.NORMALIZED_NUMBER + " = ?",
                        new String[] { PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) },
                        null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing, unlike the real provider.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
