/*
 * Holds static helpers for showing a patient the user acts for.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * Helpers for acting on behalf of another patient.
 */
public final class ProxyUtil {
    private ProxyUtil() {
    }

    /**
     * The patient's nickname, or the name when no nickname is set.
     */
    public static String getDisplayName(IWPPatient patient) {
        String nickname = patient.getNickname();
        // A null, empty or whitespace-only nickname such as "  " falls back to the name.
        return StringUtils.isNullOrWhiteSpace(nickname) ? patient.getName() : nickname;
    }
}
