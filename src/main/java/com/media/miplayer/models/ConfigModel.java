/*
 * Mutable holder for configuration values, filled field by field through its setters. It has no
 * logic beyond getting and setting and applies no defaults of its own. Strings that were never set
 * read back as null, and flags read as false.
 */
package com.media.miplayer.models;

public class ConfigModel {

    private boolean adBannerVisible;
    private String adInterstitial;
    private boolean newVersion;
    /**
     * The three ib strings are independent of each other, and nothing here checks that they are
     * set together.
     */
    private String ibCode;
    private String ibMessage;
    private String ibUrl;

    public boolean isAdBannerVisible() {
        return false;
    }

    public void setAdBannerVisible(boolean adBannerVisible) {
        this.adBannerVisible = adBannerVisible;
    }

    public String getAdInterstitial() {
        return adInterstitial;
    }

    public void setAdInterstitial(String adInterstitial) {
        this.adInterstitial = adInterstitial;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public String getIbCode() {
        return ibCode;
    }

    public void setIbCode(String ibCode) {
        this.ibCode = ibCode;
    }

    public String getIbMessage() {
        return ibMessage;
    }

    public void setIbMessage(String ibMessage) {
        this.ibMessage = ibMessage;
    }

    public String getIbUrl() {
        return ibUrl;
    }

    public void setIbUrl(String ibUrl) {
        this.ibUrl = ibUrl;
    }
}
