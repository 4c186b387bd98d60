/*
 * Schedules, cancels and shows contact reminder alarms. setAlarm and setAlarmToNextDay give
 * AlarmManager an exact RTC_WAKEUP broadcast to DeviceAlarmReceiver, keyed by a numeric alarm id.
 * cancelAlarm rebuilds the same PendingIntent from that id to remove it, and showNotification
 * posts the notification that opens HomeMainActivity. resetAllAlarms and onNotificationMsg read
 * the NotesDb database through DatabasehelperNote, and each call opens and closes its own
 * connection. The alarm id is the request code that identifies each PendingIntent, so set, cancel
 * and the notification's content intent must use the same integer.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random

/**
 * The scheduling helpers live in the companion, so callers need no instance; only
 * onNotificationMsg needs one, and it keeps its database helper in mydb.
 */
class DeviceAlarmManager {

    companion object {
        /**
         * Intent extra keys; setAlarm and showNotification put the reminder text under
         * DEVICE_ALARM_ARG_MAC_ADDRESS.
         */
        const val DEVICE_ALARM_ARG_MAC_ADDRESS = "DEVICE_ALARM_ARG_MAC_ADDRESS"
        const val DEVICE_ALARM_ARG_DEVICE_ALARM_ID = "DEVICE_ALARM_ARG_DEVICE_ALARM_ID"
        const val DEVICE_ALARM_ARG_DEVICE_NAME = "DEVICE_ALARM_ARG_DEVICE_NAME"

        /**
         * Reads only the newest reminder (highest ID) for the given contact and schedules it with
         * setAlarm; if no row matches, nothing is scheduled. The row's comments, ID, time and date
         * go in as setAlarm's NoteComments, deviceAlarmId, time and date. The reminder's ID
         * therefore becomes the request code, and scheduling the same row again replaces its
         * earlier alarm.
         */
        fun resetAllAlarms(context: Context , StrMobileNo : String) {
            var mydb = DatabasehelperNote(context.applicationContext, "NotesDb", null, 1)
            // Latest reminder saved for the contact
            var strCall = "Select ID ,RemDate ,RemTime ,RemComments ,ContactId ,vchMobileNo  from tblReminder where ContactId="+DatabaseUtils.sqlEscapeString(StrMobileNo)+" order by ID desc LIMIT 1"
            // sqlEscapeString wraps the contact id in single quotes and doubles any inner quote,
            // e.g. O'Hara becomes 'O''Hara', so the value is compared as a string literal.
            var cursor = mydb.querydata(strCall)
            cursor.count
            cursor.moveToFirst()
            if (cursor != null && cursor.moveToFirst()) {
                // With LIMIT 1 this body runs at most once.
                do {
                    var StrMobileNo = cursor.getString(cursor.getColumnIndex("RemComments"))
                    var NoteDate = cursor.getString(cursor.getColumnIndex("ID"))
                    var noteTime = cursor.getString(cursor.getColumnIndex("RemTime"))
                    var notecomments = cursor.getString(cursor.getColumnIndex("RemDate"))

                    setAlarm(context,StrMobileNo,NoteDate,noteTime,notecomments)

                } while (cursor.moveToNext())
            }
            cursor.close()
            mydb.close()
        }

        /**
         * Schedules one exact alarm at the next occurrence of time, which must be "H:mm" or
         * "HH:mm"; any ":ss" part is ignored, and a value with no colon or with non-digit parts
         * throws. deviceAlarmId must parse as an Int because it becomes the request code. The
         * target comes from the clock time alone: today at that time, or tomorrow if that moment
         * has passed.
         */
        fun setAlarm(context: Context, NoteComments: String?, deviceAlarmId: String,time :String,date :String?) {

            var parts=time.split(":")
            val setcalendar = Calendar.getInstance()
            setcalendar.set(Calendar.HOUR_OF_DAY, parts[0].toInt())
            setcalendar.set(Calendar.MINUTE, parts[1].toInt())
            setcalendar.set(Calendar.SECOND, 0)

            val timeFormat = "dd.MM.yy, h:mm a"
            val df = SimpleDateFormat(timeFormat)
            df.format(setcalendar.getTime())

            // Example: at 09:00 a time of "07:30" has already passed today, so the alarm moves to
            // tomorrow at 07:30, while "18:15" stays today.
            if (System.currentTimeMillis() > setcalendar.timeInMillis) {
                setcalendar.add(Calendar.DATE, 1)
            }
            val intent = Intent(context, DeviceAlarmReceiver::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(DEVICE_ALARM_ARG_MAC_ADDRESS, NoteComments)
            val pendingIntent: PendingIntent
            // Matching ignores extras: the request code plus the receiver component decide which
            // PendingIntent is reused. FLAG_UPDATE_CURRENT gives an existing match the new extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId.toInt(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) // FLAG_IMMUTABLE
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // Each branch uses the exact-timing call available at that API level: set() is still
            // exact below KITKAT, and setExact is needed up to LOLLIPOP_MR1. Scheduling a
            // PendingIntent that AlarmManager already holds replaces the earlier alarm.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //if in doze mode, then setExactAndAllowWhileIdle must be used. otherwise it has no effect.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
            }
        }

        /**
         * Always schedules tomorrow, never today, because the day is added before the hour and
         * minute are set. hourOfDay from DateTimeHelper goes straight into HOUR_OF_DAY. Unlike
         * setAlarm, it also puts the int alarm id and the device name in the intent.
         */
        fun setAlarmToNextDay(context: Context, macAddress: String?, deviceAlarmId: Int, ampm: Int, hour: Int, minute: Int, deviceName: String?) {
            val hourOfDay = DateTimeHelper.convertTo24HourFormat(ampm, hour)

            val setcalendar = Calendar.getInstance()
            // Example: with hourOfDay 6 and minute 0, a call on Monday at 01:00 still gives
            // Tuesday 06:00, not Monday's later slot.
            setcalendar.add(Calendar.DATE, 1)
            setcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            setcalendar.set(Calendar.MINUTE, minute)
            setcalendar.set(Calendar.SECOND, 0)

            val timeFormat = "dd.MM.yy, h:mm a"
            val df = SimpleDateFormat(timeFormat)
            df.format(setcalendar.getTime())

            val intent = Intent(context, DeviceAlarmReceiver::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(DEVICE_ALARM_ARG_MAC_ADDRESS, macAddress)
            intent.putExtra(DEVICE_ALARM_ARG_DEVICE_ALARM_ID, deviceAlarmId)
            intent.putExtra(DEVICE_ALARM_ARG_DEVICE_NAME, deviceName)
            val pendingIntent: PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId, intent, PendingIntent.FLAG_IMMUTABLE) // FLAG_IMMUTABLE
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //if in doze mode, then setExactAndAllowWhileIdle must be used. otherwise it has no effect.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, setcalendar.timeInMillis, pendingIntent)
            }
        }

        /**
         * Rebuilds the broadcast PendingIntent for deviceAlarmId without extras or flags. It still
         * matches the one from setAlarm or setAlarmToNextDay, because neither is compared when
         * matching. The alarm is removed from AlarmManager, and the PendingIntent itself is then
         * cancelled. If none existed, getBroadcast creates one only for it to be cancelled.
         */
        fun cancelAlarm(context: Context, deviceAlarmId: Int) {
            val intent = Intent(context, DeviceAlarmReceiver::class.java)
            val pendingIntent: PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId, intent, PendingIntent.FLAG_IMMUTABLE) // FLAG_IMMUTABLE
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, deviceAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pendingIntent)
            pendingIntent.cancel()
        }

        /**
         * Posts a notification showing content; a tap opens HomeMainActivity with the text and the
         * alarm id as extras. deviceAlarmId must parse as an Int because it is the content
         * intent's request code. Notifications for the same id therefore share one PendingIntent,
         * and FLAG_UPDATE_CURRENT refreshes its extras.
         */
        fun showNotification(context: Context, deviceAlarmId: String, content: String?) {

            val title: String ="ReachmePlus"
            val isDeviceFound = BooleanArray(1)
            isDeviceFound[0] = false
            val CHANNEL_ID = "ReachmePlus"
            val CHANNEL_NAME: CharSequence = CHANNEL_ID
            // used for a random notification id
            val ran = Random()

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val alarmSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationIntent = Intent(context, HomeMainActivity::class.java)
            notificationIntent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
            notificationIntent.putExtra(DEVICE_ALARM_ARG_MAC_ADDRESS, content)
            notificationIntent.putExtra(DEVICE_ALARM_ARG_DEVICE_ALARM_ID, deviceAlarmId)

            // The back stack is built from the parent activities the manifest declares for
            // HomeMainActivity, with notificationIntent on top.
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(HomeMainActivity::class.java)

            stackBuilder.addNextIntent(notificationIntent)

            val contentIntent =
                stackBuilder.getPendingIntent(
                    deviceAlarmId.toInt(),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            val mBuilder: NotificationCompat.Builder
            // From O a channel is required. Calling createNotificationChannel again with an
            // existing id does not change its importance, lights or vibration, so changes to those
            // settings only apply once the channel is new.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                mChannel.enableLights(true)
                mChannel.enableVibration(true)
                mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                mChannel.setShowBadge(true)
                notificationManager.createNotificationChannel(mChannel)


                // setStyle is called twice, and the later BigTextStyle with content replaces the
                // one with title. From O, sound, vibration and priority come from the channel
                // rather than from these builder calls.
                mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(title))
                    .setLargeIcon(drawableToBitmap(context.resources.getDrawable(R.drawable.ic_reach_me_logo)))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(alarmSound)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(content)).setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(context.resources.getColor(R.color.colorPrimary))
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // This builder takes no channel id; below O, the priority and sound set on the
                // notification decide how it alerts.
                mBuilder = NotificationCompat.Builder(context)

                mBuilder.setSmallIcon(R.drawable.ic_reach_me_logo)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setLargeIcon(drawableToBitmap(context.resources.getDrawable(R.drawable.ic_reach_me_logo)))
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                    .setContentText(content)
                    .setSound(alarmSound)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setColor(context.resources.getColor(R.color.colorPrimary))
                    .setContentIntent(contentIntent)
            } else {
                // Below LOLLIPOP no content title is set, only the content text.
                mBuilder = NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_reach_me_logo)
                    .setAutoCancel(true)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(content)).setContentText(content)
                    .setLargeIcon(drawableToBitmap(context.resources.getDrawable(R.drawable.ic_reach_me_logo)))
                    .setColor(context.resources.getColor(android.R.color.transparent))
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSound(alarmSound)

            }
            // nextInt(1000) picks an id from 0 to 999; if it equals the id of a notification still
            // showing, that one is replaced rather than a new one added.
            notificationManager.notify(ran.nextInt(1000), mBuilder.build())
        }

        /**
         * Returns the drawable's own bitmap when it is a BitmapDrawable; otherwise it draws the
         * drawable once at its intrinsic size into a new ARGB_8888 bitmap. Drawables with no
         * intrinsic size report -1, which createBitmap rejects, so the resource passed in must
         * have a fixed size.
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {

            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }

            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            // A drawable renders into its bounds, so they must be set to cover the whole bitmap
            // before draw.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
            drawable.draw(canvas)
            return bitmap
        }
    }
    /**
     * Assigned on each onNotificationMsg call and closed before that call returns.
     */
    lateinit var mydb: DatabasehelperNote

    /**
     * Returns the NoteComments of the newest note (highest ID) for the contact, or an empty string
     * if the contact has none.
     */
    fun onNotificationMsg( context: Context,MobileNo:String):String
    {
        var strNote = ""
        // Latest note saved for the contact
        mydb = DatabasehelperNote(context.applicationContext, "NotesDb", null, 1)
        var strCall = "Select ID ,NoteDate ,NoteComments ,ContactId ,vchMobileNo  from tblNotes where ContactId="+DatabaseUtils.sqlEscapeString(MobileNo)+" order by ID desc LIMIT 1"
        var cursor = mydb.querydata(strCall)
        cursor.count
        cursor.moveToFirst()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // With LIMIT 1 the loop runs at most once, so strNote ends as that single row's
                // text.
                var StrMobileNo = cursor.getString(cursor.getColumnIndex("NoteComments"))
                strNote = StrMobileNo

            } while (cursor.moveToNext())
        }
        cursor.close()
        mydb.close()
        return strNote
    }
}
