/*
 * Declares continuing-care access checks at encounter and patient scope. Its one fragment factory
 * requires an EncounterContext, so this interface builds only encounter-scoped content.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IContinuingCareComponentAPI extends IComponentAPI {
    ComponentAccessResult getContinuingCareAccess(EncounterContext encounterContext);
    ComponentAccessResult getPatientContinuingCareAccess(PatientContext patientContext);

    Fragment createContinuingCareFragment(EncounterContext encounterContext, Context context, String internalComponent);
}
