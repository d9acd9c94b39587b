/*
 * Declares how other components get Intents that open appointment screens (list, detail, check-in
 * and a general entry point). A small provider interface describes one appointment by id, virtual
 * flag and organization info.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IAppointmentComponentAPI extends IComponentAPI {
    public interface IAppointmentProvider {
        public String getId();

        public boolean isVirtual();

        public PEOrganizationInfo getOrganizationInfo();
    }

    //Navigational Intent builders
    public Intent createAppointmentListIntent(PatientContext patientContext, Context context, String internalComponent);
    /**
     * Unlike the other builders, this takes no PatientContext; the appointment is identified only
     * through the provider.
     */
    public Intent createAppointmentDetailIntent(Context context, IAppointmentProvider apptProvider);
    public Intent createCheckInIntent(PatientContext patientContext, Context context, String appointmentId);
    public Intent createAppointmentIntent(PatientContext patientContext, Context context, String internalComponent, String messageBase64Encoded);

}
