/*
 * Logs a session in without a network. Gson reads the ORG entry into a WebServer and the chosen
 * answer into an AuthenticateResponse, and both go to SessionStore.storeLoginSession together with
 * the AuthType. Tests pass one of the answer constants, or an edited copy of one, and then query
 * SessionStore.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.Gson;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Plays the login component for the session tests: a Gson-read login answer for a phonebook entry.
 */
final class SessionLogin {
    static final String ORG = "{\"OrgID\":\"ORG1\",\"Name\":\"Riverside Health\",\"WebsiteName\":\"Riverside Portal\","
            + "\"LoginIdLabel\":\"Username\",\"TintColor\":\"#123456\"}";
    /**
     * A patient user with two PatientAccesses entries: index 0 is the user's own account and index
     * 1 is another account with a Nickname. The tag casing differs from what the tests query, so
     * both case-sensitive and case-insensitive checks can be told apart.
     */
    static final String ALICE = "{\"Username\":\"alice\",\"AccountID\":\"WPR100\",\"Name\":\"Alice Example\",\"IsPatient\":true,"
            + "\"Tags\":[\"SelfTag\"],\"TermsConditions\":\"accepted\",\"Features2017\":36,\"Features2019\":3,\"CanRefillRx\":true,"
            + "\"Status\":\"Known\",\"IsTrusted\":true,\"SessionTicket\":{\"Token\":\"t1\"},\"CsrfToken\":\"c1\","
            + "\"PatientAccesses\":[{\"AccountID\":\"WPR100\",\"Name\":\"Alice Example\",\"Tags\":[\"MedicalAdvice\"]},"
            + "{\"AccountID\":\"WPR101\",\"Name\":\"Robert Example\",\"Nickname\":\"Bobby\",\"Tags\":[\"IMAGEUPLOAD\"]}]}";
    /**
     * A non-patient user limited to proxy subject access, with a single entry; its upper-case
     * TermsConditions is read as ACCEPTED, the same result as ALICE's lower-case value.
     */
    static final String CAROL = "{\"Username\":\"carol\",\"AccountID\":\"WPR200\",\"Name\":\"Carol\",\"IsPatient\":false,"
            + "\"IsRestrictedToProxySubjectAccess\":true,\"TermsConditions\":\"ACCEPTED\","
            + "\"PatientAccesses\":[{\"AccountID\":\"WPR201\",\"Name\":\"Daniel Ward\"}]}";

    private SessionLogin() {
    }

    static WebServer login(Context context, String answer, IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        Gson gson = new Gson();
        // The ORG JSON carries no URL, so one is set before storing; the switch-user tests expect
        // home links built on it.
        WebServer server = gson.fromJson(ORG, WebServer.class);
        server.setUrl("https://portal.test/Portal");
        // An unknown TermsConditions value makes this call throw IllegalArgumentException, so the
        // method returns nothing in that case.
        SessionStore.storeLoginSession(context, gson.fromJson(answer, AuthenticateResponse.class), server, authType);
        return server;
    }
}
