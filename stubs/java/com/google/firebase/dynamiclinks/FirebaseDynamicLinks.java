// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links, whose
// service cannot be reached from here; the served firebase-dynamic-links stays out of the build).
// createDynamicLink() gives the DynamicLink.Builder; getDynamicLink(intent) reads the dynamic link
// the app was opened with: an intent whose data carries a "link" query parameter (a long dynamic
// link such as https://x.page.link/?link=...&apn=...) gives PendingDynamicLinkData with that deep
// link; any other intent gives null, as the real one does for an intent without a dynamic link.
// Both answer through a completed gms Task (the served play-services-tasks).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    protected FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(link != null ? new PendingDynamicLinkData(Uri.parse(link)) : null);
    }
}
