/*
 * Handles a pick from a list of image sources. The label at the tapped index chooses between
 * camera capture through the activity and an image picker whose result returns under
 * REQ_SOURCE_CHOOSER. Any label other than Camera or Gallery does nothing.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore

internal class HomeMainActivityOpenImage1(private val items: Array<String>, private val homeActivity: HomeMainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Matching is by exact string, so items must hold these labels exactly as written. i
        // indexes items directly.
        if (items[i] == "Camera") {

            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            homeActivity.captureImage()
        } else if (items[i] == "Gallery") {
            val action: String
            // ACTION_OPEN_DOCUMENT exists from KitKat (API 19) onward; older versions use
            // ACTION_PICK. Both intents carry the read and persistable grant flags.
            action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent.ACTION_OPEN_DOCUMENT
            } else {
                Intent.ACTION_PICK
            }
            homeActivity.startActivityForResult(Intent(action,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION),
                    homeActivity.REQ_SOURCE_CHOOSER)
        }
    }
}
