/*
 * Checks SessionStore's key-value store and its flowsheet and medication caches, on a store
 * emptied before each test. Keys compare without regard to case, and a null value counts as
 * stored. Typed getters fall back to a default when the stored value has the wrong type or is
 * missing. The flowsheet row and medication getters return empty lists rather than null when
 * nothing is stored.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;

/**
 * S4: the value store, flowsheet and medication data.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreValuesTest {
    @Before
    public void clear() {
        SessionStore.clear();
    }

    @Test
    public void flowsheetAndMedicationData() {
        List<FlowsheetReading> readings = List.of(new FlowsheetReading());
        SessionStore.putFlowsheetReadings("FS1", readings);
        SessionStore.putFlowsheetReadings("FS2", null);
        // The readings list is stored by reference, so the same instance comes back.
        assertSame(readings, SessionStore.getFlowsheetReadings("FS1"));
        assertNull(SessionStore.getFlowsheetReadings("FS2"));

        FlowsheetRowWithReadings row = new FlowsheetRowWithReadings();
        SessionStore.addAdjustedRow("FS1", row);
        assertEquals(List.of(row), SessionStore.getFlowsheetAdjustedRows("FS1"));
        // A key with no adjusted rows gives an empty list, not null, unlike getFlowsheetReadings.
        assertTrue(SessionStore.getFlowsheetAdjustedRows("FS2").isEmpty());
        // The full map is returned live: a put on it is seen by the next call for the same key.
        SessionStore.getFlowsheetReadingsFullMap("FS1").put("row", row);
        assertSame(row, SessionStore.getFlowsheetReadingsFullMap("FS1").get("row"));

        // clearFlowsheetData empties both the readings and the adjusted rows.
        SessionStore.clearFlowsheetData();
        assertNull(SessionStore.getFlowsheetReadings("FS1"));
        assertTrue(SessionStore.getFlowsheetAdjustedRows("FS1").isEmpty());

        // The empty fallback list is not stored.
        SessionStore.getMedicationList().add(new Medication());
        assertTrue(SessionStore.getMedicationList().isEmpty());
        ArrayList<Medication> meds = new ArrayList<>(List.of(new Medication()));
        SessionStore.setMedicationList(meds);
        // The list passed in is kept as the same instance, not a copy.
        assertSame(meds, SessionStore.getMedicationList());
        SessionStore.clearMedicationList();
        assertTrue(SessionStore.getMedicationList().isEmpty());
    }

    @Test
    public void keysIgnoreCaseAndNullIsStored() {
        // put returns whether the key was already present: false the first time, even when storing
        // null, then true because the null counts as present.
        assertFalse(SessionStore.put("Keep_Mixed", null));
        assertTrue(SessionStore.containsKey("KEEP_MIXED"));
        assertTrue(SessionStore.put("keep_mixed", Boolean.TRUE));
        // remove returns true only while the key is present, and matches it ignoring case.
        assertTrue(SessionStore.remove("KEEP_mixed"));
        assertFalse(SessionStore.remove("keep_mixed"));
    }

    @Test
    public void typedReadsFallBackOnWrongTypes() {
        // A String under the trusted key makes isTrusted fall back to false, and null under the
        // terms key gives UNKNOWN.
        SessionStore.put("keep_trusted", "yes");
        SessionStore.put("keep_login_termsconditions", null);
        assertFalse(SessionStore.isTrusted());
        assertEquals(epic.mychart.android.library.general.TermsConditionsEnum.UNKNOWN, SessionStore.getTermsConditions());
        // With nothing stored after clear, the consent status is NoStatus, the local index is -1
        // and the account id is an empty string.
        assertEquals(CommunityUtil.CommunityConsentStatus.NoStatus, SessionStore.getCommunityConsentStatus());
        assertEquals(-1, SessionStore.getLocalUserIndex());
        assertEquals("", SessionStore.getUserAccountId());
    }
}
