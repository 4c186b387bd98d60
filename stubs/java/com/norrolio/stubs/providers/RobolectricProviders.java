// Part of the stand-ins for the phone's contacts and calendar providers (ContactsStandIn,
// CalendarStandIn): registers one with the host's content resolver. The host is Robolectric, which
// is on the test class path only, so it is reached by name:
// Robolectric.setupContentProvider(providerClass, authority).
package com.norrolio.stubs.providers;

import android.content.ContentProvider;

final class RobolectricProviders {

    private RobolectricProviders() {
    }

    static <T extends ContentProvider> T setUp(Class<T> providerClass, String authority) {
        try {
            Object provider = Class.forName("org.robolectric.Robolectric")
                    .getMethod("setupContentProvider", Class.class, String.class)
                    .invoke(null, providerClass, authority);
            return providerClass.cast(provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric is needed to register " + providerClass.getName(), e);
        }
    }
}
