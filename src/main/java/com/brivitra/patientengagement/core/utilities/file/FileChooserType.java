/*
 * Lists the four ways to pick an attachment. Each carries a number, a label and a camera flag, and
 * the number is also used as the request code, so fromValue maps a result back to its type.
 */
package com.brivitra.patientengagement.core.utilities.file;

import com.brivitra.patientengagement.core.R;

/**
 * Ways to pick a file for an attachment. The value doubles as the request code of the chooser
 * or capture activity (and of the camera permission request), so a result maps back here.
 */
public enum FileChooserType {
    /**
     * The values must stay distinct and must not clash with the host activity's other request
     * codes, because fromValue returns the first match and handlePermissionsResult acts on any
     * match.
     */
    ImageChooser(7101, R.string.wp_core_filechooser_chooseimage, false),
    ImageTaker(7102, R.string.wp_core_filechooser_takephoto, true),
    VideoChooser(7103, R.string.wp_core_filechooser_choosevideo, false),
    VideoTaker(7104, R.string.wp_core_filechooser_takevideo, true);

    private final int value;
    private final int labelResId;
    private final boolean usesCamera;

    FileChooserType(int value, int labelResId, boolean usesCamera) {
        this.value = value;
        this.labelResId = labelResId;
        this.usesCamera = usesCamera;
    }

    public int getValue() {
        return value;
    }

    /**
     * Package-private: only FileUtil reads the label and the camera flag.
     */
    int getLabelResId() {
        return labelResId;
    }

    boolean usesCamera() {
        return usesCamera;
    }

    /**
     * @return The type with the given value, or null when none has it.
     */
    public static FileChooserType fromValue(int value) {
        // Scans all four constants: fromValue(7102) returns ImageTaker, while fromValue(1) returns
        // null.
        for (FileChooserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
