// Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission 2.x), which no registry
// serves. check() asks the platform for each permission (checkSelfPermission) and answers the
// listener at once: granted when all are, otherwise denied with the list of those that are not.
// It shows no system request or rationale/denied dialogs: the messages and button text are kept
// only. Under Robolectric a test grants permissions with ShadowApplication.grantPermissions.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence rationaleMessage;
        private CharSequence deniedMessage;
        private CharSequence gotoSettingButtonText;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRationaleMessage(CharSequence rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setGotoSettingButtonText(CharSequence gotoSettingButtonText) {
            this.gotoSettingButtonText = gotoSettingButtonText;
            return this;
        }

        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
