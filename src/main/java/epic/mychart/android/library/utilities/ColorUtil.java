/*
 * Resolves color resource ids through ResourcesCompat, with or without a theme.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

/**
 * Reads colour resources.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Resources resources, int colorId) {
        // No theme is passed, so theme-dependent colors are resolved without one. Use the Context
        // overload when the screen's theme matters.
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static int getColor(Context context, int colorId) {
        return ResourcesCompat.getColor(context.getResources(), colorId, context.getTheme());
    }
}
