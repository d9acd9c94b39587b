package com.brivitra.patientengagement.core.session;

/**
 * One encounter of a patient, the scope of the encounter-level component screens.
 */
public class EncounterContext {
}
