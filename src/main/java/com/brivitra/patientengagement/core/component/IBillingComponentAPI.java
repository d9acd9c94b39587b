/*
 * Declares the billing contract: access checks that return a ComponentAccessResult for a
 * PatientContext, factories for web-view fragments that show billing, bill payment and payment
 * history, and Bundle builders that package a source string with deep-link parameters.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface IBillingComponentAPI extends IComponentAPI {
    ComponentAccessResult getBillingAccess(PatientContext patientContext);


    MyChartWebViewFragment createBillingFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment getBillingWebFragment(Context context);

    /**
     * Takes the same arguments as buildBillingArguments plus a PatientContext.
     */
    Bundle buildBillingBundle(Context context, String source, PatientContext patientContext, List<Parameter> deepLinkParameters);

    ComponentAccessResult getPatientBillingAccess(PatientContext patientContext);

    MyChartWebViewFragment createPayBillFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment createPaymentHistoryFragment(Context context);

    Bundle buildBillingArguments(Context context, String source, List<Parameter> deepLinkParameters);
}
