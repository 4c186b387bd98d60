/*
 * Acts on the image-source dialog for the edit screen by exact label: "Camera" calls captureImage,
 * "Gallery" opens a chooser whose result returns with the activity's REQ_SOURCE_CHOOSER, and other
 * labels are ignored.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore

class EditContactOpenImageListener(private val items: Array<String>, private val activity: EditContactActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        if (items[i] == "Camera") {
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            activity.captureImage()
        } else if (items[i] == "Gallery") {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), activity.REQ_SOURCE_CHOOSER)
        }
    }

}
