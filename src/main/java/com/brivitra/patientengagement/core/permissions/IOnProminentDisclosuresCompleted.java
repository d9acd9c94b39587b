package com.brivitra.patientengagement.core.permissions;

/**
 * Told when the prominent disclosures before a permission request are done.
 */
public interface IOnProminentDisclosuresCompleted {
}
