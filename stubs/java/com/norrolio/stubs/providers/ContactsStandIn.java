// Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY,
// "com.android.contacts"), which Android holds and Robolectric lacks. It keeps the rows the app
// writes in an in-memory SQLite database and answers the URIs the app uses:
//   raw_contacts[/#]            RawContacts: insert, query, update, delete
//   data[/#], data/phones[/#], data/emails[/#], data/postals[/#]
//                               Data and the Phone/Email/StructuredPostal views of it (one row per
//                               data row, joined with its contact's columns)
//   contacts[/#], contacts/lookup/<key>[/#]
//                               Contacts: query, delete (with its raw contacts and data)
//   contacts/#/photo            the contact's photo bytes (openFile)
//   phone_lookup/<number>       PhoneLookup: contacts with a phone number that matches loosely
//                               (PhoneNumberUtils.compare), one row per matching phone
//   profile/data                the user's profile data: this device has none, so always empty
// applyBatch runs the operations (back references included) in one transaction. Selections may
// name any column of the URI's view, for updates and deletes too.
// Plain where the real one is elaborate: every raw contact is its own contact (no aggregation;
// contact _id = raw contact _id, lookup key "0r<id>"), a deleted raw contact is removed at once,
// and the contact's display name comes from its StructuredName, else Organization, else Phone,
// else Email row. StructuredName rows get their parts from DISPLAY_NAME when only it is given
// (first word given name, last word family name, words between middle name), and DISPLAY_NAME
// from the parts when only they are given, as the real provider does.
// Register it for a test (and the start command) with register(), under Robolectric:
//   Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY)
package com.norrolio.stubs.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes go through insert, update and delete, which call updateDisplayName for each raw contact
 * whose data rows they touch, so the name columns on raw_contacts, and through the views on
 * contact and data rows, are always derived from the data rows; fixStructuredName runs before a
 * StructuredName row is stored. Reads go through the SQL views built in onCreate, nested as
 * view_phone_lookup over view_data over view_contacts over raw_contacts, with restriction() and
 * and() turning the URI's id, lookup key or data kind into an extra WHERE clause. update and
 * delete find their target _ids through that same view and then change base tables one id at a
 * time.
 */
public class ContactsStandIn extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACTS_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int PHONES = 5;
    private static final int PHONES_ID = 6;
    private static final int EMAILS = 7;
    private static final int EMAILS_ID = 8;
    private static final int POSTALS = 9;
    private static final int POSTALS_ID = 10;
    private static final int CONTACTS = 11;
    private static final int CONTACTS_ID = 12;
    private static final int CONTACTS_LOOKUP = 13;
    private static final int CONTACTS_LOOKUP_ID = 14;
    private static final int CONTACTS_ID_PHOTO = 15;
    private static final int PHONE_LOOKUP = 16;
    private static final int PROFILE_DATA = 17;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAILS_ID);
        MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(AUTHORITY, "data/postals/#", POSTALS_ID);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        // Only these paths match; others the platform's contacts provider serves, such as
        // contacts/filter, groups or data/callables, fail in match() with IllegalArgumentException
        // here.
        MATCHER.addURI(AUTHORITY, "profile/data", PROFILE_DATA);
    }

    private static final String STRUCTURED_NAME = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String ORGANIZATION = CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
    private static final String POSTAL = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
    private static final String PHOTO = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    /** StructuredName's part columns: given, family, prefix, middle, suffix. */
    private static final String[] NAME_PARTS = {"data2", "data3", "data4", "data5", "data6"};

    private SQLiteDatabase db;

    /** Registers this provider with Robolectric's content resolver (test class path only). */
    public static ContactsStandIn register() {
        return RobolectricProviders.setUp(ContactsStandIn.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
                + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
                + " pinned INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0,"
                + " phonetic_name TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
                + " contact_last_updated_timestamp INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                + " is_read_only INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
        String photoRow = "FROM data ph WHERE ph.raw_contact_id = r._id AND ph.mimetype = '" + PHOTO
                + "' AND ph.data15 IS NOT NULL";
        String photoUri = "CASE WHEN EXISTS (SELECT 1 " + photoRow + ") THEN '"
                + ContactsContract.Contacts.CONTENT_URI + "/' || r._id || '/photo' END";
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, r.display_name AS display_name,"
                + " r.display_name_alt AS display_name_alt, r.display_name_source AS display_name_source,"
                + " r.phonetic_name AS phonetic_name, r.display_name AS sort_key, r.display_name_alt AS sort_key_alt,"
                + " '0r' || r._id AS lookup, r._id AS name_raw_contact_id, r.starred AS starred, r.pinned AS pinned,"
                + " r.custom_ringtone AS custom_ringtone, r.send_to_voicemail AS send_to_voicemail,"
                + " r.times_contacted AS times_contacted, r.last_time_contacted AS last_time_contacted,"
                + " r.contact_last_updated_timestamp AS contact_last_updated_timestamp,"
                + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHONE
                + "') AS has_phone_number,"
                + " (SELECT ph._id " + photoRow + " ORDER BY ph.is_super_primary DESC, ph._id LIMIT 1) AS photo_id,"
                + " NULL AS photo_file_id, " + photoUri + " AS photo_uri, " + photoUri + " AS photo_thumb_uri,"
                + " 1 AS in_visible_group, 1 AS in_default_directory, 0 AS is_user_profile"
                + " FROM raw_contacts r WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r._id AS contact_id,"
                + " r.account_name AS account_name, r.account_type AS account_type, r.data_set AS data_set,"
                + " r.sourceid AS sourceid, r.version AS version, r.dirty AS dirty, r.deleted AS deleted,"
                + " r.starred AS starred, r.pinned AS pinned, r.custom_ringtone AS custom_ringtone,"
                + " r.send_to_voicemail AS send_to_voicemail, r.times_contacted AS times_contacted,"
                + " r.last_time_contacted AS last_time_contacted, r.aggregation_mode AS aggregation_mode,"
                + " r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
                + " r.display_name_source AS display_name_source, r.phonetic_name AS phonetic_name,"
                + " r.display_name AS sort_key, r.display_name_alt AS sort_key_alt,"
                + " r.sync1 AS sync1, r.sync2 AS sync2, r.sync3 AS sync3, r.sync4 AS sync4,"
                + " 0 AS raw_contact_is_read_only, 0 AS raw_contact_is_user_profile FROM raw_contacts r");
        StringBuilder dataColumns = new StringBuilder("d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.mimetype AS mimetype, d.is_primary AS is_primary, d.is_super_primary AS is_super_primary,"
                + " d.is_read_only AS is_read_only, d.data_version AS data_version");
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", d.data").append(i).append(" AS data").append(i);
        }
        for (int i = 1; i <= 4; i++) {
            dataColumns.append(", d.data_sync").append(i).append(" AS data_sync").append(i);
        }
        db.execSQL("CREATE VIEW view_data AS SELECT " + dataColumns + ", c._id AS contact_id,"
                + " r.account_name AS account_name, r.account_type AS account_type, r.data_set AS data_set,"
                + " r.sourceid AS sourceid, r.version AS version, r.dirty AS dirty, r.deleted AS deleted,"
                + " r.aggregation_mode AS aggregation_mode, c.display_name AS display_name,"
                + " c.display_name_alt AS display_name_alt, c.display_name_source AS display_name_source,"
                + " c.phonetic_name AS phonetic_name, c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt,"
                + " c.lookup AS lookup, c.name_raw_contact_id AS name_raw_contact_id, c.starred AS starred,"
                + " c.pinned AS pinned, c.custom_ringtone AS custom_ringtone, c.send_to_voicemail AS send_to_voicemail,"
                + " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
                + " c.contact_last_updated_timestamp AS contact_last_updated_timestamp,"
                + " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id, c.photo_file_id AS photo_file_id,"
                + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                + " c.in_visible_group AS in_visible_group, c.in_default_directory AS in_default_directory,"
                + " c.is_user_profile AS is_user_profile, 0 AS times_used, 0 AS last_time_used,"
                + " NULL AS res_package, NULL AS group_sourceid"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = r._id");
        db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, lookup, display_name,"
                + " display_name_alt, photo_id, photo_file_id, photo_uri, photo_thumb_uri, starred, has_phone_number,"
                + " custom_ringtone, send_to_voicemail, in_visible_group, in_default_directory, times_contacted,"
                + " last_time_contacted, contact_last_updated_timestamp, data1 AS number, data2 AS type,"
                + " data3 AS label, data4 AS normalized_number, _id AS data_id"
                + " FROM view_data WHERE mimetype = '" + PHONE + "'");
        return true;
    }

    // ---------------------------------------------------------------------------------- query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        Cursor cursor;
        if (match == PROFILE_DATA) {
            cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        } else if (match == PHONE_LOOKUP) {
            List<Long> phoneRows = phoneRowsMatching(uri.getLastPathSegment());
            cursor = select("view_phone_lookup", projection,
                    and(selection, "data_id IN (" + joinIds(phoneRows) + ")"), selectionArgs, sortOrder);
        } else if (match == CONTACTS_ID_PHOTO) {
            cursor = select("view_data", new String[]{"data15"}, "contact_id = " + ContentUris.parseId(withoutLast(uri))
                    + " AND mimetype = '" + PHOTO + "' AND data15 IS NOT NULL", null, "is_super_primary DESC, _id");
        } else {
            cursor = select(view(match), projection, and(selection, restriction(uri, match)), selectionArgs, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    private Cursor select(String view, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            return db.query(view, projection, selection, args, null, null, sortOrder);
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The phone data rows whose number matches the looked-up one, as PhoneLookup matches them. */
    private List<Long> phoneRowsMatching(String number) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ?", new String[]{PHONE})) {
            while (c.moveToNext()) {
                String stored = c.getString(1);
                if (stored != null && number != null && PhoneNumberUtils.compare(number, stored)) {
                    ids.add(c.getLong(0));
                }
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------- insert

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        int match = match(uri);
        Uri result;
        switch (match) {
            case RAW_CONTACTS: {
                v.put("contact_last_updated_timestamp", System.currentTimeMillis());
                long id = insertRow("raw_contacts", v);
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                break;
            }
            case DATA: {
                Long rawId = v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                String mimetype = v.getAsString(ContactsContract.Data.MIMETYPE);
                if (rawId == null) {
                    throw new IllegalArgumentException("raw_contact_id is required");
                }
                if (mimetype == null) {
                    throw new IllegalArgumentException("mimetype is required");
                }
                if (STRUCTURED_NAME.equals(mimetype)) {
                    fixStructuredName(v, new ContentValues());
                }
                long id = insertRow("data", v);
                updateDisplayName(rawId);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into URI: " + uri);
        }
        notifyChange();
        return result;
    }

    private long insertRow(String table, ContentValues v) {
        try {
            return db.insertOrThrow(table, "_id", v);
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------------------------- update

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<Long> ids = ids(view(match), and(selection, restriction(uri, match)), selectionArgs);
        Set<Long> rawIds = new LinkedHashSet<>();
        try {
            switch (match) {
                case DATA: case DATA_ID: case PHONES: case PHONES_ID: case EMAILS: case EMAILS_ID: case POSTALS: case POSTALS_ID:
                    for (long id : ids) {
                        ContentValues current = row("data", id);
                        ContentValues v = new ContentValues(values);
                        String mimetype = v.containsKey("mimetype") ? v.getAsString("mimetype") : current.getAsString("mimetype");
                        if (STRUCTURED_NAME.equals(mimetype)) {
                            fixStructuredName(v, current);
                        }
                        db.update("data", v, "_id = " + id, null);
                        rawIds.add(current.getAsLong("raw_contact_id"));
                        if (v.containsKey("raw_contact_id")) {
                            rawIds.add(v.getAsLong("raw_contact_id"));
                        }
                    }
                    break;
                case RAW_CONTACTS: case RAW_CONTACTS_ID: case CONTACTS: case CONTACTS_ID: case CONTACTS_LOOKUP: case CONTACTS_LOOKUP_ID:
                    for (long id : ids) {
                        // Neither version nor dirty is changed by an update here, so version stays
                        // at its default of 1, whereas the platform provider bumps a raw contact's
                        // version and marks it dirty when an app changes it.
                        db.update("raw_contacts", values, "_id = " + id, null);
                        rawIds.add(id);
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        for (long rawId : rawIds) {
            updateDisplayName(rawId);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

    // ---------------------------------------------------------------------------------- delete

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<Long> ids = ids(view(match), and(selection, restriction(uri, match)), selectionArgs);
        switch (match) {
            case DATA: case DATA_ID: case PHONES: case PHONES_ID: case EMAILS: case EMAILS_ID: case POSTALS: case POSTALS_ID: {
                Set<Long> rawIds = new LinkedHashSet<>();
                for (long id : ids) {
                    rawIds.add(row("data", id).getAsLong("raw_contact_id"));
                    db.delete("data", "_id = " + id, null);
                }
                for (long rawId : rawIds) {
                    updateDisplayName(rawId);
                }
                break;
            }
            case RAW_CONTACTS: case RAW_CONTACTS_ID: case CONTACTS: case CONTACTS_ID: case CONTACTS_LOOKUP: case CONTACTS_LOOKUP_ID:
                for (long id : ids) {
                    db.delete("data", "raw_contact_id = " + id, null);
                    db.delete("raw_contacts", "_id = " + id, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

    // ---------------------------------------------------------------------------------- batch, type, photo

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case RAW_CONTACTS: return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA: return ContactsContract.Data.CONTENT_TYPE;
            case PHONES: return CommonDataKinds.Phone.CONTENT_TYPE;
            case EMAILS: return CommonDataKinds.Email.CONTENT_TYPE;
            case POSTALS: return CommonDataKinds.StructuredPostal.CONTENT_TYPE;
            case DATA_ID: case PHONES_ID: case EMAILS_ID: case POSTALS_ID: {
                List<Long> ids = ids("data", "_id = " + ContentUris.parseId(uri), null);
                return ids.isEmpty() ? null : row("data", ids.get(0)).getAsString("mimetype");
            }
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID: case CONTACTS_LOOKUP: case CONTACTS_LOOKUP_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case CONTACTS_ID_PHOTO: return "image/jpeg";
            case PHONE_LOOKUP: return ContactsContract.PhoneLookup.CONTENT_TYPE;
            default: return null;
        }
    }

    /** contacts/#/photo: the photo row's bytes, handed over through a file in the cache dir. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != CONTACTS_ID_PHOTO) {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        byte[] photo;
        try (Cursor c = query(uri, null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No photo for " + uri);
            }
            photo = c.getBlob(0);
        }
        try {
            File file = File.createTempFile("contact_photo", ".img", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            file.deleteOnExit();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------- helpers

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String view(int match) {
        switch (match) {
            case RAW_CONTACTS: case RAW_CONTACTS_ID: return "view_raw_contacts";
            case CONTACTS: case CONTACTS_ID: case CONTACTS_LOOKUP: case CONTACTS_LOOKUP_ID: return "view_contacts";
            default: return "view_data";
        }
    }

    /** The rows the URI itself names: its id, its lookup key or its data kind. */
    private static String restriction(Uri uri, int match) {
        switch (match) {
            case RAW_CONTACTS_ID: case DATA_ID: case CONTACTS_ID: case CONTACTS_LOOKUP_ID:
                return "_id = " + ContentUris.parseId(uri);
            case PHONES: return "mimetype = '" + PHONE + "'";
            case EMAILS: return "mimetype = '" + EMAIL + "'";
            case POSTALS: return "mimetype = '" + POSTAL + "'";
            case PHONES_ID: return "mimetype = '" + PHONE + "' AND _id = " + ContentUris.parseId(uri);
            case EMAILS_ID: return "mimetype = '" + EMAIL + "' AND _id = " + ContentUris.parseId(uri);
            case POSTALS_ID: return "mimetype = '" + POSTAL + "' AND _id = " + ContentUris.parseId(uri);
            case CONTACTS_LOOKUP: return "lookup = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            default: return null;
        }
    }

    private static Uri withoutLast(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Uri.Builder b = uri.buildUpon().path(null);
        for (int i = 0; i < segments.size() - 1; i++) {
            b.appendPath(segments.get(i));
        }
        return b.build();
    }

    private static String and(String selection, String restriction) {
        if (restriction == null) {
            return selection;
        }
        if (selection == null || selection.trim().isEmpty()) {
            return restriction;
        }
        return "(" + selection + ") AND (" + restriction + ")";
    }

    private static String joinIds(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private List<Long> ids(String view, String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = select(view, new String[]{"_id"}, selection, args, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private ContentValues row(String table, long id) {
        ContentValues values = new ContentValues();
        try (Cursor c = db.query(table, null, "_id = " + id, null, null, null, null)) {
            if (c.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(c, values);
            }
        }
        return values;
    }

    /**
     * Keeps a StructuredName row's DISPLAY_NAME (data1) and its parts in step: parts from the display
     * name when only it is written, the display name from the parts when only they are.
     * {@code current} is the row as stored (empty for an insert).
     */
    private static void fixStructuredName(ContentValues update, ContentValues current) {
        boolean hasDisplayName = update.containsKey("data1");
        boolean hasParts = false;
        for (String part : NAME_PARTS) {
            hasParts |= update.containsKey(part) && update.get(part) != null;
        }
        if (hasDisplayName && !hasParts) {
            String displayName = update.getAsString("data1");
            // The split is by whitespace alone: a title such as "Dr." or "Jr." becomes the given
            // or family name here, where the platform's name splitter files such words as prefix
            // or suffix.
            String[] words = displayName == null ? new String[0] : displayName.trim().split("\\s+");
            if (words.length == 1 && words[0].isEmpty()) {
                words = new String[0];
            }
            for (String part : NAME_PARTS) {
                update.putNull(part);
            }
            if (words.length >= 1) {
                update.put("data2", words[0]);
            }
            if (words.length >= 2) {
                update.put("data3", words[words.length - 1]);
            }
            if (words.length >= 3) {
                StringBuilder middle = new StringBuilder();
                for (int i = 1; i < words.length - 1; i++) {
                    middle.append(i > 1 ? " " : "").append(words[i]);
                }
                update.put("data5", middle.toString());
            }
        } else if (hasParts && !hasDisplayName) {
            ContentValues merged = new ContentValues(current);
            merged.putAll(update);
            StringBuilder displayName = new StringBuilder();
            for (String part : new String[]{"data4", "data2", "data5", "data3", "data6"}) {
                String value = merged.getAsString(part);
                if (value != null && !value.trim().isEmpty()) {
                    displayName.append(displayName.length() > 0 ? " " : "").append(value.trim());
                }
            }
            update.put("data1", displayName.toString());
        }
    }

    /**
     * The raw contact's display name, from its best data row: StructuredName, else Organization,
     * else Phone, else Email (DisplayNameSources 40, 30, 20, 10).
     */
    private void updateDisplayName(long rawId) {
        String displayName = null;
        String alternative = null;
        int source = ContactsContract.DisplayNameSources.UNDEFINED;
        try (Cursor c = db.rawQuery("SELECT mimetype, data1, data2, data3, data4 FROM data WHERE raw_contact_id = ?"
                + " ORDER BY is_super_primary DESC, is_primary DESC, _id", new String[]{String.valueOf(rawId)})) {
            while (c.moveToNext()) {
                String mimetype = c.getString(0);
                String value = c.getString(1);
                int rank;
                // Only these four kinds can name a contact here; a Nickname row is skipped,
                // although DisplayNameSources has NICKNAME (35) ranked between ORGANIZATION and
                // STRUCTURED_NAME.
                if (STRUCTURED_NAME.equals(mimetype)) {
                    rank = ContactsContract.DisplayNameSources.STRUCTURED_NAME;
                } else if (ORGANIZATION.equals(mimetype)) {
                    rank = ContactsContract.DisplayNameSources.ORGANIZATION;
                    if (value == null || value.isEmpty()) {
                        value = c.getString(4);
                    }
                } else if (PHONE.equals(mimetype)) {
                    rank = ContactsContract.DisplayNameSources.PHONE;
                } else if (EMAIL.equals(mimetype)) {
                    rank = ContactsContract.DisplayNameSources.EMAIL;
                } else {
                    continue;
                }
                if (value == null || value.trim().isEmpty() || rank <= source) {
                    continue;
                }
                source = rank;
                displayName = value;
                alternative = value;
                if (rank == ContactsContract.DisplayNameSources.STRUCTURED_NAME) {
                    String given = c.getString(2);
                    String family = c.getString(3);
                    if (given != null && !given.isEmpty() && family != null && !family.isEmpty()) {
                        alternative = family + ", " + given;
                    }
                }
            }
        }
        ContentValues v = new ContentValues();
        v.put("display_name", displayName);
        v.put("display_name_alt", alternative);
        v.put("display_name_source", source);
        v.put("contact_last_updated_timestamp", System.currentTimeMillis());
        db.update("raw_contacts", v, "_id = " + rawId, null);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
    }
}
