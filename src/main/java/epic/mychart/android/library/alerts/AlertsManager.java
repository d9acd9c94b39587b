/*
 * A singleton that keeps no state of its own: onLogin only sets a flag in SessionStore.
 */
package epic.mychart.android.library.alerts;

import epic.mychart.android.library.utilities.SessionStore;

/**
 * The alerts shown on the home screen.
 */
public final class AlertsManager {
    private static final AlertsManager instance = new AlertsManager();

    private AlertsManager() {
    }

    public static AlertsManager getInstance() {
        return instance;
    }

    /**
     * A new login refreshes every home alert.
     */
    public void onLogin() {
        // The flag lives in SessionStore, so whatever reads it there sees it without holding this
        // manager.
        SessionStore.setRefreshAllHomeAlerts(true);
    }
}
