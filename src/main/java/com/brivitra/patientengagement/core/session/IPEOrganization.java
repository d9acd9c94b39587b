/*
 * The organization ID is the top-level key ContextProvider groups users under.
 */
package com.brivitra.patientengagement.core.session;

/**
 * An organization whose users and patients the {@link ContextProvider} registers.
 */
public interface IPEOrganization {
    String getOrgId();
}
