/*
 * Holds a ContactDetails object, seven contact strings and the log fragment. On a view click it
 * forwards all of them, with the clicked view, to a static relay on LogFragment.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;

import com.norrolio.reachmePlus.vcard.Model.ContactDetails;

public final class LogFragmentClickListener implements View.OnClickListener {
    private final ContactDetails details;
    private final String name;
    private final String phone;
    private final String email;
    private final String company;
    private final String title;
    private final String address;
    private final String website;
    private final LogFragment fragment;

    public LogFragmentClickListener(ContactDetails details, String name, String phone, String email, String company, String title, String address, String website, LogFragment fragment) {
        this.details = details;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.company = company;
        this.title = title;
        this.address = address;
        this.website = website;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Same shape and argument order as the contact detail page listener: the fragment comes
        // second to last and the view last. Holding the fragment here keeps it reachable while any
        // view still has this listener.
        LogFragment.relayLogClick(this.details, this.name, this.phone, this.email, this.company, this.title, this.address, this.website, this.fragment, view);
    }
}
