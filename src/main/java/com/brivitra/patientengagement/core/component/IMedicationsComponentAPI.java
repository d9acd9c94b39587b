/*
 * Declares medications access checks at patient and encounter scope and a fragment factory; the
 * factory takes an EncounterContext, so only encounter-scoped lists are built here.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI {
    ComponentAccessResult getMedicationsAccess(PatientContext patientContext);
    ComponentAccessResult getEncounterMedicationsAccess(EncounterContext encounterContext);
    Fragment createMedicationsFragment(EncounterContext encounterContext, String internalComponent);
}
