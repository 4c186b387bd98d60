/*
 * Filled by the caller through setters only and then written to JSON by Gson; nothing here reads
 * it back, so there are no getters.
 */
package com.norrolio.reachmePlus.vcard.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the checkwa.com WhatsApp number check.
 */
public class CheckwaRequest {

    @SerializedName("user")
    @Expose
    private String user;

    @SerializedName("apikey")
    @Expose
    private String apikey;

    @SerializedName("action")
    @Expose
    private String action;

    /**
     * num and cod are separate keys, and each string is sent unchanged.
     */
    @SerializedName("num")
    @Expose
    private String num;

    @SerializedName("cod")
    @Expose
    private String cod;

    public void setUser(String user) {
        this.user = user;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

}
