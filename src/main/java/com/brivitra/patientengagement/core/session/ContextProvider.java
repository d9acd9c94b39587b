/*
 * Keeps one process-wide registry of logged-in users and their patients, plus the current theme.
 * Users sit in a map keyed by organization ID and then by account ID. Patients sit in a map keyed
 * by the UserContext object and then by the patient's account ID. setUsers must run before
 * setPatients or any lookup for that user, since every patient operation first resolves the user
 * through getUserContext. resetContexts undoes both levels for one organization.
 */
package com.brivitra.patientengagement.core.session;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the users and patients of each organization, keyed by organization ID and then by
 * account ID.
 */
public final class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();

    private final Map<String, Map<String, UserContext>> users = new HashMap<>();
    /**
     * Keyed by UserContext instance. UserContext does not override equals or hashCode, so keys
     * match by identity. Re-registering a user with setUsers creates a new UserContext, and
     * patients registered under the old one are no longer found until setPatients runs again.
     */
    private final Map<UserContext, Map<String, PatientContext>> patients = new HashMap<>();
    private IPETheme currentTheme;

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return instance;
    }

    /**
     * The theme of the organization the user is logged in to, or null before a login.
     */
    @Nullable
    public static IPETheme getCurrentTheme() {
        // Static, yet it reads the singleton's field, so it sees what setCurrentTheme stored.
        return instance.currentTheme;
    }

    public void setCurrentTheme(@Nullable IPETheme theme) {
        currentTheme = theme;
    }

    /**
     * The registered context of the user in the organization, or null if none is registered.
     */
    @Nullable
    public UserContext getUserContext(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        // An organization with no registered users gives null here, as does an unknown account ID.
        Map<String, UserContext> orgUsers = users.get(organization.getOrgId());
        return orgUsers == null ? null : orgUsers.get(user.getAccountId());
    }

    /**
     * The registered context of the patient for the user in the organization, or null if none is
     * registered.
     */
    @Nullable
    public PatientContext getPatientContext(@Nullable IPEOrganization organization, @Nullable IPEUser user, @Nullable IPEPerson patient) {
        // Resolves the user first, so an unregistered user or organization yields null before the
        // patient is looked at.
        UserContext userContext = getUserContext(organization, user);
        if (userContext == null || patient == null) {
            return null;
        }
        Map<String, PatientContext> userPatients = patients.get(userContext);
        return userPatients == null ? null : userPatients.get(patient.getAccountId());
    }

    /**
     * Drops every user and patient registered for the organization.
     */
    public void resetContexts(@Nullable IPEOrganization organization) {
        if (organization == null) {
            return;
        }
        // The removed map supplies the UserContext keys needed to drop the matching patient maps.
        Map<String, UserContext> orgUsers = users.remove(organization.getOrgId());
        if (orgUsers != null) {
            for (UserContext userContext : orgUsers.values()) {
                patients.remove(userContext);
            }
        }
    }

    /**
     * Adds or replaces users of the organization by account ID. Users already registered but
     * missing from the list are kept, and for duplicate IDs the last one wins. A null organization
     * does nothing, while a null list throws NullPointerException.
     */
    public void setUsers(@Nullable IPEOrganization organization, List<IPEUser> userList) {
        if (organization == null) {
            return;
        }
        // Creates the per-organization map only the first time the organization is seen.
        Map<String, UserContext> orgUsers = users.computeIfAbsent(organization.getOrgId(), key -> new HashMap<>());
        for (IPEUser user : userList) {
            orgUsers.put(user.getAccountId(), new UserContext(organization, user));
        }
    }

    /**
     * Registers the patients of a user already registered with {@link #setUsers}.
     */
    public void setPatients(@Nullable IPEOrganization organization, @Nullable IPEUser user, List<? extends IPEPerson> patientList) {
        // An unregistered user makes this a silent no-op.
        UserContext userContext = getUserContext(organization, user);
        if (userContext == null) {
            return;
        }
        // A fresh map replaces the user's whole patient set rather than merging into it; for
        // duplicate account IDs the last one wins.
        Map<String, PatientContext> userPatients = new HashMap<>();
        for (IPEPerson patient : patientList) {
            userPatients.put(patient.getAccountId(), new PatientContext(userContext, patient));
        }
        patients.put(userContext, userPatients);
    }
}
