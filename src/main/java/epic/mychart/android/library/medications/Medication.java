/*
 * Holds one medication as a Parcelable so it can travel between screens in Intent extras. Its
 * refill state fields also have setters, so an existing object can take new refill values in
 * place. Identity rests on the order id alone: equals and hashCode use nothing else, so a freshly
 * parsed copy matches the one already in a list whatever its other fields hold.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medication of the patient as the server lists it, with its refill state. Fields are named after
 * the response elements. Medications are the same when their order ids are.
 */
public class Medication implements Parcelable
{
    private String orderId;
    private String name;
    private String commonName;
    private String lastUpdateInstant;
    /**
     * Shown as given; MedicationsActivity appends the refill details to it for display.
     */
    private String refillStatus;
    private String refillDetails;
    private boolean refillRequested;
    private boolean refillable;
    private boolean reminderEnabled;
    /** The pharmacy that last filled this medication. */
    private Pharmacy pharmacy;

    public Medication()
    {
    }

    private Medication(Parcel in)
    {
        orderId = in.readString();
        name = in.readString();
        commonName = in.readString();
        lastUpdateInstant = in.readString();
        refillStatus = in.readString();
        refillDetails = in.readString();
        // Booleans travel as 1 or 0, and any value other than 1 reads as false.
        refillRequested = in.readInt() == 1;
        refillable = in.readInt() == 1;
        reminderEnabled = in.readInt() == 1;
        // The class loader lets the parcel find Pharmacy's CREATOR.
        pharmacy = in.readParcelable(Pharmacy.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(orderId);
        dest.writeString(name);
        dest.writeString(commonName);
        dest.writeString(lastUpdateInstant);
        dest.writeString(refillStatus);
        dest.writeString(refillDetails);
        dest.writeInt(refillRequested ? 1 : 0);
        dest.writeInt(refillable ? 1 : 0);
        dest.writeInt(reminderEnabled ? 1 : 0);
        dest.writeParcelable(pharmacy, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Medication> CREATOR = new Creator<Medication>()
    {
        @Override
        public Medication createFromParcel(Parcel in)
        {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size)
        {
            return new Medication[size];
        }
    };

    @Override
    public boolean equals(Object other)
    {
        // A medication with a null order id equals nothing, not even itself.
        return other instanceof Medication && orderId != null && orderId.equals(((Medication) other).orderId);
    }

    @Override
    public int hashCode()
    {
        // Uses only the order id, like equals, so equal medications always share a hash.
        return orderId == null ? 0 : orderId.hashCode();
    }

    public String getOrderId() { return orderId; }

    public String getName() { return name; }

    public String getCommonName() { return commonName; }

    public String getLastUpdateInstant() { return lastUpdateInstant; }

    public void setLastUpdateInstant(String lastUpdateInstant) { this.lastUpdateInstant = lastUpdateInstant; }

    public String getRefillStatus() { return refillStatus; }

    public void setRefillStatus(String refillStatus) { this.refillStatus = refillStatus; }

    public String getRefillDetails() { return refillDetails; }

    public void setRefillDetails(String refillDetails) { this.refillDetails = refillDetails; }

    public boolean isRefillRequested() { return refillRequested; }

    /**
     * Setting this to true also makes canRequestRefill false, which hides the row's check box on
     * the next refreshUi.
     */
    public void setRefillRequested(boolean refillRequested) { this.refillRequested = refillRequested; }

    /** Whether a refill may be requested now: refillable and none requested yet. */
    public boolean canRequestRefill() { return refillable && !refillRequested; }

    public void setReminderEnabled(boolean reminderEnabled) { this.reminderEnabled = reminderEnabled; }

    public Pharmacy getPharmacy() { return pharmacy; }
}
