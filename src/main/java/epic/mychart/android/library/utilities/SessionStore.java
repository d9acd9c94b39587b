package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsUtil;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.googlefit.GoogleFitManager;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.prelogin.PostLoginHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardManager;
import epic.mychart.android.library.timer.KeepAliveTimer;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.webapp.WebAppFeatures;
import epic.mychart.android.library.webapp.WebAppNavigator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Wrapper for a Map&lt;String,Object&gt; that converts all key string keys to uppercase.  Has many
 * convenience methods to get typed values based on known keys.
 */
public final class SessionStore {
    //
    // FlowSheet retrieval keys
    //
    private final static String KEY_FLOWSHEET_READINGS = ".utilities.Session" + "#KEY_FLOWSHEET_READINGS";
    private final static String KEY_FLOWSHEET_READINGS_FULL_MAP = ".utilities.Session" + "#KEY_FLOWSHEET_READINGS_FULL_MAP";
    private final static String KEY_FLOWSHEET_ADJUSTED_ROWS = ".utilities.Session" + "#KEY_FLOWSHEET_ADJUSTED_ROWS";
    private final static String KEY_FLOWSHEET_LAST_READINGS = ".utilities.Session" + "#KEY_FLOWSHEET_LAST_READINGS";

    private final static String KEY_MEDICATIONLIST = ".utilities.Session" + "#KEY_MEDICATIONLIST";

    //
    // Entries whose keys start with "keep_" survive clearNonKeepEntries()
    //

    /**
     * The session values, keyed by the upper-cased key.
     */
    private static final Map<String, SessionValue> sessionValues = new HashMap<>();

//region Flowsheet data
    /**
     * Gets the {@link List} of {@link FlowsheetReading}s stored in the session for the given flowsheet ID.
     * Returns {@code null} if no readings have been stored.
     * @return The stored readings.
     */
    @Nullable
    public static List<FlowsheetReading> getFlowsheetReadings(@NonNull String flowsheetId) {
        // Variables.
        Map<String, List<FlowsheetReading>> readings;

        // Pull the readings from the session and return.
        if ( (readings = (Map<String, List<FlowsheetReading>>) get(KEY_FLOWSHEET_READINGS)) == null) {
            return null;
        }
        // Returns null both when no readings map exists and when this ID has no entry or was
        // stored with null readings.
        return readings.get(flowsheetId);
    }

    /**
     * Stores the {@link List} of {@link FlowsheetReading}s in the session under the given flowsheet ID.
     */
    public static void putFlowsheetReadings(@NonNull String flowsheetId, @Nullable List<FlowsheetReading> readings) {
        // Variables.
        Map<String, List<FlowsheetReading>> readingsMap;

        // Pull the readings map, or create it if it doesn't exist.
        if ( (readingsMap = (Map<String, List<FlowsheetReading>>) get(KEY_FLOWSHEET_READINGS)) == null) {
            readingsMap = new HashMap<>();
            put(KEY_FLOWSHEET_READINGS, readingsMap);
        }

        // Put the readings in the session.
        readingsMap.remove(flowsheetId);
        // Null readings are stored as an entry, and getFlowsheetReadings returns null for them.
        readingsMap.put(flowsheetId, readings);
    }

    /**
     * Gets the {@link Map} of {@link FlowsheetRowWithReadings} stored for the given flowsheet ID,
     * creating an empty one if needed.
     * @return The stored readings
     */
    @SuppressWarnings("InnerClassMayBeStatic")
    @NonNull
    public static Map<String, FlowsheetRowWithReadings> getFlowsheetReadingsFullMap(@NonNull String flowsheetId) {
        // Used for computing if absent.
        class createFullMap implements Function<String, Map<String, FlowsheetRowWithReadings>> {
            @Override
            public Map<String, FlowsheetRowWithReadings> apply(String s) {
                return new HashMap<>();
            }
        }

        // Variables.
        Map<String, Map<String, FlowsheetRowWithReadings>> readingsFullMap;

        // Pull the full map from the session, or create it if it doesn't exist.
        if ((readingsFullMap = (Map<String, Map<String, FlowsheetRowWithReadings>>) get(KEY_FLOWSHEET_READINGS_FULL_MAP)) == null) {
            readingsFullMap = new HashMap<>();
            put(KEY_FLOWSHEET_READINGS_FULL_MAP, readingsFullMap);
        }

        // Create the given flowsheet Id in the Map, if needed, and return.
        return readingsFullMap.computeIfAbsent(flowsheetId, new createFullMap());
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    @NonNull
    public static Map<String, Date> getFlowsheetLastReadings(@NonNull String flowsheetId) {
        // Used for computing if absent.
        class createMap implements Function<String, Map<String, Date>> {
            @Override
            public Map<String, Date> apply(String s) {
                return new HashMap<>();
            }
        }

        // Variables.
        Map<String, Map<String, Date>> lastReadingsMap;

        // Pull the last readings map, or create it if it doesn't exist.
        if ( (lastReadingsMap = (Map<String, Map<String, Date>>) get(KEY_FLOWSHEET_LAST_READINGS)) == null) {
            lastReadingsMap = new HashMap<>();
            put(KEY_FLOWSHEET_LAST_READINGS, lastReadingsMap);
        }

        // Create the given key in the Map, if needed, and return.
        return lastReadingsMap.computeIfAbsent(flowsheetId, new createMap());
    }

    @SuppressWarnings({"InnerClassMayBeStatic", "unchecked"})
    @NonNull
    public static List<FlowsheetRowWithReadings> getFlowsheetAdjustedRows(@NonNull String flowsheetId) {
        // Used for computing if absent
        class createList implements Function<String, List<FlowsheetRowWithReadings>> {
            @Override
            public List<FlowsheetRowWithReadings> apply(String s) {
                return new ArrayList<>();
            }
        }

        // Variables
        Map<String, List<FlowsheetRowWithReadings>> adjustedRowsMap;

        // Pull the map from the session, or create it if it doesn't exist.
        if ( (adjustedRowsMap = (Map<String, List<FlowsheetRowWithReadings>>) get(KEY_FLOWSHEET_ADJUSTED_ROWS)) == null) {
            adjustedRowsMap = new HashMap<>();
            put(KEY_FLOWSHEET_ADJUSTED_ROWS, adjustedRowsMap);
        }

        // Create the given key in the map, if needed, and return
        return adjustedRowsMap.computeIfAbsent(flowsheetId, new createList());
    }

    /**
     * Adds a {@link FlowsheetRowWithReadings} to the adjusted rows of the given flowsheet.
     *
     * @param flowsheetId The flowsheet ID to retrieve the adjusted rows.
     * @param rowWithReadings The new adjusted {@link FlowsheetRowWithReadings}.
     */
    public static void addAdjustedRow(@NonNull String flowsheetId, @NonNull FlowsheetRowWithReadings rowWithReadings) {
        // No put is needed: the list returned is the one held in the session.
        SessionStore.getFlowsheetAdjustedRows(flowsheetId).add(rowWithReadings);
    }

    /**
     * Clears all stored flowsheet data from the session.
     */
    public static void clearFlowsheetData() {
        remove(KEY_FLOWSHEET_READINGS);
        remove(KEY_FLOWSHEET_READINGS_FULL_MAP);
        remove(KEY_FLOWSHEET_LAST_READINGS);
        remove(KEY_FLOWSHEET_ADJUSTED_ROWS);
    }
//endregion Flowsheet data

//region Medications
    @NonNull
    public static ArrayList<Medication> getMedicationList() {
        ArrayList<Medication> medications = (ArrayList<Medication>) get(KEY_MEDICATIONLIST);
        // The empty fallback list is not stored, so adding to it does not change the session.
        return medications == null ? new ArrayList<>() : medications;
    }

    public static void setMedicationList(List<Medication> medications) {
        // getMedicationList casts the stored value to ArrayList, so the list passed here has to be
        // an ArrayList.
        put(KEY_MEDICATIONLIST, medications);
    }

    public static void clearMedicationList() {
        remove(KEY_MEDICATIONLIST);
    }
//endregion Medications

    public static boolean matchesCurrentPatient(@Nullable Set<String> patientTagSet) {
        return matchesAnyKey(patientTagSet, getCurrentPatientAccess());
    }

    public static boolean matchesPatientAtIndex(@Nullable Set<String> patientTagSet, int localPatientIndex) {
        return matchesAnyKey(patientTagSet, getPatientAccess(localPatientIndex));
    }

    /**
     * Gets if the user is logged in with SAML.
     * @return True if the user is logged in with SAML.
     */
    public static boolean isUserLoggedInWithSaml() {
        Object oUserLoggedInWithSaml = get("keep_userloggedinwithsaml");
        // A missing entry, or a value of another type, reads as false.
        if (oUserLoggedInWithSaml instanceof Boolean) {
            return (boolean) oUserLoggedInWithSaml;
        }
        return false;
    }

    /**
     * Gets whether or not the secondary login feature is disabled for this active portal.
     * @return Whether the secondary login feature is disabled
     */
    public static boolean isSecondaryLoginDisabled() {
        // A SAML login on a portal without secondary login support overrides the stored flag.
        if (isUserLoggedInWithSaml() && !AccountSettingsUtil.isSecondaryLoginSupported()) {
            return true;
        }

        Object oSecondaryLoginDisabled = get("keep_secondarylogindisabled");
        if (oSecondaryLoginDisabled instanceof Boolean) {
            return (boolean) oSecondaryLoginDisabled;
        }
        return false;
    }

    /**
     * Gets whether the user is using Bluetooth beacons.
     * @return True if Bluetooth beacons are in use.
     */
    public static boolean isUsingBluetoothBeacons() {
        Object oIsUsingBluetoothBeacons = get("keep_isUsingBluetoothBeacons");
        if (oIsUsingBluetoothBeacons instanceof Boolean) {
            return (boolean) oIsUsingBluetoothBeacons;
        }
        return false;
    }

    public static boolean patientHasTag(@NonNull String tag, @Nullable IWPPatient patient) {
        if (!(patient instanceof PatientAccess)) {
            // Only PatientAccess tags are checked here
            return false;
        }

        PatientAccess acct = (PatientAccess) patient;
        if (acct.getTags() == null) {
            return false;
        }

        for (String patientTag : acct.getTags()) {
            // Tag matching here ignores case.
            if (patientTag.equalsIgnoreCase(tag)) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchesAnyKey(@Nullable Set<String> tagSet, @Nullable IWPPatient patient) {
        // if we're matching null, everything is valid
        if (tagSet == null) {
            return true;
        }

        // any patient can match if their tags contain at least one
        for (String tag : tagSet) {
            // patientHasTag returns false for a null patient or one that is not a PatientAccess,
            // so such a patient matches only when tagSet is null.
            if (patientHasTag(tag, patient)) {
                return true;
            }
        }

        // otherwise this patient does not have any of the desired tags
        return false;
    }

    public static boolean personHasTag(@NonNull String tag, @Nullable IWPPerson person) {
        if (person == null) {
            return false;
        }

        if (person instanceof PatientAccess) {
            // This check uses contains on the tag collection, so unlike patientHasTag it is
            // case-sensitive.
            return ((PatientAccess) person).getTags().contains(tag);
        }

        if (person instanceof epic.mychart.android.library.general.AuthenticateResponse) {
            return ((epic.mychart.android.library.general.AuthenticateResponse) person).getTags().contains(tag);
        }

        return false;
    }

    public static boolean currentPatientHasTag(@NonNull String tag) {
        return patientHasTag(tag, getCurrentPatientAccess());
    }

    public static boolean patientAtIndexHasTag(@NonNull String tag, int index) {
        return patientHasTag(tag, getPatientAccess(index));
    }

    /**
     * Gets the {@link UserContext} for the current server and user.
     * @return The {@link UserContext} for the current server and user.
     */
    @Nullable
    public static UserContext getUserContext() {
        return ContextProvider.getInstance().getUserContext(getServer(), getAuthenticateResponse());
    }

    /**
     * Gets the {@link PatientContext} for the current context.
     * @return The current {@link PatientContext}
     */
    @Nullable
    public static PatientContext getPatientContext() {
        return ContextProvider.getInstance().getPatientContext(getServer(), getAuthenticateResponse(), getCurrentPatientAccess());
    }

    /**
     * Retrieves if the server is in the Trusted mode or not.
     * @return True -> The server being used is currently in the Trusted mode.
     */
    public static boolean isTrusted() {
        Object oTrusted = get("keep_trusted");
        if (oTrusted instanceof Boolean) {
            return (boolean) oTrusted;
        }
        return false;
    }

    static int getDefaultColor() {
        Object oColor = get("keep_defaultcolor");
        if (oColor instanceof Integer) {
            // A missing entry or a non-Integer value gives 0.
            return (Integer) oColor;
        } else {
            return 0;
        }
    }

    public static boolean isShowNonProductionWarning() {
        Object oShowNonProductionWarning = get("keep_showNonProductionWarning");
        if (oShowNonProductionWarning instanceof Boolean) {
            return (boolean) oShowNonProductionWarning;
        }
        return false;
    }

    // Copyright Funcs

    /**
     * Returns true if the copyright link is required to be displayed.
     */
    public static boolean requiresCopyrightLink() {
        Object oRequiresCopyrightLink = get("keep_requiresCopyrightLink");
        if (oRequiresCopyrightLink instanceof Boolean) {
            return (boolean) oRequiresCopyrightLink;
        }
        return false;
    }
    // Switching Patient Methods

    /**
     * Gets the current {@link IWPPerson}: the selected {@link PatientAccess}, or the logged in
     * user if no patient is selected.
     *
     * @return The current {@link IWPPerson}.
     */
    public static IWPPerson getCurrentPerson() {
        // With no patient selected (index -1 or out of range), the logged-in user is the current
        // person.
        if (getCurrentPatientAccess() == null) {
            return getAuthenticateResponse();
        } else {
            return getCurrentPatientAccess();
        }
    }

    /**
     * Gets the {@link IWPPerson} with the given account ID.
     * @param username The account ID of the desired {@link IWPPerson}.
     * @return The {@link IWPPerson} currently logged in, or the {@link PatientAccess} for the
     * matching {@link PatientAccess#getAccountId()}, {@code null} if no match found.
     */
    @Nullable
    public static IWPPerson getPerson(@NonNull String username) {
        // If it's the account of the currently logged in person
        if ("-1".equals(username) || getUserAccountId().equals(username)) {
            // Reached for the literal "-1", which stands for the logged-in user, or for that
            // user's own account ID.
            return getAuthenticateResponse();
        }

        // Or if it's the account of one of the proxy accounts
        for (PatientAccess pa : getPatientAccesses()) {
            if (pa.getAccountId().equals(username)) {
                return pa;
            }
        }

        // Otherwise, null
        return null;
    }

    /**
     * Gets the {@link PatientAccess} at the given index from the local user's list of {@link PatientAccess}'s.
     * @param patientIndex The index in the list of {@link PatientAccess}'s to retrieve.
     * @return The {@link PatientAccess} at the given index.
     */
    @Nullable
    public static PatientAccess getPatientAccess(int patientIndex) {
        // Get all the PatientAccess objects
        ArrayList<PatientAccess> patientAccesses = getPatientAccesses();

        // Check for valid patient index
        if (patientAccesses.size() <= patientIndex || patientIndex < 0) {
            // Negative indices, including -1 (the logged-in user), and indices past the end of the
            // list give null.
            return null;
        }

        // Try to return the patient at the given index, or return null.
        try {
            return patientAccesses.get(patientIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the {@link PatientAccess} currently selected by the local user.
     * @return The selected {@link PatientAccess}, or null if none is selected.
     */
    @Nullable
    public static PatientAccess getCurrentPatientAccess() {
        return getPatientAccess(getLocalUserIndex());
    }

    /**
     * Gets the patient index for the given {@link IWPPatient}.
     * @param currentPatient The patient whose index to return
     * @return The given patient's index
     */
    public static int indexOfPatient(@Nullable IWPPatient currentPatient) {
        if (!(currentPatient instanceof PatientAccess)) {
            return -1;
        }

        // Any non-PatientAccess, including null, gives -1. Otherwise the position comes from
        // List.indexOf, and a patient not in the list also gives -1.
        return getPatientAccesses().indexOf(currentPatient);
    }

    /**
     * @return The number of {@link PatientAccess}'s stored for this user.
     */
    public static int getPatientAccessCount() {
        Object oPatientAccess = get("keep_sPatientAccess");
        if (oPatientAccess instanceof List<?>) {
            // Counts only a stored List; anything else counts as 0.
            return ((List) oPatientAccess).size();
        } else {
            return 0;
        }
    }

    /**
     * Gets the {@link IWPPatient} currently logged in.
     * @return The currently logged in {@link IWPPatient}.
     */
    public static IWPPatient getCurrentPatient() {
        return new PatientAccess(getAuthenticateResponse());
    }

    /**
     * @return The account ID of the logged in user, or a blank String if there is none.
     */
    @NonNull
    public static String getUserAccountId() {
        epic.mychart.android.library.general.AuthenticateResponse authResponse = getAuthenticateResponse();
        // With no logged-in user the ID is blank rather than null.
        return (authResponse != null ? authResponse.getAccountId() : "");
    }

    /**
     * @return The account ID of the currently selected patient.
     */
    public static String getCurrentAccountId() {
        return getAccountIdForIndex(getLocalUserIndex());
    }

    /**
     * Gets the account ID of the {@link IWPPatient} at the given index in the {@link PatientAccess} list.
     * @param index The index of the {@link IWPPatient} whose account ID to return.
     * @return The account ID of the selected {@link IWPPatient}.
     */
    @NonNull
    public static String getAccountIdForIndex(int index) {
        // If it's the logged in person, return their account ID
        if (index == -1) {
            epic.mychart.android.library.general.AuthenticateResponse authResponse = getAuthenticateResponse();
            // -1 resolves to the logged-in user's ID; any other index with no PatientAccess gives
            // a blank ID.
            return (authResponse != null ? authResponse.getAccountId() : "");
        }

        // Otherwise, find the correct person
        PatientAccess person = getPatientAccess(index);
        return (person != null ? person.getAccountId() : "");
    }


    public static Bitmap getPhoto(@NonNull Context context, int patientIndex) {
        PatientAccess account = getPatientAccess(patientIndex);
        if (account != null) {
            return account.getPhoto(context, false);
        }
        return null;
    }

    /**
     * Saves the patient photo {@link Uri} for the given [patientIndex].
     * @param index The index of the {@link PatientAccess} to store the photo.
     * @param imageUri The {@link Uri} of the path to the storage location of the loaded image, or
     *                null if there is no image to load.
     */
    static void setPhoto(int index, @Nullable Uri imageUri) {
        PatientAccess account = getPatientAccess(index);
        if (account != null) {
            account.setImageUri(imageUri);
        }
    }

    public static void clearPhoto(int patientIndex) {
        setPhoto(patientIndex, null);
    }

    /**
     * Gets the name of the {@link IWPPatient} for the current patient.
     * @return The name of the currently selected {@link IWPPatient}.
     */
    public static String getCurrentPatientName() {
        return getPatientName(getLocalUserIndex());
    }

    /**
     * Gets the name of the person the session is currently acting for.
     * @return The name of {@link #getCurrentPerson()}, or a blank String if there is none.
     */
    public static String getRegardingName() {
        IWPPerson person = getCurrentPerson();
        return (person != null && person.getName() != null) ? person.getName() : "";
    }

    /**
     * @return True if the server asks that messages sent by a proxy carry no proxy notice.
     */
    public static boolean isProxyNoticeSuppressed() {
        epic.mychart.android.library.general.AuthenticateResponse authResponse = getAuthenticateResponse();
        return (authResponse != null && authResponse.isProxyNoticeSuppressed());
    }

    /**
     * Gets the nickname of the {@link IWPPatient} for the current patient.
     * @return The nickname of the currently selected {@link IWPPatient}.
     */
    public static String getCurrentPatientNickname() {
        return getPatientNickname(getLocalUserIndex());
    }

    /**
     * Gets the name of the {@link IWPPatient} at the specified index.
     * @param index The index of the patient to get the name of.
     * @return The found name, or a blank String if none exists.
     */
    private static String getPatientName(int index) {
        String patientName = "";

        // Make sure it's not the current user
        if (index == -1) {
            // -1 is the logged-in user, who has no entry in the patient access list.
            return patientName;
        }

        // Get the patient's name
        List<PatientAccess> accounts = (List<PatientAccess>) get("keep_sPatientAccess");
        if (accounts != null) {
            if (accounts.size() > index && accounts.get(index) != null) {
                patientName = accounts.get(index).getName();
            }
        }
        return patientName;
    }

    /**
     * Gets the nickname of the {@link IWPPatient} at the specified index.
     * @param index The index of the patient to get the nickname of.
     * @return The found nickname, or a blank String if none exists.
     */
    public static String getPatientNickname(int index) {
        String patientNickname = "";

        // Get the patient's name
        List<PatientAccess> accounts = (List<PatientAccess>) get("keep_sPatientAccess");
        // A nickname that is null or only whitespace is reported as blank.
        if (accounts != null && index >= 0 && accounts.size() > index && accounts.get(index) != null) {
            String curr = accounts.get(index).getNickname();
            if (!StringUtils.isNullOrWhiteSpace(curr)) {
                patientNickname = curr;
            }
        }
        return patientNickname;
    }

    /**
     * Gets the patient index currently selected by the local user.
     * @return The index of the currently selected {@link IWPPatient}.
     */
    public static int getLocalUserIndex() {
        Integer iLocalUserIndex = (Integer) get("iLocalUserIndex");
        // With no selection stored, the logged-in user (-1) is current.
        return (iLocalUserIndex != null ? iLocalUserIndex : -1);
    }

    /**
     * Returns {@code true} if the index is valid for the list of patients, {@code false} otherwise.
     * @param index The index to validate.
     * @return Whether the index is valid.
     */
    public static boolean isValidIndex(int index) {
        // -1 is valid here because it selects the logged-in user rather than an entry of the list.
        return (index >= -1 && index < getPatientAccesses().size());
    }

    /**
     * Checks whether the given person is a patient with proxy access.
     *
     * @param currentPerson The current user whose proxy access to verify.
     * @return Whether the given [currentPerson] has proxy access.
     */
    public static boolean isPatientWithProxyAccess(@Nullable IWPPerson currentPerson) {
        // Ensure valid IWPPerson.
        if (!(currentPerson instanceof IWPPatient)) {
            return false;
        }

        // Determine if proxy access to another patient is present.
        IWPPatient patient = (IWPPatient)currentPerson;
        // Index 0 is the user's own record, so only a later position, or a non-patient user,
        // counts as proxy access.
        return (SessionStore.isNonPatientUser() || SessionStore.indexOfPatient(patient) > 0);

    }

    /**
     * Gets all the {@link PatientAccess}'s for the local user.
     *
     * @return The list of {@link PatientAccess}'s.
     */
    public static @NonNull ArrayList<PatientAccess> getPatientAccesses() {
        Object oPatientAccess = get("keep_sPatientAccess");
        if (oPatientAccess != null) {
            // setPatientAccesses always stores an ArrayList under this key, which this cast relies
            // on.
            return (ArrayList<PatientAccess>) oPatientAccess;
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Gets whether or not the patient is currently using a proxy.
     *
     * @return Whether or not the patient is currently using a proxy.
     */
    public static boolean isCurrentProxy() {
        return isProxyIndex(getLocalUserIndex());
    }

    /**
     * Takes an index and determines whether or not it points to a proxy account.
     *
     * @param index The index to check
     * @return {@code true} if the index points to  proxy account, {@code false} if the index points to a local account.
     */
    public static boolean isProxyIndex(int index) {
        // For a patient user, index 0 is their own record and any other index, including -1, is
        // proxy. For a non-patient user every index is proxy. Example: a patient at index 2 gives
        // true, the same patient at index 0 gives false.
        return index != 0 || isNonPatientUser();
    }

    /**
     * Retrieves whether or not all home alerts should be refreshed.
     *
     * @return True -> Refresh all home alerts.  Otherwise, False.
     */
    public static boolean shouldRefreshAllHomeAlerts() {
        Object oRefresh = get("keep_Refresh_All_Home_Alerts");
        // The stored value must be a Boolean; a missing entry reads as false.
        return oRefresh != null && (Boolean) oRefresh;
    }

    public static void setRefreshAllHomeAlerts(boolean value) {
        put("keep_Refresh_All_Home_Alerts", value);
    }

    /**
     * Retrieves whether or not the web app is enabled for use or not.
     *
     * @return False -> The web app is not enabled for use.  True -> The web app is enabled for use.
     */
    public static boolean isWebAppEnabled() {
        return WebAppFeatures.isWebAppEnabled(isNonPatientUser());
    }

    /**
     * Retrieves whether or not Medications are enabled or not.
     *
     * @return False -> Not enabled for use.  True -> Enabled for use.
     */
    public static boolean isMedicationsEnabled() {
        // This and canUseMedicationsOnly() never both return true: they differ only in the web app
        // check.
        return isWebAppEnabled() && hasMoMedications();
    }

    /**
     * Retrieves whether or not medications can be used without the web app.
     *
     * @return False -> Not enabled for use.  True -> Enabled for use.
     */
    public static boolean canUseMedicationsOnly() {
        return !isWebAppEnabled() && hasMoMedications();
    }

    /**
     * Retrieves if the server returns that it supports medications in 2019 or not.
     *
     * @return True -> The server supports medications in 2019.  Otherwise, False.
     */
    public static boolean hasMoMedications() {
        return hasFeature2019(epic.mychart.android.library.general.AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    /**
     * Retrieves if the server returns that it supports the 2019 H2G actions feature.
     * @return The server supports H2G actions.
     */
    public static boolean hasH2GActions() {
        return hasFeature2019(epic.mychart.android.library.general.AuthenticateResponse.Available2019Features.H2GActions);
    }

    /**
     * The audit log stored in the session.
     */
    static AuditLog getAuditLog() {
        return (AuditLog) get("keep_auditLog");
    }

    /**
     * The AuthenticateResponse of the logged in user.
     */
    public static epic.mychart.android.library.general.AuthenticateResponse getAuthenticateResponse() {
        return (epic.mychart.android.library.general.AuthenticateResponse) get("keep_user");
    }

    public static void clearAuthenticateResponse() {
        remove("keep_user");
    }

    public static SessionTicket getSessionTicket() {
        if (get("keep_sTicket") instanceof SessionTicket) {
            // A missing entry or a value of another type gives null.
            return (SessionTicket) get("keep_sTicket");
        } else {
            return null;
        }
    }

    public static String getPatientUsername() {
        String username = (String) get("keep_sPatientUsername");
        return (username != null ? username : "");
    }

    public static WebServer getServer() {
        // Must match the key built in setServer, which adds "keep_" to the same string.
        return (WebServer) get("keep_.utilities.Session" + "#KEY_SERVER");
    }

    public static ServerColors getServerColors() {
        return (ServerColors) get("keep_.utilities.Session" + "#KEY_SERVERCOLORS");
    }

    /**
     * Gets the theme resource for the current server, or the light theme if no server colors are stored.
     */
    public static int getThemeResource() {
        ServerColors colors = getServerColors();
        // Without stored colors, for example before setServer runs, the light theme is used.
        return colors == null ? R.style.MyChartTheme_Light : colors.getThemeStyle().getThemeResource();
    }

    public static String getMyChartBrandName() {
        String myChartBrandName = (String) get("keep_mychartbrandname");
        return myChartBrandName != null ? myChartBrandName : "";
    }

    public static String getWebsiteName() {
        String websiteName = (String) get("keep_websitename");
        return (websiteName != null) ? websiteName : "";
    }

    /**
     * Gets the current state of the Community consent.
     *
     * @return The current state of Community consent.
     */
    public static CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        Object oStatus = get("keep_communityconsentstatus");
        if (oStatus != null) {
            // A null status stored by the login also ends up here, as NoStatus.
            return (CommunityUtil.CommunityConsentStatus) oStatus;
        }
        return CommunityUtil.CommunityConsentStatus.NoStatus;
    }

    public static void setCommunityConsentStatus(CommunityUtil.CommunityConsentStatus status) {
        put("keep_communityconsentstatus", status);
    }

    /**
     * Returns true if the logged in user is in a Finland environment, false otherwise.
     * @return true if the logged in user is in a Finland environment, false otherwise.
     */
    public static boolean isFinlandEnv() {
        Object oIsFinlandEnv = get("keep_finlandEnv");
        if (oIsFinlandEnv instanceof Boolean) {
            return (boolean) oIsFinlandEnv;
        }
        return false;
    }

    public static TermsConditionsEnum getTermsConditions() {
        // Default to UNKNOWN.
        TermsConditionsEnum termsConditions = (TermsConditionsEnum) get("keep_login_termsconditions");
        // A missing or null value reads as UNKNOWN.
        return (termsConditions != null ? termsConditions : TermsConditionsEnum.UNKNOWN);
    }

    public static boolean hasProviderPhotos() {
        return hasFeature2016(epic.mychart.android.library.general.AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    /**
     * Checks whether medication refill is allowed.
     * @return The server allows medication refill.
     */
    public static boolean isAllowRxRefill() {
        Object oCanAllowRxRefill = get("Keep_allowRxRefill");
        if (oCanAllowRxRefill instanceof Boolean) {
            return (boolean) oCanAllowRxRefill;
        }
        return false;
    }

    /**
     * Retrieves if the server returns that it supports 2014 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2014(epic.mychart.android.library.general.AuthenticateResponse.Available2014Features features) {
        Long features2014 = (Long) SessionStore.get("keep_features2014");
        // True only when every bit of the feature value is set in the stored mask. Example: stored
        // 11 (binary 1011) with feature 2 gives 11 & 2 = 2, so true; with feature 4 it gives 0, so
        // false. A missing entry always gives false. The stored value must be a Long for the cast
        // to succeed.
        return (features2014 != null && ((features2014 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2015 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2015(epic.mychart.android.library.general.AuthenticateResponse.Available2015Features features) {
        Long features2015 = (Long) SessionStore.get("keep_features2015");
        return (features2015 != null && ((features2015 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2016 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2016(epic.mychart.android.library.general.AuthenticateResponse.Available2016Features features) {
        Long features2016 = (Long) SessionStore.get("keep_features2016");
        return (features2016 != null && ((features2016 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2017 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2017(epic.mychart.android.library.general.AuthenticateResponse.Available2017Features features) {
        Long features2017 = (Long) SessionStore.get("keep_features2017");
        return (features2017 != null && ((features2017 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2018 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2018(epic.mychart.android.library.general.AuthenticateResponse.Available2018Features features) {
        Long features2018 = (Long) get("keep_features2018");
        return (features2018 != null && ((features2018 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2019 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2019(epic.mychart.android.library.general.AuthenticateResponse.Available2019Features features) {
        Long features2019 = (Long) get("keep_features2019");
        return (features2019 != null && ((features2019 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2020 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the given features.
     */
    public static boolean hasFeature2020(epic.mychart.android.library.general.AuthenticateResponse.Available2020Features features) {
        Long features2020 = (Long) get("keep_features2020");
        return (features2020 != null && ((features2020 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports 2021 Features
     *
     * @param features The features that need to be checked.
     * @return The server supports the 2021 features given.
     */
    public static boolean hasFeature2021(epic.mychart.android.library.general.AuthenticateResponse.Available2021Features features) {
        Long features2021 = (Long) get("keep_features2021");
        return (features2021 != null && ((features2021 & features.getValue()) == features.getValue()));
    }

    /**
     * Retrieves if the server returns that it supports the given 2022 Features.
     *
     * @param features The features that need to be checked.
     * @return Whether the server supports the given 2022 features.
     */
    public static boolean hasFeature2022(epic.mychart.android.library.general.AuthenticateResponse.Available2022Features features) {
        Long features2022 = (Long) SessionStore.get("keep_features2022");
        return (features2022 != null && ((features2022 & features.getValue()) == features.getValue()));
    }

    /**
     * Gets the upcoming appts links that were retrieved from the server.
     *
     * @return The upcoming appts links that were retrieved from the server.
     */
    @Nullable
    public static HashMap<String, CustomFeature> getUpcomingApptLinks() {
        return (HashMap<String, CustomFeature>) SessionStore.get("keep_upcomingApptLinks");
    }

    /**
     * Stores the given features as upcoming appts links, keyed by their link key. Features
     * without a link key are skipped.
     *
     * @param features The features to store.
     */
    public static void setUpcomingApptLinks(List<CustomFeature> features) {
        HashMap<String, CustomFeature> links = new HashMap<>();
        for (CustomFeature feature : features) {
            // Features with a null or empty link key cannot be looked up by key, so they are left
            // out.
            if (feature.getLinkKey() == null || "".equals(feature.getLinkKey())) {
                continue;
            }
            // If two features share a link key, the later one replaces the earlier.
            links.put(feature.getLinkKey(), feature);
        }
        put("keep_upcomingApptLinks", links);
    }

    /**
     * Puts an {@link Object} entry in the {@link Map} referred to by the given {@link String}.
     * @param key The reference to the {@link Map} where this value will be stored.
     * @param value The value to store in the {@link Map}.
     * @return Returns {@code false} if there was no previous entry in the {@link Map} referred to
     * by the given {@link String}.
     */
    public static boolean put(@NonNull String key, @Nullable Object value) {
        SessionValue sessionValue = new SessionValue(value);
        // Keys are upper-cased with Locale.US, so "keep_user", "KEEP_USER" and "Keep_User" all
        // name one entry, and the result does not depend on the device locale. Every lookup (get,
        // containsKey, remove) applies the same mapping. A null value is still wrapped and stored,
        // so the key then counts as present and a later put returns true.
        return (sessionValues.put(key.toUpperCase(Locale.US), sessionValue) != null);
    }

    /**
     * Removes all entries whose keys don't start with "keep_".
     */
    private static void clearNonKeepEntries() {
        // Every non-keep_ entry is removed, whatever its value.
        sessionValues.entrySet().removeIf(SessionStore::isNonKeepEntry);
    }

    private static boolean isNonKeepEntry(Map.Entry<String, SessionValue> entry) {
        // The prefix test is made on the upper-cased key, so "Keep_allowRxRefill" survives just as
        // "keep_user" does.
        return !entry.getKey().toUpperCase(Locale.US).startsWith("KEEP_");
    }

    /**
     * Clears all entries from this session.
     */
    public static void clear() {
        // Removes keep_ entries as well, unlike clearNonKeepEntries().
        sessionValues.clear();
    }

    /**
     * Returns true if there exists a mapping from the specified key to {@link Object}.
     * @param key The key the {@link Object} should be mapped with.
     * @return True if the {@link Object} exists.
     */
    public static boolean containsKey(@NonNull String key) {
        return sessionValues.containsKey(key.toUpperCase(Locale.US));
    }

    /**
     * Removes a mapping from the specified key to {@link Object}.
     * @param key The key the {@link Object} should be mapped with.
     * @return True if the {@link Object} was removed.
     */
    public static boolean remove(@NonNull String key) {
        return (sessionValues.remove(key.toUpperCase(Locale.US)) != null);
    }

    /**
     * Gets the {@link Object} referenced by the specified key.
     * @param key The key the {@link Object} is mapped with.
     * @return The {@link Object} of the specified key.
     */
    private static Object get(@NonNull String key) {
        // Ensure key exists.
        if (!containsKey(key)) {
            // get returns null both for a missing key and for a key stored with a null value.
            // Callers cannot tell the two apart and fall back to their defaults in both cases.
            return null;
        }

        // Return the value from the session.
        SessionValue value = sessionValues.get(key.toUpperCase(Locale.US));
        return (value != null ? value.getValue() : null);
    }

    /**
     * Associates the specified {@link WebServer} and {@link ServerColors} in the session.
     *
     * @param context The calling {@link Context}.
     * @param currServer The current {@link WebServer} to be associated with the session.
     */
    public static void setServer(@NonNull Context context, @Nullable WebServer currServer) {
        SessionStore.put("keep_" + ".utilities.Session" + "#KEY_SERVER", currServer);
        // Both keys carry "keep_", so the server and its colors survive switchUser. The colors are
        // rebuilt on every call, even for a null server.
        SessionStore.put("keep_" + ".utilities.Session" + "#KEY_SERVERCOLORS", new ServerColors(context, currServer));
    }

    /**
     * Switches from the current user to another user.
     *
     * @param context The calling {@link Context}.
     * @param index The index of the patient to switch to.
     */
    public static void switchUser(@NonNull Context context, int index) {
        // If we're already on the correct user, don't do anything
        int origIndex = SessionStore.getLocalUserIndex();
        if (origIndex == index) {
            return;
        }

        // ProxyExit is logged only when leaving a real patient slot (index 0 or above) that
        // isProxyIndex treats as proxy. Leaving -1 logs nothing. This runs before the clear and
        // the index change, so it still sees the old index.
        if (origIndex > -1 && isProxyIndex(origIndex)) {
            AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.ProxyExit, AuditLogItem.CommandActionType.Get, "Leaving proxy context"));
        }

        // Drops every entry whose key lacks the "keep_" prefix: flowsheet data, the medication
        // list and "iLocalUserIndex" itself. This must run before the new index is stored below,
        // or the index just written would be removed again.
        clearNonKeepEntries();

        // Stored only after the clear above. The SwitchContext audit entry below reads
        // getCurrentAccountId(), so it records the account being switched to, not the one being
        // left.
        SessionStore.put("iLocalUserIndex", index);
        if (index > -1) {
            // Index -1 is the logged-in user, so SwitchContext and ProxyEnter are logged only when
            // the new index points into the patient access list.
            AuditLogger.log(
                    new AuditLogItem(AuditLogItem.LogType.SwitchContext, AuditLogItem.CommandActionType.Get, String.format("Child WPR ID: %s", SessionStore.getCurrentAccountId()), true)
            );

                    if (isProxyIndex(index)) {
                        AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.ProxyEnter, AuditLogItem.CommandActionType.Get, "Entering proxy context"));
            }
        }

        // Refresh MyChart Now for the new user
        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowAPI != null) {
            // Runs after the new index is stored, so the refresh applies to the patient just
            // selected.
            myChartNowAPI.refreshMyChartNow();
        }

        // Users restricted to proxy subject access are sent to a separate home page.
        if (SessionStore.getAuthenticateResponse() != null && SessionStore.getAuthenticateResponse().isRestrictedToProxySubjectAccess()) {
            // Both calls pass the index just stored, so the home page opens for the patient being
            // switched to.
            WebAppNavigator.openProxySubjectHome(context, SessionStore.getLocalUserIndex());
        } else {
            WebAppNavigator.openHome(context, SessionStore.getLocalUserIndex());
        }
    }

    /**
     * Gets all the data from a token login response.
     *
     * @param context The {@link Context} associated with this token login.
     * @param authenticateResponse The {@link AuthenticateResponse} object that was returned from the login.
     * @param phonebookEntry The phonebook entry that this authentication was attempted on.
     * @param authType The type of the login request.
     */
    public static void storeLoginSession(@NonNull Context context, AuthenticateResponse authenticateResponse, @NonNull IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        epic.mychart.android.library.general.AuthenticateResponse response = new epic.mychart.android.library.general.AuthenticateResponse(authenticateResponse);

        // Only a WebServer entry is set as the organization.
        WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;

        MyChartManager.setServerUrl(phonebookEntry.getUrl());
        if (server != null) {
            // Only a WebServer entry is set as the organization and has its locale applied; other
            // phonebook entries still set the URL, labels and org ID.
            MyChartManager.setOrganization(server);
        }
        MyChartManager.setLoginIdLabel(phonebookEntry.getLoginIdLabel());
        MyChartManager.setLoginPasswordLabel(phonebookEntry.getAddress());
        CustomStrings.setOrgId(phonebookEntry.getOrgId());
        if (server != null) {
            LocaleUtil.applyServerLocale(server, context.getResources());
        }
        MyChartManager.setRedirectToHomeUrl(response.getRedirectToHomeUrl());

        // Starts the new login from an empty store. Every entry of the previous session, keep_
        // entries included, is dropped here, so only values put after this line belong to the
        // session.
        SessionStore.clear();
        SessionStore.put("keep_websitename", phonebookEntry.getWebsiteName());
        response.setReauthenticating(false);
        SessionStore.put("keep_user", response);
        SessionStore.put("keep_auditLog", new AuditLog());
        if (!StringUtils.isNullOrWhiteSpace(response.getUsername())) {
            SessionStore.put("keep_sPatientUsername", response.getUsername());
        }
        SessionStore.put("keep_communityconsentstatus", response.getCommunityConsentStatus());
        // Only a TOKEN login counts as SAML here. isUserLoggedInWithSaml() and
        // isSecondaryLoginDisabled() read this flag.
        SessionStore.put("keep_userloggedinwithsaml", authType == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN);
        SessionStore.put("keep_sTicket", response.getSessionTicket());
        // Enum valueOf is case-sensitive, hence the upper-casing. A value that matches no
        // TermsConditionsEnum name makes valueOf throw IllegalArgumentException, which ends the
        // login store at this point.
        SessionStore.put("keep_login_termsconditions", TermsConditionsEnum.valueOf(response.getTermsConditions().toUpperCase(Locale.US)));
        // The capital K does not matter: the key is upper-cased, so isAllowRxRefill finds it and
        // the entry survives clearNonKeepEntries.
        SessionStore.put("Keep_allowRxRefill", response.canRefillRx());
        // Save the feature flags the server returns.
        SessionStore.put("keep_features2011", response.getFeatures2011());
        SessionStore.put("keep_features2012", response.getFeatures2012());
        SessionStore.put("keep_features2013", response.getFeatures2013());
        SessionStore.put("keep_features2014", response.getFeatures2014());
        SessionStore.put("keep_features2015", response.getFeatures2015());
        SessionStore.put("keep_features2016", response.getFeatures2016());
        SessionStore.put("keep_features2017", response.getFeatures2017());
        SessionStore.put("keep_features2018", response.getFeatures2018());
        SessionStore.put("keep_features2019", response.getFeatures2019());
        SessionStore.put("keep_features2020", response.getFeatures2020());
        SessionStore.put("keep_features2021", response.getFeatures2021());
        SessionStore.put("keep_features2022", response.getFeatures2022());

        // Save the showNonProductionWarning the server returns.
        SessionStore.put("keep_showNonProductionWarning", response.shouldShowNonProductionWarning());

        // Save whether the user this is for is Finland or not.
        SessionStore.put("keep_finlandEnv", response.isFinlandEnv());

        // Save the BlueToothBeacon USE
        SessionStore.put("keep_isUsingBluetoothBeacons", response.isUsingBluetoothBeacons());

        // Save the copyright link requirement
        SessionStore.put("keep_requiresCopyrightLink", response.requiresCopyrightLink());

        if (response.getStatus() != null) {
            // These entries are written only when the response has a status. Otherwise isTrusted()
            // reads false, because the earlier clear removed any older value.
            SessionStore.put("keep_status", response.getStatus());
            SessionStore.put("keep_allowed", response.isAllowed());
            SessionStore.put("keep_trusted", response.isTrusted());
            if (!StringUtils.isNullOrWhiteSpace(response.getMaskedEmail())) {
                SessionStore.put("keep_maskedemail", response.getMaskedEmail());
            }
            if (!StringUtils.isNullOrWhiteSpace(response.getMaskedPhone())) {
                SessionStore.put("keep_maskedphone", response.getMaskedPhone());
            }
        }
        // The timers are set from this login's response, after the session values are stored.
        SessionTimer.configure(response.getSessionTimeout());

        KeepAliveTimer.configure(response.getKeepAliveInterval());

        SpringboardManager.onLogin();
        AlertsManager.getInstance().onLogin();

        // Files cached for an earlier session are removed before post-login loading starts.
        FileUtil.deleteCachedFiles(context);
        FileUtil.deleteTemporaryFiles(context);

        epic.mychart.android.library.general.AuthenticateResponse authResponse = getAuthenticateResponse();
        if (authResponse != null && server != null) {
            // The CSRF token is read back from the stored response and only applied when the
            // phonebook entry is a WebServer.
            server.setCsrfToken(authResponse.getCsrfToken());
        }

        // Server, user and completion callbacks run in this order, after all session values and
        // timers are in place.
        PostLoginHelper.onServerLoaded(context, server);

        PostLoginHelper.onUserLoaded(server, authResponse);

        PostLoginHelper.onLoginComplete();

        // Reads "keep_features2019", which is written above. Moving this check before those puts
        // would always skip the affiliate branding.
        if (hasFeature2019(epic.mychart.android.library.general.AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            PostLoginHelper.loadAffiliateBranding();
        }

        // Set up Google Fit
        GoogleFitManager.initialize(context, CustomStrings.getOrgId(), MyChartManager.getUrlForWebServices());
    }

    /**
     * Returns whether the logged in user is not a patient themselves.
     *
     * @return True -> The logged in user is not a patient.  Otherwise, False.
     */
    public static boolean isNonPatientUser() {
        epic.mychart.android.library.general.AuthenticateResponse myChartResponse = getAuthenticateResponse();
        return (myChartResponse != null && !myChartResponse.isPatient());
    }

    public static void setPatientAccesses(@NonNull List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> patientAccesses) {
        List<PatientAccess> accesses = new ArrayList<>();
        int index = 0;
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess access : patientAccesses) {
            // Each PatientAccess is given its position in the incoming list, so these numbers line
            // up with the indices used by getPatientAccess and switchUser.
            accesses.add(new PatientAccess(access, index));
            index++;
        }

        // Resets the selection whenever the list is replaced: 0 is the user's own record, and -1
        // means no patient is selected. The key has no "keep_" prefix, so switchUser's clear also
        // removes it before writing the new index.
        put("iLocalUserIndex", isNonPatientUser() ? -1 : 0); // First index is the current patient. If the user is not a patient, index is -1.
        put("keep_sPatientAccess", accesses);

        // The contexts are reset only after the new list is stored, so the users and patients
        // registered below match the session.
        ContextProvider.getInstance().resetContexts(getServer());

        List<IPEUser> users = new ArrayList<>();
        users.add(getAuthenticateResponse());
        // The logged-in user is registered before the patients, which are then attached to that
        // user.
        ContextProvider.getInstance().setUsers(getServer(), users);
        List<PatientAccess> refreshedAccesses = new ArrayList<>(accesses);
        ContextProvider.getInstance().setPatients(getServer(), getAuthenticateResponse(), refreshedAccesses);
    }
}
