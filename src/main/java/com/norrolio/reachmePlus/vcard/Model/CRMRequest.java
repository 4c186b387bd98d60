/*
 * Holds the JSON body for the enterprise CRM calls. The account id, secrete and mode fields select
 * the operation, the search_* fields carry the FETCH keywords, and contact carries one record for
 * PUSH. The remaining top-level strings identify the device and the user. Under default Gson only
 * the fields a caller sets are written, so one class serves all three modes.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the enterprise CRM calls: mode AUTH, FETCH (search_* keywords) or PUSH (contact).
 */
public class CRMRequest {

    @SerializedName("accountid")
    @Expose
    private String accountid;

    /**
     * The JSON key is the literal "secrete". The Java name follows it, but only the annotation
     * string decides what is sent.
     */
    @SerializedName("secrete")
    @Expose
    private String secrete;

    @SerializedName("mode")
    @Expose
    private String mode;

    /**
     * The three search fields are set independently, and any left null is omitted, so a FETCH body
     * carries only the keywords that were set.
     */
    @SerializedName("search_firstname")
    @Expose
    private String search_firstname;

    @SerializedName("search_lastname")
    @Expose
    private String search_lastname;

    @SerializedName("search_organisation")
    @Expose
    private String search_organisation;

    @SerializedName("deviceid")
    @Expose
    private String deviceid;

    @SerializedName("devicetype")
    @Expose
    private String devicetype;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("sender")
    @Expose
    private String sender;

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getSecrete() {
        return secrete;
    }

    public void setSecrete(String secrete) {
        this.secrete = secrete;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSearch_firstname() {
        return search_firstname;
    }

    public void setSearch_firstname(String search_firstname) {
        this.search_firstname = search_firstname;
    }

    public String getSearch_lastname() {
        return search_lastname;
    }

    public void setSearch_lastname(String search_lastname) {
        this.search_lastname = search_lastname;
    }

    public String getSearch_organisation() {
        return search_organisation;
    }

    public void setSearch_organisation(String search_organisation) {
        this.search_organisation = search_organisation;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Null unless set; under default Gson a null contact is left out of the body, so AUTH and
     * FETCH bodies share this class without it.
     */
    @SerializedName("contact")
    @Expose
    private Contact contact;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * This is a separate shape from BackupDataReq.Contact. Keys such as "organization", "pinCode"
     * and "groupname" differ in spelling and case from that class's "organisation", "pincode" and
     * "groupName", so values copied between the two must be mapped field by field.
     */
    public static class Contact {

        @SerializedName("fname")
        @Expose
        public String fname;

        @SerializedName("lname")
        @Expose
        public String lname;

        @SerializedName("mobile")
        @Expose
        public String mobile;

        @SerializedName("email")
        @Expose
        public String email;

        @SerializedName("designation")
        @Expose
        public String designation;

        @SerializedName("organization")
        @Expose
        public String organization;

        @SerializedName("street")
        @Expose
        public String street;

        @SerializedName("city")
        @Expose
        public String city;

        @SerializedName("state")
        @Expose
        public String state;

        @SerializedName("pinCode")
        @Expose
        public String pinCode;

        @SerializedName("country")
        @Expose
        public String country;

        @SerializedName("groupname")
        @Expose
        public String groupname;

        /**
         * date is free text, and no format is enforced here.
         */
        @SerializedName("date")
        @Expose
        public String date;

        /**
         * workwesite and personalwesite are the literal keys; the server sees the annotation
         * string, not the Java name.
         */
        @SerializedName("workwesite")
        @Expose
        public String workwesite;

        @SerializedName("personalwesite")
        @Expose
        public String personalwesite;

        /**
         * email1 and email2 are extra addresses beside email, unlike BackupDataReq.Contact, which
         * numbers them email2 and email3.
         */
        @SerializedName("email1")
        @Expose
        public String email1;

        @SerializedName("email2")
        @Expose
        public String email2;

        @SerializedName("countryCode")
        @Expose
        public String countryCode;

        @SerializedName("country_flag")
        @Expose
        public String country_flag;
    }

}
