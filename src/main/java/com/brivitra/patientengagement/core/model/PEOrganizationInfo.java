/*
 * Immutable record of an organization's ID, display name and whether it is external. All three are
 * set once in the constructor.
 */
package com.brivitra.patientengagement.core.model;

/**
 * The organization a piece of patient data comes from.
 */
public class PEOrganizationInfo {
    private final String orgId;
    private final String name;
    private final boolean external;

    /**
     * No argument is checked; a null ID or name is stored as given.
     */
    public PEOrganizationInfo(String orgId, String name, boolean external) {
        this.orgId = orgId;
        this.name = name;
        this.external = external;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public boolean isExternal() {
        return external;
    }
}
