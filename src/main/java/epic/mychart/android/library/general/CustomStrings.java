/*
 * Maps each kind of customizable text to a string resource and looks it up through a Context. It
 * also holds the organization ID in a static field that the whole process shares.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.StringRes;

import epic.mychart.android.library.R;

/**
 * The customizable texts, and the ID of the organization of the session.
 */
public final class CustomStrings {
    public enum StringType {
        LIST_SEPARATOR_PRIMARY(R.string.wp_customstring_list_separator_primary),
        CUST_SVC_TITLE(R.string.wp_customstring_cust_svc_title),
        MED_ADVICE_TITLE(R.string.wp_customstring_med_advice_title),
        CUSTOMER_SERVICE_HEADER(R.string.wp_customstring_customer_service_header),
        MEDICAL_ADVICE_HEADER(R.string.wp_customstring_medical_advice_header),
        RX_REFILL_DETAILS_HEADER(R.string.wp_customstring_rx_refill_details_header),
        RX_REFILL_NO_AVAILABLE_PHARMACIES(R.string.wp_customstring_rx_refill_no_available_pharmacies),
        RX_REFILL_REQUEST_SUCCESS(R.string.wp_customstring_rx_refill_request_success);

        /**
         * Each constant holds one string resource; get looks it up with the caller's Context.
         */
        @StringRes
        private final int resId;

        StringType(@StringRes int resId) {
            this.resId = resId;
        }
    }

    /**
     * Static, so there is one value per process; it stays null until setOrgId is called, and each
     * call replaces it for every caller.
     */
    private static String orgId;

    private CustomStrings() {
    }

    public static String get(Context context, StringType type) {
        // The resource is looked up on every call, so the result follows the Context's current
        // configuration.
        return context.getString(type.resId);
    }

    public static void setOrgId(String id) {
        orgId = id;
    }

    public static String getOrgId() {
        return orgId;
    }
}
