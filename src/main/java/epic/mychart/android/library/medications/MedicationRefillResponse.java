/*
 * Parcelable answer to a refill request, so the whole result can be handed to another screen. It
 * carries the result text, the payment outcome and two medication lists. The public constructor
 * leaves every field null, and the parcel constructor rebuilds them from a parcel.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import epic.mychart.android.library.billing.PaymentResponse;

/**
 * The answer to a refill request: the result text ("Success" or the reason), the payment result, the
 * medications the request changed and the current state of those it could not change.
 */
public class MedicationRefillResponse implements Parcelable
{
    private String result;
    private PaymentResponse paymentResponse;
    private ArrayList<Medication> affectedMedications;
    private ArrayList<Medication> originalMedications;

    public MedicationRefillResponse()
    {
    }

    private MedicationRefillResponse(Parcel in)
    {
        // Read in the same order writeToParcel writes them: result, payment, affected list,
        // original list.
        result = in.readString();
        // The class loader lets the parcel find PaymentResponse's CREATOR; a null payment is
        // written and read back as null.
        paymentResponse = in.readParcelable(PaymentResponse.class.getClassLoader());
        affectedMedications = in.createTypedArrayList(Medication.CREATOR);
        originalMedications = in.createTypedArrayList(Medication.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(result);
        dest.writeParcelable(paymentResponse, flags);
        // Null lists round-trip as null, so after unparceling either list may still be null.
        dest.writeTypedList(affectedMedications);
        dest.writeTypedList(originalMedications);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<MedicationRefillResponse> CREATOR = new Creator<MedicationRefillResponse>()
    {
        @Override
        public MedicationRefillResponse createFromParcel(Parcel in)
        {
            return new MedicationRefillResponse(in);
        }

        @Override
        public MedicationRefillResponse[] newArray(int size)
        {
            return new MedicationRefillResponse[size];
        }
    };

    public String getResult() { return result; }

    public PaymentResponse getPaymentResponse() { return paymentResponse; }

    public ArrayList<Medication> getAffectedMedications() { return affectedMedications; }

    public ArrayList<Medication> getOriginalMedications() { return originalMedications; }
}
