package com.norrolio.reachmePlus.vcard.Utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the reminder alarms set by DeviceAlarmManager: shows the reminder's notification, whose
 * text is the note carried in DEVICE_ALARM_ARG_MAC_ADDRESS.
 */
class DeviceAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val deviceAlarmId = intent.getIntExtra(DeviceAlarmManager.DEVICE_ALARM_ARG_DEVICE_ALARM_ID, 0)
        DeviceAlarmManager.showNotification(context, deviceAlarmId.toString(), intent.getStringExtra(DeviceAlarmManager.DEVICE_ALARM_ARG_MAC_ADDRESS))
    }
}
