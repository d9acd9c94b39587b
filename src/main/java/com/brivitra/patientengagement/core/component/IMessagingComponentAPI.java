/*
 * Declares the messaging contract: access checks, web-view fragment factories for encounter,
 * provider, compose, list and new-message screens, and Bundle builders for arguments by component,
 * recipient, thread, provider or deep link. IMessageProvider describes a provider by organization,
 * encrypted-id flag, primary-care flag and type, id, name, photo URL and an out-of-contact end
 * date.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

public interface IMessagingComponentAPI extends IComponentAPI {
    public interface IMessageProvider {
        public PEOrganizationInfo getPEOrganizationForMessage();
        public boolean isIdEncrypted();
        public boolean isPcp();
        public String getPcpType();
        public String getId();
        public String getName();
        public String getPhotoUrl();
        public Date getOutOfContactEndDate();
    }

    //Fragment builder methods
    public MyChartWebViewFragment createEncounterMessagingFragment(EncounterContext encounterContext, Context context, String component);
    public MyChartWebViewFragment createMessagingFragmentForProvider(PatientContext patientContext, Context context, IMessageProvider messageProvider);

    public ComponentAccessResult getMessagingAccess(PatientContext patientContext);
    public MyChartWebViewFragment createMessagingWebFragment(PatientContext patientContext, Context context);
    public Bundle buildMessagingArguments(PatientContext patientContext, String component, String subject);
    /**
     * The recipient and thread builders take the active PatientContext plus a subject; the thread
     * builder also needs a threadId.
     */
    public Bundle buildRecipientArguments(PatientContext activePatientContext, String subject);
    public Bundle buildThreadArguments(PatientContext activePatientContext, String threadId, String subject);
    public Bundle buildProviderArguments(PatientContext patientContext, IMessageProvider provider);

    MyChartWebViewFragment createComposeFragment(PatientContext patientContext, Context context);

    MyChartWebViewFragment createMessageListFragment(PatientContext patientContext, Context context);

    MyChartWebViewFragment createNewMessageFragment(PatientContext patientContext, Context context);

    /**
     * Deep-link target, source and parameters all arrive as plain Strings, with deeplinkParameters
     * as a single String rather than a list or map; isComposing is a primitive flag.
     */
    Bundle buildMessageArguments(PatientContext patientContext, String deeplinkTarget, String deeplinkSource, boolean isComposing, String deeplinkParameters);

    ComponentAccessResult getEncounterMessagingAccess(EncounterContext encounterContext);

}
