// Stand-in for com.gun0912.tedpermission.PermissionListener (TedPermission 2.x), which no registry
// serves: the callback that TedPermission.check() answers.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    /** Every permission asked for is granted. */
    void onPermissionGranted();

    /** At least one permission is not granted; the list holds those, in the order asked. */
    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
