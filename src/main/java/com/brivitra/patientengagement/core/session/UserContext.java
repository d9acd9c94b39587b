/*
 * Pairs a user with the organization logged in to. The constructor is package-private, and with no
 * equals or hashCode override, ContextProvider's patient map matches these by identity.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A user logged in to an organization.
 */
public class UserContext {
    private final IPEOrganization organization;
    private final IPEUser user;

    UserContext(IPEOrganization organization, IPEUser user) {
        this.organization = organization;
        this.user = user;
    }
}
