/*
 * Declares a single Intent builder for native messages that takes a PatientContext and an
 * IMessageProvider from the messaging interface.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface INativeMessagesComponentAPI extends IComponentAPI {
    Intent createNativeMessagesIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider);
}
