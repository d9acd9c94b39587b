/*
 * Read-only result of a payment information request: a list of priced orders plus two totals, all
 * reached only through getters. Amounts are BigDecimal, so no rounding happens here.
 */
package epic.mychart.android.library.medications;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Prices of a refill at one pharmacy: per order, the total charged, and the amount authorized on the
 * card.
 */
public class MedRefillPaymentInfoResponse
{
    private ArrayList<MedRefillOrder> orders;
    private BigDecimal totalAmount;
    private BigDecimal authorizedAmount;

    public ArrayList<MedRefillOrder> getOrders() { return orders; }

    public BigDecimal getTotalAmount() { return totalAmount; }

    public BigDecimal getAuthorizedAmount() { return authorizedAmount; }
}
