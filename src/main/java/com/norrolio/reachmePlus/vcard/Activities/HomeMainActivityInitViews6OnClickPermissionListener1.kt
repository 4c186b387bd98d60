/*
 * Connects a TedPermission request to the activity: once the permissions are granted it calls
 * openImage.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.gun0912.tedpermission.PermissionListener

internal class HomeMainActivityInitViews6OnClickPermissionListener1(private val homeActivity: HomeMainActivity) : PermissionListener {

    override fun onPermissionGranted() {
        homeActivity.openImage()
    }

    /**
     * A denial is ignored, so nothing is shown to the user.
     */
    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
}
