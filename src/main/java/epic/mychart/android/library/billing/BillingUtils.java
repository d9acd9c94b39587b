/*
 * Offers stateless helpers for the payment screens. One checks a session tag of the current
 * patient through SessionStore. Others turn a card type value into a string resource and build a
 * one-line card description from it.
 */
package epic.mychart.android.library.billing;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Billing helpers shared by the payment screens.
 */
public final class BillingUtils
{
    /**
     * What a payment pays for. Passed between screens as its ordinal.
     */
    public enum PaymentContext
    {
        /**
         * Because screens pass the ordinal, reordering or inserting constants changes which
         * context a passed value means.
         */
        RX_REFILL
    }

    private BillingUtils()
    {
    }

    /**
     * Online payment is switched off for patients tagged NOONLINEPAYMENT.
     */
    public static boolean isOnlinePaymentDisabled()
    {
        // The tag must match "NOONLINEPAYMENT" exactly as SessionStore compares it.
        return SessionStore.currentPatientHasTag("NOONLINEPAYMENT");
    }

    /**
     * @param cardTypeValue a {@link CreditCard.CardType} value
     * @return the string resource naming the card type
     */
    public static int getCardTypeNameResource(int cardTypeValue)
    {
        // Each branch compares against a CardType's value; a value matching none falls through to
        // the "other" name.
        if (cardTypeValue == CreditCard.CardType.Visa.getValue())
        {
            return R.string.wp_billing_cardtype_visa;
        }
        else if (cardTypeValue == CreditCard.CardType.MasterCard.getValue())
        {
            return R.string.wp_billing_cardtype_mastercard;
        }
        else if (cardTypeValue == CreditCard.CardType.AmericanExpress.getValue())
        {
            return R.string.wp_billing_cardtype_amex;
        }
        else if (cardTypeValue == CreditCard.CardType.Discover.getValue())
        {
            return R.string.wp_billing_cardtype_discover;
        }
        return R.string.wp_billing_cardtype_other;
    }

    /**
     * @return e.g. "Visa ending in 1111, expires 3/2029"
     */
    public static String describeCard(Context context, CreditCard card)
    {
        // Formats the expiry from month and year first. That text then fills the card label with
        // the type name and last digits, so an unknown type still gets the "other" name.
        return context.getString(R.string.wp_billing_cardlabel,
                context.getString(getCardTypeNameResource(card.getCardType().getValue())), card.getLastDigits(),
                context.getString(R.string.wp_billing_creditcardexpirationdate, card.getExpirationMonth(), card.getExpirationYear()));
    }
}
