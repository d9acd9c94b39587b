/*
 * Declares document access checks at encounter and patient scope and one fragment factory per
 * scope. The encounter factory also takes an internal component string and a flag for whether
 * external cached documents exist.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMyDocumentsComponentAPI extends IComponentAPI {
    ComponentAccessResult getEncounterDocumentsAccess(EncounterContext encounterContext);
    ComponentAccessResult getDocumentsAccess(PatientContext patientContext);

    Fragment createMyDocumentsFragment(PatientContext patientContext, Context context);

    Fragment createEncounterDocumentsFragment(EncounterContext encounterContext, Context context, String internalComponent, boolean hasExternalCachedDocuments);
}
