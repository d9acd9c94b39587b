/*
 * Lets an organization supply its own colors: an implementation returns a color int for a Context
 * and one of the three BrandedColor slots.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * The colors an organization brands its screens with.
 */
public interface IPETheme {
    enum BrandedColor {
        WARNING_BACKGROUND_COLOR,
        TINT_COLOR,
        BACKGROUND_COLOR
    }

    int getBrandedColor(Context context, BrandedColor color);
}
