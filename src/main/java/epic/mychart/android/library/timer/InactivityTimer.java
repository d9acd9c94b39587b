/*
 * Keeps the moment of the last user activity in a static field.
 */
package epic.mychart.android.library.timer;

import android.os.SystemClock;

/**
 * Tracks when the user was last active.
 */
public final class InactivityTimer {
    private static long lastActivity;

    private InactivityTimer() {
    }

    /**
     * Restarts the inactivity countdown from now.
     */
    public static void reset() {
        // elapsedRealtime counts from boot, including sleep, so changes to the wall clock don't
        // affect it.
        lastActivity = SystemClock.elapsedRealtime();
    }
}
