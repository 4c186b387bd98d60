/*
 * TedPermission listener whose granted and denied callbacks are both empty, so the result changes
 * nothing.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.gun0912.tedpermission.PermissionListener

import java.util.ArrayList

class EditContactPermissionListener : PermissionListener {
    override fun onPermissionGranted() {}
    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}

}
