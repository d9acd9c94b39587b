/*
 * Checks the queries SessionStore answers after the @Before login stores the ALICE answer. These
 * cover tag checks on the current or an indexed patient, feature bits, looking up a person by
 * account id, and the rules for patient indexes. Every expected value follows from the ALICE JSON
 * in SessionLogin, so editing that constant changes these results.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;

/**
 * S3: feature, tag and person checks on a logged-in session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreChecksTest {
    @Before
    public void login() {
        SessionLogin.login(RuntimeEnvironment.getApplication(), SessionLogin.ALICE, AuthType.PASSWORD);
    }

    @Test
    public void checks_followTheLoginAnswer() {
        // The user's own entry is tagged MedicalAdvice, so this upper-case query matching shows
        // that the current patient's tag check ignores case.
        assertTrue(SessionStore.currentPatientHasTag("MEDICALADVICE"));
        // Index 1 is the second PatientAccesses entry, tagged IMAGEUPLOAD and queried here in
        // lower case.
        assertTrue(SessionStore.patientAtIndexHasTag("imageupload", 1));
        assertTrue(SessionStore.hasMoMedications());
        assertTrue(SessionStore.hasH2GActions());
        assertFalse(SessionStore.isWebAppEnabled());
        assertTrue(SessionStore.canUseMedicationsOnly());
        // The id "-1" returns the login answer itself, the very same instance, while an unknown
        // account id gives null.
        assertSame(SessionStore.getAuthenticateResponse(), SessionStore.getPerson("-1"));
        // The nickname comes from entry 1's Nickname field, not from its Name.
        assertEquals("Bobby", SessionStore.getPatientNickname(1));
        assertNull(SessionStore.getPerson("WPR999"));
    }

    @Test
    public void personHasTag_isCaseSensitiveUnlikePatientHasTag() {
        PatientAccess self = SessionStore.getPatientAccess(0);
        assertTrue(SessionStore.patientHasTag("medicaladvice", self));
        // personHasTag compares the tag exactly, so only the stored casing "MedicalAdvice"
        // matches.
        assertFalse(SessionStore.personHasTag("medicaladvice", self));
        assertTrue(SessionStore.personHasTag("MedicalAdvice", self));
        // personHasTag also accepts the login answer, whose own Tags hold SelfTag.
        assertTrue(SessionStore.personHasTag("SelfTag", SessionStore.getAuthenticateResponse()));
        // The logged-in user is no PatientAccess, so patientHasTag never matches it.
        assertFalse(SessionStore.patientHasTag("SelfTag", null));
    }

    @Test
    public void matchesCurrentPatient_nullMatchesAnyOneTagIsEnough() {
        // A null tag set places no condition, so it matches.
        assertTrue(SessionStore.matchesCurrentPatient(null));
        // One matching tag in the set is enough, and the match ignores case.
        assertTrue(SessionStore.matchesCurrentPatient(Set.of("NOPE", "medicaladvice")));
        // Entry 1 lacks that tag, and index 5 lies past the two-entry list, so both give false
        // rather than throwing.
        assertFalse(SessionStore.matchesPatientAtIndex(Set.of("MEDICALADVICE"), 1));
        assertFalse(SessionStore.matchesPatientAtIndex(Set.of("MEDICALADVICE"), 5));
    }

    @Test
    public void featureChecks_needEveryBitOfTheFeature() {
        // Features2019 = 3: MO_MEDICATIONS (1) and H2GActions (2), not H2GAffiliateBranding (4).
        assertFalse(SessionStore.hasFeature2019(AuthenticateResponse.Available2019Features.H2GAffiliateBranding));
        // Features2017 = 36 = MESSAGE_VIEWERS (4) + MED_LEVEL_COMMENTS (32).
        assertTrue(SessionStore.hasFeature2017(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS));
        assertFalse(SessionStore.hasProviderPhotos());
    }

    @Test
    public void indexRules() {
        // With two entries the valid range is -1 to 1; -1 is valid here but addresses no
        // PatientAccess.
        assertTrue(SessionStore.isValidIndex(-1));
        assertTrue(SessionStore.isValidIndex(1));
        assertFalse(SessionStore.isValidIndex(2));
        assertFalse(SessionStore.isValidIndex(-2));
        assertNull(SessionStore.getPatientAccess(-1));
        // An index out of range gives an empty account id, while -1 gives the logged-in user's own
        // AccountID.
        assertEquals("", SessionStore.getAccountIdForIndex(7));
        assertEquals("WPR100", SessionStore.getAccountIdForIndex(-1));
        assertEquals(1, SessionStore.indexOfPatient(SessionStore.getPatientAccess(1)));
        // indexOfPatient finds only list entries, and the current patient object returned here is
        // not found, giving -1.
        assertEquals(-1, SessionStore.indexOfPatient(SessionStore.getCurrentPatient()));
        // For a patient user only index 0 (the own record) is not proxy; -1 is.
        assertFalse(SessionStore.isProxyIndex(0));
        assertTrue(SessionStore.isProxyIndex(-1));
        // Entry 1 belongs to another account, so the user reaches it by proxy; entry 0 is the
        // user's own record.
        assertTrue(SessionStore.isPatientWithProxyAccess(SessionStore.getPatientAccess(1)));
        assertFalse(SessionStore.isPatientWithProxyAccess(SessionStore.getPatientAccess(0)));
    }
}
