/*
 * Stores the server's idle timeout in minutes. configure overwrites it with any value, unchecked.
 */
package epic.mychart.android.library.timer;

/**
 * Holds how long the server keeps an idle session.
 */
public final class SessionTimer {
    private static int timeoutMinutes;

    private SessionTimer() {
    }

    public static void configure(int minutes) {
        timeoutMinutes = minutes;
    }
}
