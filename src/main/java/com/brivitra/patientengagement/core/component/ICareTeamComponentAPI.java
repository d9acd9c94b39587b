/*
 * Declares care-team access checks and fragment factories at two scopes: an EncounterContext for
 * one encounter and a PatientContext for the patient as a whole.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ICareTeamComponentAPI extends IComponentAPI {
    //Access methods
    ComponentAccessResult getEncounterCareTeamAccess(EncounterContext encounterContext);
    ComponentAccessResult getCareTeamAccess(PatientContext patientContext);

    Fragment createCareTeamFragment(EncounterContext encounterContext, String internalComponent);

    Fragment createPatientCareTeamFragment(PatientContext patientContext, String internalComponent);

    /**
     * Takes the arguments of createCareTeamFragment plus a caller-supplied title string.
     */
    Fragment createCareTeamFragmentWithTitle(EncounterContext encounterContext, String internalComponent, String title);
}
