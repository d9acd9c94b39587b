/*
 * Linear search that returns the first medication whose order id equals the one asked for.
 */
package epic.mychart.android.library.medications;

import java.util.List;

/**
 * Finds medications by order id.
 */
public final class MedicationLookup
{
    private MedicationLookup()
    {
    }

    /**
     * @return the medication in the list with this order id, or null when there is none.
     */
    public static Medication findMedication(String orderId, List<Medication> medications)
    {
        if (orderId == null || medications == null)
        {
            return null;
        }
        for (Medication medication : medications)
        {
            // Calling equals on the wanted id means list entries with null ids never match.
            if (orderId.equals(medication.getOrderId()))
            {
                return medication;
            }
        }
        return null;
    }
}
