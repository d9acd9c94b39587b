package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a card payment and, when approved, its confirmation number.
 */
public class PaymentResponse implements Parcelable
{
    public enum ResultStatus
    {
        Undefined,
        Approved,
        Declined
    }

    private ResultStatus resultStatus = ResultStatus.Undefined;
    private String confirmationNumber;

    public PaymentResponse()
    {
    }

    private PaymentResponse(Parcel in)
    {
        resultStatus = ResultStatus.values()[in.readInt()];
        confirmationNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(resultStatus.ordinal());
        dest.writeString(confirmationNumber);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>()
    {
        @Override
        public PaymentResponse createFromParcel(Parcel in)
        {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size)
        {
            return new PaymentResponse[size];
        }
    };

    public ResultStatus getResultStatus() { return resultStatus; }

    public String getConfirmationNumber() { return confirmationNumber; }
}
