/*
 * Ties this library's persons to IPEPerson, so they are keyed by account ID in ContextProvider,
 * and adds a display name.
 */
package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A person of the session: the logged-in user or a patient the user can access.
 */
public interface IWPPerson extends IPEPerson {
    String getName();
}
