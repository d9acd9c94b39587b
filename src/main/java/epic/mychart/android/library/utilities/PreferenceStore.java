/*
 * Wraps one private shared-preferences file; initialize must run before get, put or remove, which
 * otherwise fail on the null field.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept on the device across app runs, in the app's shared preferences.
 */
public final class PreferenceStore {
    private static SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static void initialize(Context context) {
        // The application context keeps no activity alive through the static field.
        preferences = context.getApplicationContext().getSharedPreferences("wp_preferences", Context.MODE_PRIVATE);
    }

    public static String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
