/*
 * Carries one gateway request as getter and setter pairs plus a public oTP field. A caller creates
 * an object, sets mode and whichever fields that call uses, and hands it to Gson. The object holds
 * no logic, so the mode string alone tells the server how to read the rest.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the gateway calls (ISD, LOGIN, SCAN, DYK, OTP...); only mode and the fields the caller
 * sets are sent, because Gson leaves out null fields.
 */
public class ForceUpdateReq {

    /**
     * mode has no default, so under default Gson a request whose mode was never set is sent
     * without it.
     */
    @SerializedName("mode")
    @Expose
    private String mode;

    /**
     * deviceid, devicetype, mobile and sender use the same keys as in BackupDataReq and
     * CRMRequest, so the same values can be copied across the three bodies.
     */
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

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * scanid is a separate key from id, so setting one does not fill the other.
     */
    @SerializedName("scanid")
    @Expose
    private String scanid;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScanid() {
        return scanid;
    }

    public void setScanid(String scanid) {
        this.scanid = scanid;
    }

    /**
     * Public, so Kotlin callers write it as request.oTP; sent under the upper-case key "OTP".
     */
    @SerializedName("OTP")
    @Expose
    public String oTP;

}
