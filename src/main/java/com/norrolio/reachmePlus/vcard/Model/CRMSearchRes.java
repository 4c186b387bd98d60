/*
 * Reads two kinds of JSON with one Gson model: a FETCH element fills fname through company, and a
 * Dynamics query fills value. Whichever shape arrives, the fields of the other stay null, so a
 * reader checks which part is present. The top-level fields have only getters and are filled by
 * Gson through reflection.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Two answers in one class: an element of the enterprise FETCH list (fname...email), and the
 * Dynamics contacts query, whose "value" array holds MValue rows.
 */
public class CRMSearchRes {

    @SerializedName("fname")
    @Expose
    private String fname;

    @SerializedName("lname")
    @Expose
    private String lname;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * company belongs to the FETCH element; Dynamics rows carry their own company inside MValue.
     */
    @SerializedName("company")
    @Expose
    private String company;

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Null for a FETCH element; for a Dynamics answer, an empty array gives an empty list, meaning
     * no rows came back.
     */
    @SerializedName("value")
    @Expose
    private List<MValue> value;

    public List<MValue> getValue() {
        return value;
    }

    public void setValue(List<MValue> value) {
        this.value = value;
    }

    /**
     * One Dynamics contact; Serializable because it travels in an Intent extra.
     */
    public static class MValue implements Serializable {

        @SerializedName("firstname")
        @Expose
        public String firstname;

        @SerializedName("lastname")
        @Expose
        public String lastname;

        @SerializedName("fullname")
        @Expose
        public String fullname;

        @SerializedName("mobilephone")
        @Expose
        public String mobilephone;

        @SerializedName("company")
        @Expose
        public String company;

        /**
         * The Java name drops the trailing 1, so code uses emailaddress while the JSON key is
         * emailaddress1.
         */
        @SerializedName("emailaddress1")
        @Expose
        public String emailaddress;

        @SerializedName("jobtitle")
        @Expose
        public String jobtitle;

        /**
         * Only the address1_* keys are mapped, so only the first address is read.
         */
        @SerializedName("address1_line1")
        @Expose
        public String address1_line1;

        @SerializedName("address1_city")
        @Expose
        public String address1_city;

        @SerializedName("address1_stateorprovince")
        @Expose
        public String address1_stateorprovince;

        @SerializedName("address1_country")
        @Expose
        public String address1_country;

        @SerializedName("address1_postalcode")
        @Expose
        public String address1_postalcode;
    }

}
