/*
 * Receives an SMS broadcast, parses each PDU in the "pdus" extra into an SmsMessage, and appends
 * "SMS from", the sender address, " :" and the message body for each message to a local string.
 */
package com.norrolio.reachmePlus.vcard.sms_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.gsm.SmsMessage

class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var str = ""
        val smsExtra = intent.extras
        if (smsExtra != null) {
            // Without a "pdus" entry this cast to a non-null array throws.
            val pdus = smsExtra["pdus"] as Array<Any>
            val smsMessages = arrayOfNulls<SmsMessage>(pdus.size)
            var i = 0
            val length = smsMessages.size
            while (i < length) {
                smsMessages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray)
                str += "SMS from " + smsMessages[i]?.originatingAddress
                str += " :"
                val body = smsMessages[i]?.messageBody
                str += body + "\n"
                i++
            }
        }
    }

}
