/*
 * Immutable value holder for one purchase, with four public final fields set once in the
 * constructor; PurchaseRecord parcels them one by one in declaration order.
 */
package app.purchase;

import java.util.Date;

/**
 * What was bought: product, order, purchase token and time.
 */
public class PurchaseDetails
{
    public final String productId;
    public final String orderId;
    public final String token;
    public final Date purchaseDate;

    public PurchaseDetails(String productId, String orderId, String token, Date purchaseDate)
    {
        this.productId = productId;
        this.orderId = orderId;
        this.token = token;
        this.purchaseDate = purchaseDate;
    }
}
