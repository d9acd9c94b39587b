/*
 * Holds the server's answer to a login, as Gson builds it from JSON. Gson fills each field from
 * the key named in its @SerializedName annotation, so a key's spelling matters more than the
 * field's name. The class has no setters, so values only ever come from parsing. A key missing
 * from the JSON leaves the Java default: null for strings, lists, objects and the Integer, false
 * for booleans and 0 for int and long.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a login, read with Gson.
 */
public class AuthenticateResponse {
    /**
     * The JSON key is "AccountID", with a capital "ID"; renaming the key breaks the mapping
     * without any error.
     */
    @SerializedName("AccountID")
    private String accountId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Username")
    private String username;
    @SerializedName("IsPatient")
    private boolean patient;
    @SerializedName("IsRestrictedToProxySubjectAccess")
    private boolean restrictedToProxySubjectAccess;
    @SerializedName("SuppressProxyNotice")
    private boolean proxyNoticeSuppressed;
    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("Tags")
    private List<String> tags;
    /**
     * Gson builds each element as a PatientAccess from the nested objects; null when the key is
     * absent.
     */
    @SerializedName("PatientAccesses")
    private List<PatientAccess> patientAccesses;
    /**
     * Parsed as a nested SessionTicket object; null when the key is absent.
     */
    @SerializedName("SessionTicket")
    private SessionTicket sessionTicket;
    @SerializedName("CsrfToken")
    private String csrfToken;
    @SerializedName("RedirectToHomeUrl")
    private String redirectToHomeUrl;
    @SerializedName("TermsConditions")
    private String termsConditions;
    /**
     * A boxed Integer, so a missing key gives null and can be told apart from a status of 0. The
     * primitive fields cannot make this distinction.
     */
    @SerializedName("CommunityConsentStatus")
    private Integer communityConsentStatus;
    @SerializedName("CanRefillRx")
    private boolean canRefillRx;
    /**
     * Each FeaturesNNNN value is held as a 64-bit long and is 0 when its key is absent.
     */
    @SerializedName("Features2011")
    private long features2011;
    @SerializedName("Features2012")
    private long features2012;
    @SerializedName("Features2013")
    private long features2013;
    @SerializedName("Features2014")
    private long features2014;
    @SerializedName("Features2015")
    private long features2015;
    @SerializedName("Features2016")
    private long features2016;
    @SerializedName("Features2017")
    private long features2017;
    @SerializedName("Features2018")
    private long features2018;
    @SerializedName("Features2019")
    private long features2019;
    @SerializedName("Features2020")
    private long features2020;
    @SerializedName("Features2021")
    private long features2021;
    @SerializedName("Features2022")
    private long features2022;
    @SerializedName("ShowNonProductionWarning")
    private boolean showNonProductionWarning;
    @SerializedName("IsFinlandEnv")
    private boolean finlandEnv;
    @SerializedName("IsUsingBluetoothBeacons")
    private boolean usingBluetoothBeacons;
    @SerializedName("RequiresCopyrightLink")
    private boolean requiresCopyrightLink;
    /**
     * The device trust status; absent when the server did not check the device.
     */
    @SerializedName("Status")
    private String status;
    /**
     * With the primitive booleans, an absent key reads the same as false.
     */
    @SerializedName("IsAllowed")
    private boolean allowed;
    @SerializedName("IsTrusted")
    private boolean trusted;
    @SerializedName("MaskedEmail")
    private String maskedEmail;
    @SerializedName("MaskedPhone")
    private String maskedPhone;
    /**
     * Minutes.
     */
    @SerializedName("SessionTimeout")
    private int sessionTimeout;
    /**
     * Minutes.
     */
    @SerializedName("KeepAliveInterval")
    private int keepAliveInterval;

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPatient() {
        return patient;
    }

    public boolean isRestrictedToProxySubjectAccess() {
        return restrictedToProxySubjectAccess;
    }

    public boolean isProxyNoticeSuppressed() {
        return proxyNoticeSuppressed;
    }

    /**
     * Returns the parsed list itself, not a copy, so a caller's changes show in this response. It
     * may be null.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * The same list instance as parsed, or null when the login answer had no PatientAccesses.
     */
    public List<PatientAccess> getPatientAccesses() {
        return patientAccesses;
    }

    public SessionTicket getSessionTicket() {
        return sessionTicket;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public String getRedirectToHomeUrl() {
        return redirectToHomeUrl;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    /**
     * May be null; see the field.
     */
    public Integer getCommunityConsentStatus() {
        return communityConsentStatus;
    }

    public boolean canRefillRx() {
        return canRefillRx;
    }

    public long getFeatures2011() {
        return features2011;
    }

    public long getFeatures2012() {
        return features2012;
    }

    public long getFeatures2013() {
        return features2013;
    }

    public long getFeatures2014() {
        return features2014;
    }

    public long getFeatures2015() {
        return features2015;
    }

    public long getFeatures2016() {
        return features2016;
    }

    public long getFeatures2017() {
        return features2017;
    }

    public long getFeatures2018() {
        return features2018;
    }

    public long getFeatures2019() {
        return features2019;
    }

    public long getFeatures2020() {
        return features2020;
    }

    public long getFeatures2021() {
        return features2021;
    }

    public long getFeatures2022() {
        return features2022;
    }

    public boolean shouldShowNonProductionWarning() {
        return showNonProductionWarning;
    }

    public boolean isFinlandEnv() {
        return finlandEnv;
    }

    public boolean isUsingBluetoothBeacons() {
        return usingBluetoothBeacons;
    }

    public boolean requiresCopyrightLink() {
        return requiresCopyrightLink;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }
}
