/*
 * Carries one delivery type and its payment categories between screens as a Parcelable. The type
 * goes into the parcel by its ordinal, while getID gives the number that requests send.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customobjects.Category;

/**
 * A way a pharmacy hands out refills, with the payment categories it takes online (null when it
 * takes no online payment).
 */
public class DeliveryMethod implements Parcelable
{
    /**
     * Declared in display order; the id is what requests send.
     */
    public enum DeliveryMethodType
    {
        /**
         * Ordinal and id differ: Pickup is ordinal 0 but id 1, and Mail is ordinal 1 but id 2.
         */
        Pickup(1),
        Mail(2),
        Courier(3);

        private final int id;

        DeliveryMethodType(int id)
        {
            this.id = id;
        }

        public int getID()
        {
            return id;
        }
    }

    private DeliveryMethodType type;
    private ArrayList<Category> paymentCategories;

    public DeliveryMethod()
    {
    }

    public DeliveryMethod(DeliveryMethodType type)
    {
        this.type = type;
    }

    private DeliveryMethod(Parcel in)
    {
        // Reads the ordinal written by writeToParcel, so reordering the constants changes what a
        // parcel decodes to; this read order must match the write order.
        type = DeliveryMethodType.values()[in.readInt()];
        paymentCategories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type.ordinal());
        // A null category list is written as a null list and read back as null, so "no online
        // payment" survives the round trip.
        dest.writeTypedList(paymentCategories);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<DeliveryMethod> CREATOR = new Creator<DeliveryMethod>()
    {
        @Override
        public DeliveryMethod createFromParcel(Parcel in)
        {
            return new DeliveryMethod(in);
        }

        @Override
        public DeliveryMethod[] newArray(int size)
        {
            return new DeliveryMethod[size];
        }
    };

    public DeliveryMethodType getType() { return type; }

    public List<Category> getPaymentCategories() { return paymentCategories; }
}
