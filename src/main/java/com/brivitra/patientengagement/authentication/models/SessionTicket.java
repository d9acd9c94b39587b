/*
 * Gson fills the token from the "Token" key, and the class exposes no getter for it.
 */
package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * The ticket the server issues for a logged-in session.
 */
public class SessionTicket {
    @SerializedName("Token")
    private String token;
}
