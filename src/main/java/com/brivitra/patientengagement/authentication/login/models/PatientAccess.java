/*
 * One element of the login answer's PatientAccesses list. Gson fills the account ID, name,
 * nickname and tags from their JSON keys, and any missing key leaves null.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A patient the logged-in user can access, as the login answer lists it.
 */
public class PatientAccess {
    @SerializedName("AccountID")
    private String accountId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Nickname")
    private String nickname;
    @SerializedName("Tags")
    private List<String> tags;

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the parsed list itself; null when the key was absent.
     */
    public List<String> getTags() {
        return tags;
    }
}
