/*
 * Answers one question: whether the system accessibility manager reports accessibility as enabled.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state of the device.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /**
     * @return true when an accessibility service (such as a screen reader) is on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null manager counts as accessibility being off.
        return manager != null && manager.isEnabled();
    }
}
