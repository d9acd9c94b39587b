/*
 * Keeps a static flag that onLogin sets so the springboard is rebuilt for the new session. Nothing
 * here clears it.
 */
package epic.mychart.android.library.springboard;

/**
 * The springboard of feature buttons.
 */
public final class SpringboardManager {
    /**
     * Whether the springboard has to be built again before it is shown.
     */
    private static boolean rebuildNeeded;

    private SpringboardManager() {
    }

    /**
     * A new login's features replace those of the previous session.
     */
    public static void onLogin() {
        rebuildNeeded = true;
    }
}
