/*
 * Declares education-content access checks, fragment factories for encounter documents and an
 * education list, and a web-view fragment factory for one education item. Of the three access
 * methods, one takes an EncounterContext and two take a PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IEducationComponentAPI extends IComponentAPI {

    ComponentAccessResult getEncounterEducationAccess(EncounterContext encounterContext);

    /**
     * forLegacyCareTeam is a Boolean wrapper, so null is a possible third value besides true and
     * false.
     */
    Fragment createEncounterDocumentsFragment(EncounterContext encounterContext, String source, Boolean forLegacyCareTeam);

    Fragment createEducationListFragment(PatientContext patientContext, String internalComponent);

    ComponentAccessResult getPatientEducationAccess(PatientContext patientContext);

    ComponentAccessResult getEducationAccess(PatientContext patientContext);

    Bundle buildEducationArguments(PatientContext patientContext, String id);

    /**
     * The last two arguments style a button: one as a ButtonStyle nested in the web-view fragment
     * type, the other as a color passed as a String.
     */
    MyChartWebViewFragment createEducationWebFragment(PatientContext patientContext,
                                                      String educationId,
                                                      String source,
                                                      String orgId,
                                                      String infoId,
                                                      boolean showPdfLink,
                                                      MyChartWebViewFragment.ButtonStyle keepMeInMyChartButtonStyle,
                                                      String keepMeInMyChartButtonColor);
}
