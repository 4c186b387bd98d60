/*
 * Places a phone call to the contact's mobile number once Dexter reports that every requested
 * permission is granted. The number goes into a tel: URI on an ACTION_CALL intent started from
 * ContactDetailPage. A null number shows a toast, and if any permission is refused nothing
 * happens.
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

internal class VoiceCallPermissionListener(private val contact: ContactDetails, private val contactDetailPage: ContactDetailPage) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {
            if (contact.mobileNo != null) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:" + contact.mobileNo)
                // CALL_PHONE is checked again right before the call starts. If it is not granted,
                // the method returns silently, since ACTION_CALL without it raises a
                // SecurityException.
                if (ActivityCompat.checkSelfPermission(contactDetailPage,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                contactDetailPage.startActivity(callIntent)
            } else {
                Toast.makeText(contactDetailPage, "contact number not found.", Toast.LENGTH_SHORT).show()
            }
        }
        // check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied) {
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        // Continuing skips any explanation and lets the system permission dialog appear again.
        token.continuePermissionRequest()
    }

}
