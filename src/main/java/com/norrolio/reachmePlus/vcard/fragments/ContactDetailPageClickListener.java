/*
 * Binds a ContactDetails object, seven contact strings and the detail page. On a view click it
 * passes them, and the clicked view, to a static relay on ContactDetailPage.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;

import com.norrolio.reachmePlus.vcard.Model.ContactDetails;

public final class ContactDetailPageClickListener implements View.OnClickListener {
    private final ContactDetails details;
    private final String name;
    private final String phone;
    private final String email;
    private final String company;
    private final String title;
    private final String address;
    private final String website;
    private final ContactDetailPage page;

    public ContactDetailPageClickListener(ContactDetails details, String name, String phone, String email, String company, String title, String address, String website, ContactDetailPage page) {
        this.details = details;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.company = company;
        this.title = title;
        this.address = address;
        this.website = website;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // Unlike the card info listeners, the owning page comes after the data rather than first.
        // The page reference stays reachable for as long as a view keeps this listener.
        ContactDetailPage.relayDetailClick(this.details, this.name, this.phone, this.email, this.company, this.title, this.address, this.website, this.page, view);
    }
}
