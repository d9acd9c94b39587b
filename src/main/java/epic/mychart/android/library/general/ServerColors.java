/*
 * Fixes the organization's theme colors once, at construction, from the server's color strings,
 * using the app's color resources for any the server leaves blank or when there is no server.
 * getBrandedColor then returns the stored values without reading resources again.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The organization's theme: the colors its server sets, the app's own colors where it sets none.
 */
public class ServerColors implements IPETheme {
    public enum ThemeStyle {
        LIGHT(R.style.MyChartTheme_Light);

        @StyleRes
        private final int themeResource;

        ThemeStyle(@StyleRes int themeResource) {
            this.themeResource = themeResource;
        }

        public int getThemeResource() {
            return themeResource;
        }
    }

    @ColorInt
    private final int tintColor;
    @ColorInt
    private final int backgroundColor;
    @ColorInt
    private final int warningBackgroundColor;

    public ServerColors(Context context, WebServer server) {
        // A null server gives all three colors their app defaults.
        tintColor = resolve(context, server == null ? null : server.getTintColor(), R.color.wp_session_tint);
        backgroundColor = resolve(context, server == null ? null : server.getBackgroundColor(), R.color.wp_session_background);
        warningBackgroundColor = resolve(context, server == null ? null : server.getWarningBackgroundColor(), R.color.wp_session_warning_background);
    }

    private static int resolve(Context context, String serverColor, @ColorRes int defaultColor) {
        // A blank string uses the resource color. Anything else goes to Color.parseColor, which
        // accepts forms such as "#0066CC" and throws IllegalArgumentException for text it cannot
        // parse.
        return StringUtils.isNullOrWhiteSpace(serverColor) ? ContextCompat.getColor(context, defaultColor) : Color.parseColor(serverColor);
    }

    public ThemeStyle getThemeStyle() {
        // Always LIGHT, the only style the enum declares.
        return ThemeStyle.LIGHT;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor color) {
        switch (color) {
            case TINT_COLOR:
                return tintColor;
            case WARNING_BACKGROUND_COLOR:
                return warningBackgroundColor;
            // Any constant other than the two above gets the background color.
            default:
                return backgroundColor;
        }
    }
}
