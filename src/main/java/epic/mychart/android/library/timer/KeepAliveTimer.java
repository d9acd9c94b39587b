/*
 * Stores the keep-alive interval in minutes in a static field. configure accepts any value as
 * given, without checks.
 */
package epic.mychart.android.library.timer;

/**
 * Holds how often the session has to be kept alive on the server.
 */
public final class KeepAliveTimer {
    private static int intervalMinutes;

    private KeepAliveTimer() {
    }

    public static void configure(int minutes) {
        intervalMinutes = minutes;
    }
}
