/*
 * Keeps a phone number, photo uri, contact id, display name and organization, set at construction.
 * When a dialog button is pressed it passes them, with the dialog and button index, to a static
 * save relay on the card info fragment.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.content.DialogInterface;
import android.net.Uri;

public final class CardInfoSaveContactClickListener implements DialogInterface.OnClickListener {
    private final CardInfoFragment fragment;
    private final String phone;
    private final Uri photoUri;
    private final long contactId;
    private final String displayName;
    private final String organization;

    public CardInfoSaveContactClickListener(CardInfoFragment fragment, String phone, Uri photoUri, long contactId, String displayName, String organization) {
        this.fragment = fragment;
        this.phone = phone;
        this.photoUri = photoUri;
        this.contactId = contactId;
        this.displayName = displayName;
        this.organization = organization;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Arguments follow constructor order with the dialog and button index appended, so any
        // change to the relay's parameter list must be mirrored here.
        CardInfoFragment.relaySaveContactWithPhone(this.fragment, this.phone, this.photoUri, this.contactId, this.displayName, this.organization, dialogInterface, n);
    }
}
