/*
 * Holds a card's uri, id, name, phone and email, fixed at construction. On a dialog button press
 * it hands them, with the dialog and the pressed button index, to a static relay on the card info
 * fragment.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.content.DialogInterface;
import android.net.Uri;

public final class CardInfoDeleteClickListener implements DialogInterface.OnClickListener {
    private final CardInfoFragment fragment;
    private final Uri uri;
    private final long id;
    private final String name;
    private final String phone;
    private final String email;

    public CardInfoDeleteClickListener(CardInfoFragment fragment, Uri uri, long id, String name, String phone, String email) {
        this.fragment = fragment;
        this.uri = uri;
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Nothing is checked here; the button index goes through unchanged.
        CardInfoFragment.relayDialogClick(this.fragment, this.uri, this.id, this.name, this.phone, this.email, dialogInterface, n);
    }
}
