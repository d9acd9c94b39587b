package com.brivitra.patientengagement.core.session;

/**
 * The person who logged in to an organization.
 */
public interface IPEUser extends IPEPerson {
}
