/*
 * Declares account-management entry points (an Intent builder, a launcher, an enabled check and a
 * URL handler) plus CommunityUpdateContext, which ties each update context to a
 * DeepLinkFeatureIdentifier.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {
    /**
     * Each constant wraps one feature identifier that getValue returns; for example, TESTRESULT
     * gives TEST_RESULTS and MANAGEMYACCOUNT gives COMMUNITY_MANAGE_LINKED. The field has no
     * setter, although it is not final.
     */
    enum CommunityUpdateContext {
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);
        private DeepLinkFeatureIdentifier communityUpdateContextURL;
        CommunityUpdateContext(DeepLinkFeatureIdentifier url) {
            communityUpdateContextURL = url;
        }
        public DeepLinkFeatureIdentifier getValue() {
            return communityUpdateContextURL;
        }
    }

    Intent createManageAccountIntent(PatientContext patientContext, Context context, CommunityUpdateContext updateContext);
    void launchManageAccount(Context context);
    boolean isManageAccountEnabled();

    void handleManageAccountUrl(String url);
}
