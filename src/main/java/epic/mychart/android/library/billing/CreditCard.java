package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import epic.mychart.android.library.utilities.RequestBuilder;

/**
 * A payment card. Cards the server holds have their id; a card not yet on file has id -1 and goes
 * into a payment request with its details.
 */
public class CreditCard implements Parcelable
{
    /**
     * The value identifies the card type in requests.
     */
    public enum CardType
    {
        Unknown(0),
        Visa(1),
        MasterCard(2),
        AmericanExpress(3),
        Discover(4);

        private final int value;

        CardType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    private int cardId = -1;
    private CardType cardType = CardType.Unknown;
    private String lastDigits;
    private String nameOnCard;
    private String expirationMonth;
    private String expirationYear;
    private boolean storeCard;

    public CreditCard()
    {
    }

    private CreditCard(Parcel in)
    {
        cardId = in.readInt();
        cardType = CardType.values()[in.readInt()];
        lastDigits = in.readString();
        nameOnCard = in.readString();
        expirationMonth = in.readString();
        expirationYear = in.readString();
        storeCard = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(cardId);
        dest.writeInt(cardType.ordinal());
        dest.writeString(lastDigits);
        dest.writeString(nameOnCard);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeInt(storeCard ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>()
    {
        @Override
        public CreditCard createFromParcel(Parcel in)
        {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size)
        {
            return new CreditCard[size];
        }
    };

    /**
     * Writes the details of a card not on file into a payment request.
     */
    public void writeToRequest(RequestBuilder builder) throws IOException
    {
        builder.writeElement("CardType", Integer.toString(cardType.getValue()));
        builder.writeElement("NameOnCard", nameOnCard);
        builder.writeElement("LastDigits", lastDigits);
        builder.writeElement("ExpirationMonth", expirationMonth);
        builder.writeElement("ExpirationYear", expirationYear);
    }

    public int getCardId() { return cardId; }

    public CardType getCardType() { return cardType; }

    public String getLastDigits() { return lastDigits; }

    public String getExpirationMonth() { return expirationMonth; }

    public String getExpirationYear() { return expirationYear; }

    public boolean shouldStoreCard() { return storeCard; }
}
