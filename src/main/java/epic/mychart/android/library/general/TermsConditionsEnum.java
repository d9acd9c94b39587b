/*
 * Plain enum of four terms states, with no fields or methods.
 */
package epic.mychart.android.library.general;

/**
 * The user's terms and conditions state as the login answer names it.
 */
public enum TermsConditionsEnum {
    UNKNOWN,
    ACCEPTED,
    NOTACCEPTED,
    UPDATED
}
