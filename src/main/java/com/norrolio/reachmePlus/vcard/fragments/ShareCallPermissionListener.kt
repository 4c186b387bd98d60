/*
 * Receives the result of a Dexter request for several permissions and, when all are granted, calls
 * the chosen contact's mobile number. It relies on LogFragment's mContext for the check and the
 * toast, and on its dialog, which it closes after starting the call.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class ShareCallPermissionListener(

    var contactDetails: ContactDetails?,
    var logFragment: LogFragment,

    ) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        // If any permission is denied, nothing happens and the dialog stays open.
        if (report.areAllPermissionsGranted()) {
            if (contactDetails!!.mobileNo != null) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:" + contactDetails!!.mobileNo)
                // ACTION_CALL needs CALL_PHONE. If that permission is missing, the method returns
                // without calling and without closing the dialog.
                if (ActivityCompat.checkSelfPermission(
                        logFragment.mContext!!, Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                logFragment.startActivity(callIntent)
                logFragment.dialog!!.dismiss()
            } else {
                Toast.makeText(logFragment.mContext, "contact number not found.", Toast.LENGTH_SHORT)
                    .show()

            }


        }
        report.isAnyPermissionPermanentlyDenied
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>,
        token: PermissionToken
    ) {
        // The request goes on at once, without showing any rationale to the user.
        token.continuePermissionRequest()
    }

}
