/*
 * Stateless helpers that turn medication data and delivery types into display strings, falling
 * back to fixed texts when data is missing.
 */
package epic.mychart.android.library.medications;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Display texts of medications and delivery methods.
 */
public final class MedicationTextFormatter
{
    private MedicationTextFormatter()
    {
    }

    /**
     * @return the medication's name, or the unknown-medication text when it is missing.
     */
    public static String getMedicationName(Medication medication, Context context)
    {
        // A name made only of spaces counts as missing, but a usable name is returned untrimmed.
        if (medication == null || medication.getName() == null || medication.getName().trim().isEmpty())
        {
            return context.getString(R.string.wp_medications_unknownmedication);
        }
        return medication.getName();
    }

    /**
     * @return the common (generic) name in parentheses when it differs from the name, else null.
     */
    public static String getCommonName(Medication medication, Context context)
    {
        // Example: the name "Aspirin" with the common name "ASPIRIN" gives null, since the
        // comparison ignores case.
        if (medication == null || medication.getCommonName() == null || medication.getCommonName().trim().isEmpty()
                || medication.getCommonName().equalsIgnoreCase(medication.getName()))
        {
            return null;
        }
        return context.getString(R.string.wp_medications_commonname, medication.getCommonName());
    }

    public static String getDeliveryMethodName(Context context, DeliveryMethod.DeliveryMethodType type)
    {
        // Every type other than Mail and Courier shows the pickup text; a null type throws, as
        // switching on a null enum does.
        switch (type)
        {
            case Mail:
                return context.getString(R.string.wp_medicationrefill_deliveryMail);
            case Courier:
                return context.getString(R.string.wp_medicationrefill_deliveryCourier);
            default:
                return context.getString(R.string.wp_medicationrefill_deliveryPickup);
        }
    }
}
