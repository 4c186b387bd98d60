/*
 * Stores the owning fragment and eight contact strings: first and last name, phone, email,
 * company, title, address and website. When a view is clicked it forwards all of them, and the
 * clicked view, to a static share relay on the card info fragment.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;

public final class CardInfoPopupShareClickListener implements View.OnClickListener {
    private final CardInfoFragment fragment;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String email;
    private final String company;
    private final String title;
    private final String address;
    private final String website;

    public CardInfoPopupShareClickListener(CardInfoFragment fragment, String firstName, String lastName, String phone, String email, String company, String title, String address, String website) {
        this.fragment = fragment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.company = company;
        this.title = title;
        this.address = address;
        this.website = website;
    }

    @Override
    public final void onClick(View view) {
        // The strings are those given at construction, so a card edited after this listener is
        // attached is shared with its old values unless a new listener replaces this one.
        CardInfoFragment.relayPopupShareClick(this.fragment, this.firstName, this.lastName, this.phone, this.email, this.company, this.title, this.address, this.website, view);
    }
}
