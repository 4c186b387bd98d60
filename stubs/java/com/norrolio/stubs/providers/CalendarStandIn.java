// Stand-in for the phone's calendar provider (authority CalendarContract.AUTHORITY,
// "com.android.calendar"), which Android holds and Robolectric lacks. It keeps calendars, events
// and reminders in an in-memory SQLite database and answers
//   calendars[/#]   Calendars: query, insert, update, delete
//   events[/#]      Events (joined with their calendar's columns): query, insert, update, delete
//   reminders[/#]   Reminders: query, insert, update, delete
// as the real provider does in the parts the app uses: an event needs calendar_id, dtstart and
// eventTimezone; a reminder sets its event's hasAlarm; deleting an event deletes its reminders;
// a deleted row is removed at once (as for a local calendar). Like a phone with its own local
// calendar, it starts with one: _id 1, "Phone" (account "Phone", type LOCAL, owner access).
// Register it for a test (and the start command) with register(), under Robolectric:
//   Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY)
package com.norrolio.stubs.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Content-provider calls are routed by MATCHER to a code that table(), view() and contentUri()
 * turn into a table, a query source and the URI a new row's id is appended to, while restriction()
 * and and() fold an id in the path into the caller's selection. update and delete first collect
 * the matching _ids with ids() and then change rows one id at a time, so the count they return is
 * the number of ids found, and they notify CalendarContract.CONTENT_URI only when it is above
 * zero. applyBatch wraps the per-operation calls in one SQLite transaction, so a failing operation
 * rolls back the earlier ones.
 */
public class CalendarStandIn extends ContentProvider {

    public static final String AUTHORITY = CalendarContract.AUTHORITY;

    private static final int CALENDARS = 1;
    private static final int CALENDARS_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENTS_ID = 4;
    private static final int REMINDERS = 5;
    private static final int REMINDERS_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these six paths match; a URI for Instances, Attendees, ExtendedProperties or
        // another CalendarContract table fails in match() with IllegalArgumentException here,
        // although the platform's calendar provider serves those tables.
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDARS_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENTS_ID);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDERS_ID);
    }

    private static final String[] CALENDAR_COLUMNS = {
            "account_name", "account_type", "_sync_id", "dirty", "mutators", "name", "calendar_displayName",
            "calendar_color", "calendar_color_index", "calendar_access_level", "visible", "sync_events",
            "calendar_location", "calendar_timezone", "ownerAccount", "isPrimary", "canOrganizerRespond",
            "canModifyTimeZone", "canPartiallyUpdate", "maxReminders", "allowedReminders",
            "allowedAvailability", "allowedAttendeeTypes", "deleted", "cal_sync1", "cal_sync2", "cal_sync3",
            "cal_sync4", "cal_sync5", "cal_sync6", "cal_sync7", "cal_sync8", "cal_sync9", "cal_sync10"};

    private static final String[] EVENT_COLUMNS = {
            "calendar_id", "title", "description", "eventLocation", "eventColor", "eventColor_index",
            "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "duration", "eventTimezone",
            "eventEndTimezone", "allDay", "accessLevel", "availability", "hasAlarm", "hasExtendedProperties",
            "rrule", "rdate", "exrule", "exdate", "original_id", "original_sync_id", "originalInstanceTime",
            "originalAllDay", "lastDate", "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers",
            "guestsCanSeeGuests", "organizer", "isOrganizer", "customAppPackage", "customAppUri", "uid2445",
            "_sync_id", "dirty", "mutators", "lastSynced", "deleted", "sync_data1", "sync_data2", "sync_data3",
            "sync_data4", "sync_data5", "sync_data6", "sync_data7", "sync_data8", "sync_data9", "sync_data10"};

    /** A calendar's columns that an event row shows too. */
    private static final String[] EVENT_CALENDAR_COLUMNS = {
            "account_name", "account_type", "calendar_displayName", "calendar_color", "calendar_access_level",
            "visible", "sync_events", "calendar_timezone", "ownerAccount", "canOrganizerRespond",
            "canModifyTimeZone", "maxReminders", "allowedReminders", "allowedAvailability",
            "allowedAttendeeTypes"};

    private SQLiteDatabase db;

    /** Registers this provider with Robolectric's content resolver (test class path only). */
    public static CalendarStandIn register() {
        return RobolectricProviders.setUp(CalendarStandIn.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(CALENDAR_COLUMNS) + ")");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(EVENT_COLUMNS) + ")");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                + " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)");
        StringBuilder view = new StringBuilder("CREATE VIEW view_events AS SELECT e._id AS _id");
        for (String column : EVENT_COLUMNS) {
            view.append(", e.").append(column).append(" AS ").append(column);
        }
        for (String column : EVENT_CALENDAR_COLUMNS) {
            view.append(", c.").append(column).append(" AS ").append(column);
        }
        view.append(" FROM events e LEFT JOIN calendars c ON c._id = e.calendar_id");
        db.execSQL(view.toString());

        ContentValues phone = new ContentValues();
        phone.put("account_name", "Phone");
        phone.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
        phone.put("name", "Phone");
        phone.put("calendar_displayName", "Phone");
        phone.put("calendar_color", 0xFF3F51B5);
        phone.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        phone.put("visible", 1);
        phone.put("sync_events", 1);
        phone.put("calendar_timezone", TimeZone.getDefault().getID());
        phone.put("ownerAccount", "Phone");
        phone.put("isPrimary", 1);
        phone.put("maxReminders", 5);
        phone.put("allowedReminders", "0,1,2");
        phone.put("deleted", 0);
        db.insert("calendars", null, phone);
        return true;
    }

    private static String columns(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? ", " : "").append(name);
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        try {
            Cursor cursor = db.query(view(match), projection, and(selection, restriction(uri, match)),
                    selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
            return cursor;
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        int match = match(uri);
        long id;
        try {
            switch (match) {
                case CALENDARS:
                    if (!v.containsKey("deleted")) {
                        v.put("deleted", 0);
                    }
                    id = db.insertOrThrow("calendars", null, v);
                    break;
                case EVENTS:
                    if (v.getAsLong(CalendarContract.Events.CALENDAR_ID) == null) {
                        throw new IllegalArgumentException("Events values must include a calendar_id");
                    }
                    if (v.getAsLong(CalendarContract.Events.DTSTART) == null) {
                        throw new IllegalArgumentException("DTSTART cannot be empty.");
                    }
                    if (v.getAsString(CalendarContract.Events.EVENT_TIMEZONE) == null) {
                        throw new IllegalArgumentException("EVENT_TIMEZONE cannot be empty.");
                    }
                    // dirty defaults to 0 here and neither insert nor update ever sets it to 1,
                    // whereas the platform provider marks an event changed by an app as dirty for
                    // its sync adapter.
                    for (String flag : new String[]{"allDay", "hasAlarm", "deleted", "dirty"}) {
                        if (!v.containsKey(flag)) {
                            v.put(flag, 0);
                        }
                    }
                    id = db.insertOrThrow("events", null, v);
                    break;
                case REMINDERS: {
                    Long eventId = v.getAsLong(CalendarContract.Reminders.EVENT_ID);
                    if (eventId == null) {
                        throw new IllegalArgumentException("Reminders values must include an event_id");
                    }
                    id = db.insertOrThrow("reminders", null, v);
                    ContentValues alarm = new ContentValues();
                    alarm.put("hasAlarm", 1);
                    db.update("events", alarm, "_id = " + eventId, null);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Cannot insert into URI: " + uri);
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        notifyChange();
        return ContentUris.withAppendedId(contentUri(match), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<Long> ids = ids(match, uri, selection, selectionArgs);
        try {
            for (long id : ids) {
                db.update(table(match), values, "_id = " + id, null);
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<Long> ids = ids(match, uri, selection, selectionArgs);
        for (long id : ids) {
            if (match == CALENDARS || match == CALENDARS_ID) {
                db.delete("reminders", "event_id IN (SELECT _id FROM events WHERE calendar_id = " + id + ")", null);
                db.delete("events", "calendar_id = " + id, null);
            } else if (match == EVENTS || match == EVENTS_ID) {
                db.delete("reminders", "event_id = " + id, null);
            }
            db.delete(table(match), "_id = " + id, null);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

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
            case CALENDARS: return "vnd.android.cursor.dir/calendars";
            case CALENDARS_ID: return "vnd.android.cursor.item/calendar";
            case EVENTS: return "vnd.android.cursor.dir/event";
            case EVENTS_ID: return "vnd.android.cursor.item/event";
            case REMINDERS: return "vnd.android.cursor.dir/reminder";
            case REMINDERS_ID: return "vnd.android.cursor.item/reminder";
            default: return null;
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return match;
    }

    private static String table(int match) {
        switch (match) {
            case CALENDARS: case CALENDARS_ID: return "calendars";
            case EVENTS: case EVENTS_ID: return "events";
            default: return "reminders";
        }
    }

    private static String view(int match) {
        return match == EVENTS || match == EVENTS_ID ? "view_events" : table(match);
    }

    private static Uri contentUri(int match) {
        switch (match) {
            case CALENDARS: case CALENDARS_ID: return CalendarContract.Calendars.CONTENT_URI;
            case EVENTS: case EVENTS_ID: return CalendarContract.Events.CONTENT_URI;
            default: return CalendarContract.Reminders.CONTENT_URI;
        }
    }

    private static String restriction(Uri uri, int match) {
        return match == CALENDARS_ID || match == EVENTS_ID || match == REMINDERS_ID
                ? "_id = " + ContentUris.parseId(uri) : null;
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

    private List<Long> ids(int match, Uri uri, String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query(view(match), new String[]{"_id"}, and(selection, restriction(uri, match)), args,
                null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return ids;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null, false);
    }
}
