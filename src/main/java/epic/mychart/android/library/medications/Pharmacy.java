/*
 * Holds a pharmacy as a Parcelable, either as the server answered it or as createFreeText makes it
 * from a name the patient typed. The free text flag decides identity: equals and hashCode use the
 * name for free text pharmacies and the id for the rest. This lets MedicationsActivity gather
 * distinct fill pharmacies with list contains.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A pharmacy that can fill refills, with its opening hours and delivery methods. A free text pharmacy
 * is one the patient typed in: it has a name only and offers pickup.
 */
public class Pharmacy implements Parcelable
{
    private String id;
    private String name;
    private String hours;
    private boolean allowsPickupTime;
    private String paymentOrganizationId;
    /**
     * Starts empty so createFreeText can add its pickup method; the parcel constructor replaces
     * the list.
     */
    private ArrayList<DeliveryMethod> deliveryMethods = new ArrayList<>();
    private boolean freeText;

    public Pharmacy()
    {
    }

    /**
     * Makes a free text pharmacy with the typed name.
     */
    public static Pharmacy createFreeText(String name)
    {
        Pharmacy pharmacy = new Pharmacy();
        // Every free text pharmacy gets the same empty id, so ids cannot tell them apart; equals
        // uses the name instead.
        pharmacy.id = "";
        pharmacy.name = name;
        pharmacy.freeText = true;
        pharmacy.deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
        return pharmacy;
    }

    private Pharmacy(Parcel in)
    {
        // Read order mirrors writeToParcel exactly, including the free text flag, which is written
        // last.
        id = in.readString();
        name = in.readString();
        hours = in.readString();
        allowsPickupTime = in.readInt() == 1;
        paymentOrganizationId = in.readString();
        deliveryMethods = in.createTypedArrayList(DeliveryMethod.CREATOR);
        freeText = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hours);
        dest.writeInt(allowsPickupTime ? 1 : 0);
        dest.writeString(paymentOrganizationId);
        dest.writeTypedList(deliveryMethods);
        dest.writeInt(freeText ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Pharmacy> CREATOR = new Creator<Pharmacy>()
    {
        @Override
        public Pharmacy createFromParcel(Parcel in)
        {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size)
        {
            return new Pharmacy[size];
        }
    };

    /**
     * Pharmacies from the server are the same when their ids are; free text ones when their names are.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Pharmacy))
        {
            return false;
        }
        Pharmacy pharmacy = (Pharmacy) other;
        String key = freeText ? name : id;
        // A free text pharmacy never equals a server one, even when the strings match, and a null
        // key equals nothing. Example: two free text pharmacies named "Main St" are equal whatever
        // their ids; names compare case-sensitively.
        return freeText == pharmacy.freeText && key != null && key.equals(freeText ? pharmacy.name : pharmacy.id);
    }

    @Override
    public int hashCode()
    {
        String key = freeText ? name : id;
        // Hashes the same key that equals compares, so equal pharmacies share a hash.
        return key == null ? 0 : key.hashCode();
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getHours() { return hours; }

    public boolean allowsPickupTime() { return allowsPickupTime; }

    public String getPaymentOrganizationId() { return paymentOrganizationId; }

    public ArrayList<DeliveryMethod> getDeliveryMethods() { return deliveryMethods; }

    public boolean isFreeText() { return freeText; }
}
