/*
 * Read-only pair of an order id and its price, filled without setters and read through the two
 * getters.
 */
package epic.mychart.android.library.medications;

import java.math.BigDecimal;

/**
 * One priced medication order of the refill payment information. The amount is null when the
 * pharmacy has no price for it.
 */
public class MedRefillOrder
{
    private String orderId;
    private BigDecimal amount;

    public String getOrderId() { return orderId; }

    public BigDecimal getAmount() { return amount; }
}
