package com.norrolio.reachmePlus.vcard

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import java.util.Hashtable
import java.util.TimeZone

/**
 * Reminder events in the phone's calendars, through the calendar provider.
 */
object CalendarHelper {

    @JvmStatic
    fun haveCalendarReadWritePermissions(caller: Activity): Boolean {
        return ContextCompat.checkSelfPermission(caller, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(caller, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calendar display name → calendar id (as text), for every calendar on the phone. Null when
     * there is none or the provider cannot be read.
     */
    @JvmStatic
    fun listCalendarId(c: Context): Hashtable<String, String>? {
        val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
        val cursor = try {
            c.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)
        } catch (e: SecurityException) {
            null
        } ?: return null
        val calendarIds = Hashtable<String, String>()
        cursor.use {
            while (it.moveToNext()) {
                val name = it.getString(1) ?: continue
                calendarIds[name] = it.getLong(0).toString()
            }
        }
        return if (calendarIds.isEmpty()) null else calendarIds
    }

    /**
     * Adds an event to calendar calendarId (times in milliseconds, device time zone) with, when
     * hasAlarm, an alert selectedReminderValue minutes before. Returns the new event's id as text,
     * or "" when the provider did not insert it.
     */
    @JvmStatic
    fun MakeNewCalendarEntry(
        caller: Activity, title: String, description: String, location: String, startTime: Long,
        endTime: Long, allDay: Boolean, hasAlarm: Boolean, calendarId: Int, selectedReminderValue: Int
    ): String {
        val cr = caller.contentResolver
        val values = ContentValues()
        values.put(CalendarContract.Events.DTSTART, startTime)
        values.put(CalendarContract.Events.DTEND, endTime)
        values.put(CalendarContract.Events.TITLE, title)
        values.put(CalendarContract.Events.DESCRIPTION, description)
        values.put(CalendarContract.Events.EVENT_LOCATION, location)
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        values.put(CalendarContract.Events.ALL_DAY, if (allDay) 1 else 0)
        values.put(CalendarContract.Events.HAS_ALARM, if (hasAlarm) 1 else 0)
        val eventId = cr.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment ?: return ""
        if (hasAlarm) {
            val reminder = ContentValues()
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId.toLong())
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            reminder.put(CalendarContract.Reminders.MINUTES, selectedReminderValue)
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        }
        return eventId
    }
}
