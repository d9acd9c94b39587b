/*
 * The account ID is the key ContextProvider stores both users and patients by.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A person known to an organization: the logged-in user or a patient the user can access.
 */
public interface IPEPerson {
    String getAccountId();
}
