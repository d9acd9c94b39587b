/*
 * Holds a parsed preferred-pharmacies answer: the pharmacy list, flags about free-text pharmacies
 * and pickup times, and a note, all read through plain getters with no logic or checks.
 */
package epic.mychart.android.library.medications;

import java.util.ArrayList;

/**
 * The pharmacies answer with the server's refill settings. Fields are named after the elements.
 */
public class PreferredPharmaciesResponse
{
    /**
     * No initializer, so this stays null when the answer carries no pharmacy list; callers check
     * before iterating.
     */
    private ArrayList<Pharmacy> pharmacies;
    private boolean allowsFreeTextPharmacy;
    private boolean allowsPickupTime;
    /** The medications' fill pharmacies are to be offered as well. */
    private boolean includesFillPharmacies;
    /** Only pharmacies that take a pickup time may be offered. */
    private boolean requiresPickupTimePharmacies;
    /**
     * Null when the answer has no note.
     */
    private String note;

    public ArrayList<Pharmacy> getPharmacies() { return pharmacies; }

    public boolean allowsFreeTextPharmacy() { return allowsFreeTextPharmacy; }

    public boolean allowsPickupTime() { return allowsPickupTime; }

    public boolean includesFillPharmacies() { return includesFillPharmacies; }

    public boolean requiresPickupTimePharmacies() { return requiresPickupTimePharmacies; }

    public String getNote() { return note; }
}
