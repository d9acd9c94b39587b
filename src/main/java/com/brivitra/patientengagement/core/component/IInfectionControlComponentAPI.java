/*
 * Declares infection-control access checks, an enabled flag per UserContext, and fragment
 * factories with and without a title. Its view builders host in either a Fragment or a
 * FragmentActivity and take a phonebook entry, a theme and a LiveModel instead of a
 * PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IInfectionControlComponentAPI extends IComponentAPI {
    ComponentAccessResult getInfectionControlAccess(PatientContext patientContext);
    Fragment createInfectionControlFragment(PatientContext patientContext);
    boolean isInfectionControlEnabled(UserContext userContext);

    Fragment createInfectionControlFragmentWithTitle(PatientContext patientContext, String title);

    /**
     * Has the same argument list as createInfectionControlActivityView, except that the host is a
     * Fragment instead of a FragmentActivity.
     */
    View createInfectionControlView(Context context, Fragment fragment, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme, LiveModel model);

    ComponentAccessResult getPatientInfectionControlAccess(PatientContext patientContext);

    View createInfectionControlActivityView(Context context, FragmentActivity fragmentActivity, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme, LiveModel model);
}
