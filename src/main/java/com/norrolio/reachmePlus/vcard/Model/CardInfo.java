/*
 * Receives the scan answer from JSON through Gson, which fills the private fields by reflection.
 * Callers read them only through the getters, since there are no setters. Every value is a string,
 * including the mobile number, so a leading zero or plus sign is kept as sent.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The card-scan (OCR) answer; a key the server did not find stays null.
 */
public class CardInfo {

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    /**
     * The snake_case keys mobile_no, email_id, company_name and country_name are matched by the
     * annotations, and the getters keep the same underscores.
     */
    @SerializedName("mobile_no")
    @Expose
    private String mobile_no;

    @SerializedName("email_id")
    @Expose
    private String email_id;

    @SerializedName("company_name")
    @Expose
    private String company_name;

    @SerializedName("country_name")
    @Expose
    private String country_name;

    @SerializedName("street")
    @Expose
    private String street;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

}
