/*
 * Checks SessionStore.switchUser after a SessionLogin login. A switch logs SwitchContext and
 * ProxyEnter or ProxyExit entries to the audit log. It also drops per-patient data such as the
 * medication list while keep_ keys survive, moves the local user index, and starts a home activity
 * whose URL carries the new index. auditEntries flattens the log to "type:description" strings, so
 * whole sequences can be compared.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.medications.Medication;

/**
 * S2: setPatientAccesses (through the login) and switchUser.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreSwitchUserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> auditEntries() {
        List<String> entries = new ArrayList<>();
        // Keeps the audit log's order, which the tests assert entry by entry.
        for (AuditLogItem item : SessionStore.getAuditLog().getItems()) {
            entries.add(item.getLogType() + ":" + item.getDescription());
        }
        return entries;
    }

    @Test
    public void switchUser_auditsDropsSessionDataAndOpensHome() {
        SessionLogin.login(app, SessionLogin.ALICE, AuthType.PASSWORD);
        // A medication list and a keep_ key are stored first, so the switch shows which session
        // data it clears and which it keeps.
        SessionStore.setMedicationList(new ArrayList<>(List.of(new Medication())));
        SessionStore.put("keep_choice", "kept");

        SessionStore.switchUser(app, 1);

        // Entering another account logs the context switch to that account's id first, then
        // ProxyEnter.
        assertEquals(List.of("SwitchContext:Child WPR ID: WPR101", "ProxyEnter:Entering proxy context"), auditEntries());
        assertEquals(1, SessionStore.getLocalUserIndex());
        assertTrue(SessionStore.isCurrentProxy());
        assertEquals("Robert Example", SessionStore.getRegardingName());
        assertTrue(SessionStore.getMedicationList().isEmpty());
        assertTrue(SessionStore.containsKey("keep_choice"));
        // Robolectric records the started activity instead of launching it; the home page is
        // expected as a VIEW intent on the server URL.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        // For a patient user the page is Home, with the new index as patientIndex.
        assertEquals("https://portal.test/Portal/Home?patientIndex=1", home.getDataString());

        SessionStore.switchUser(app, 0);
        List<String> entries = auditEntries();
        // Entries 0 and 1 come from the first switch. Going back to 0 logs ProxyExit before the
        // SwitchContext to WPR100.
        assertEquals(List.of("ProxyExit:Leaving proxy context", "SwitchContext:Child WPR ID: WPR100"), entries.subList(2, 4));
        assertEquals(4, entries.size());
    }

    @Test
    public void switchUser_toSameIndexDoesNothing() {
        SessionLogin.login(app, SessionLogin.ALICE, AuthType.PASSWORD);
        SessionStore.put("scratch", 1);
        // Switching to the index already current is a no-op: no cleared value, no audit entry and
        // no activity.
        SessionStore.switchUser(app, 0);
        assertTrue(SessionStore.containsKey("scratch"));
        assertTrue(SessionStore.getAuditLog().getItems().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchUser_restrictedUserGetsProxySubjectHome() {
        SessionLogin.login(app, SessionLogin.CAROL, AuthType.PASSWORD);
        // A non-patient user starts at -1, and leaving -1 logs no ProxyExit.
        assertEquals(-1, SessionStore.getLocalUserIndex());
        SessionStore.switchUser(app, 0);
        // Only SwitchContext and ProxyEnter are logged, because the switch starts from -1.
        assertEquals(List.of("SwitchContext:Child WPR ID: WPR201", "ProxyEnter:Entering proxy context"), auditEntries());
        // A user restricted to proxy subject access is sent to ProxySubjectHome instead of Home.
        assertEquals("https://portal.test/Portal/ProxySubjectHome?patientIndex=0",
                shadowOf(app).getNextStartedActivity().getDataString());
        // CAROL's answer has a single entry, so index 1 is out of range.
        assertFalse(SessionStore.isValidIndex(1));
    }
}
