/*
 * Holds the JSON body sent for a backup: device and user identifiers at the top level, one Profile
 * with the user's names, and a list of Contact entries. Gson maps each field to the key in its
 * @SerializedName, so renaming a Java field is harmless, but changing an annotation string changes
 * what is sent. The top-level fields go through getters and setters, while Contact exposes public
 * fields that callers fill directly.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of the BACKUP gateway call. Profile and Contact are also the shapes RestoreDataRes reads
 * back, so their field names are the JSON keys of both directions.
 */
public class BackupDataReq {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("mode")
    @Expose
    private String mode;

    /**
     * This is a string, not a date type, so Gson sends it exactly as it was set.
     */
    @SerializedName("lastbackup")
    @Expose
    private String lastbackup;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLastbackup() {
        return lastbackup;
    }

    public void setLastbackup(String lastbackup) {
        this.lastbackup = lastbackup;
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

    @SerializedName("profile")
    @Expose
    private Profile profile;

    /**
     * Default Gson leaves a null list out of the body but sends an empty list as [].
     */
    @SerializedName("contacts")
    @Expose
    private List<Contact> contacts;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Holds only the first and last name; when reading, Gson ignores any other key in a profile
     * object.
     */
    public static class Profile {

        @SerializedName("fname")
        @Expose
        private String fname;

        @SerializedName("lname")
        @Expose
        private String lname;

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getLname() {
            return lname;
        }

        public void setLname(String lname) {
            this.lname = lname;
        }
    }

    /**
     * The fields are public so code can fill an entry without setters; under default Gson, each
     * one left null is omitted from the JSON.
     */
    public static class Contact {

        @SerializedName("fname")
        @Expose
        public String fname;

        @SerializedName("lname")
        @Expose
        public String lname;

        @SerializedName("address")
        @Expose
        public String address;

        @SerializedName("webAddress")
        @Expose
        public String webAddress;

        @SerializedName("title")
        @Expose
        public String title;

        /**
         * The key is the camelCase "mobileNo" here, unlike the top-level "mobile"; each annotation
         * string must match the server's key exactly.
         */
        @SerializedName("mobileNo")
        @Expose
        public String mobileNo;

        @SerializedName("email")
        @Expose
        public String email;

        @SerializedName("organisation")
        @Expose
        public String organisation;

        @SerializedName("groupName")
        @Expose
        public String groupName;

        @SerializedName("designation")
        @Expose
        public String designation;

        @SerializedName("state")
        @Expose
        public String state;

        @SerializedName("city")
        @Expose
        public String city;

        @SerializedName("country")
        @Expose
        public String country;

        @SerializedName("pincode")
        @Expose
        public String pincode;

        @SerializedName("street")
        @Expose
        public String street;

        @SerializedName("profileImagePath")
        @Expose
        public String profileImagePath;

        @SerializedName("note")
        @Expose
        public String note;

        /**
         * email2 and email3 sit beside email, so there is no email1 key, unlike
         * CRMRequest.Contact, which has email, email1 and email2.
         */
        @SerializedName("email2")
        @Expose
        public String email2;

        @SerializedName("email3")
        @Expose
        public String email3;

        /**
         * countryCode and country_flag mix camelCase and snake_case; each annotation string is the
         * exact key and must not be normalized.
         */
        @SerializedName("countryCode")
        @Expose
        public String countryCode;

        @SerializedName("country_flag")
        @Expose
        public String country_flag;

        @SerializedName("telephone2")
        @Expose
        public String telephone2;

        @SerializedName("workWebsite")
        @Expose
        public String workWebsite;

        @SerializedName("personalWebsite")
        @Expose
        public String personalWebsite;

        /**
         * The home* group holds a second address, while street, city, state, country and pincode
         * above hold the first. The zip key is homeZip here but pincode for the first address.
         */
        @SerializedName("homeStreet")
        @Expose
        public String homeStreet;

        @SerializedName("homeCity")
        @Expose
        public String homeCity;

        @SerializedName("homeState")
        @Expose
        public String homeState;

        @SerializedName("homeZip")
        @Expose
        public String homeZip;

        @SerializedName("homeCountry")
        @Expose
        public String homeCountry;
    }

}
