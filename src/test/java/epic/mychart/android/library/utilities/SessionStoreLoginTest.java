/*
 * Checks what SessionStore.storeLoginSession leaves behind. That covers the values read from the
 * login answer and the organization, the web-services URL, the registered user and patient
 * contexts, and the theme. It also covers how AuthType.TOKEN and an unknown TermsConditions value
 * change the outcome. The first test logs in through PortalHost; the others store an answer
 * directly with SessionLogin, and PortalHost.stop runs after each test.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.prelogin.WebServer;
import portalstub.PortalHost;

/**
 * S1: storeLoginSession with a login answer, and the session it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreLoginTest {
    /**
     * Robolectric's application, used as the context for every login in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopPortal() {
        PortalHost.stop();
    }

    @Test
    public void storeLoginSession_fillsTheSession() throws Exception {
        // Stored before the login so the test can show that storing a login drops earlier session
        // values.
        SessionStore.put("stale", 1);
        PortalHost.login(context, "alice");
        WebServer server = SessionStore.getServer();

        assertFalse(SessionStore.containsKey("stale"));
        assertEquals("Alice Example", SessionStore.getAuthenticateResponse().getName());
        assertEquals("alice", SessionStore.getPatientUsername());
        assertEquals("Riverside Portal", SessionStore.getWebsiteName());
        assertFalse(SessionStore.isUserLoggedInWithSaml());
        assertEquals(TermsConditionsEnum.ACCEPTED, SessionStore.getTermsConditions());
        assertEquals(CommunityUtil.CommunityConsentStatus.Accepted, SessionStore.getCommunityConsentStatus());
        assertTrue(SessionStore.isAllowRxRefill());
        assertTrue(SessionStore.hasFeature2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS));
        assertNotNull(SessionStore.getSessionTicket());
        // The web-services URL must be the URL of the server that was stored, so later requests go
        // to that server.
        assertEquals(server.getUrl(), MyChartManager.getUrlForWebServices());

        // Post-login: the server is back, the patient list is in place, the contexts are registered.
        assertEquals("ORG1", server.getOrgId());
        // A patient user starts at index 0, the own entry, with both PatientAccesses entries in
        // the list.
        assertEquals(0, SessionStore.getLocalUserIndex());
        assertEquals(2, SessionStore.getPatientAccessCount());
        assertNotNull(SessionStore.getUserContext());
        assertNotNull(SessionStore.getPatientContext());
        assertEquals(Color.parseColor("#0B5CAD"),
                ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        assertTrue(SessionStore.shouldRefreshAllHomeAlerts());
    }

    @Test
    public void storeLoginSession_tokenLoginIsSamlAndTrustStatusIsKept() {
        // AuthType.TOKEN is what marks the session as SAML; the PASSWORD login in the first test
        // leaves the flag false.
        SessionLogin.login(context, SessionLogin.ALICE, AuthType.TOKEN);
        assertTrue(SessionStore.isUserLoggedInWithSaml());
        // The answer's IsTrusted value is stored and read back.
        assertTrue(SessionStore.isTrusted());
    }

    @Test
    public void storeLoginSession_unknownTermsValueStopsTheLogin() {
        // Only TermsConditions holds the quoted lower-case "accepted" in ALICE, so just that value
        // changes.
        String answer = SessionLogin.ALICE.replace("\"accepted\"", "\"maybe\"");
        assertThrows(IllegalArgumentException.class, () -> SessionLogin.login(context, answer, AuthType.PASSWORD));
        // The throw must leave no server and none of the login's stored keys, such as
        // keep_features2017.
        assertEquals(null, SessionStore.getServer());
        assertFalse(SessionStore.containsKey("keep_features2017"));
    }
}
