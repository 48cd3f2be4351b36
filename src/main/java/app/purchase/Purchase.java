/*
 * Wraps a PurchaseRecord and copies four values from its details into deprecated public fields, so
 * older callers can read them directly. Equality and hashing use orderId alone. Parceling writes
 * only the record, and the Parcel constructor rebuilds the copied fields from it, so after a round
 * trip they again match the record's details.
 */
package app.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;

public class Purchase implements Parcelable
{
    /**
     * @see PurchaseRecord#details
     */
    @Deprecated
    public final String productId;
    /**
     * @see PurchaseRecord#details
     */
    @Deprecated
    public final String orderId;
    /**
     * @see PurchaseRecord#details
     */
    @Deprecated
    public final String token;
    /**
     * @see PurchaseRecord#details
     */
    @Deprecated
    public final Date purchaseDate;

    /**
     * Underlying purchase record holding the details and the signature.
     *
     * @see PurchaseDetails
     */
    public final PurchaseRecord record;

    /**
     * Reads record.details right away, so a null record or a record with null details throws
     * NullPointerException here rather than later.
     */
    public Purchase(PurchaseRecord record)
    {
        this.record = record;
        this.productId = this.record.details.productId;
        this.orderId = this.record.details.orderId;
        this.token = this.record.details.token;
        this.purchaseDate = this.record.details.purchaseDate;
    }

    /**
     * Only orderId decides equality: two purchases with the same orderId but different tokens or
     * dates are equal, and two with null orderIds are equal. The exact class check means an
     * instance of a subclass never equals a plain Purchase.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || Purchase.class != o.getClass()) return false;
        Purchase another = (Purchase) o;
        return (orderId != null ? orderId.equals(another.orderId) : another.orderId == null);
    }

    /**
     * Hashes the same single field equals compares, with 0 for a null orderId, so equal purchases
     * always share a hash code.
     */
    @Override
    public int hashCode()
    {
        return (orderId != null ? orderId.hashCode() : 0);
    }

    /**
     * Locale.US keeps the format independent of the device locale; the Date and signature appear
     * through their own toString.
     */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%s purchased at %s(%s). Token: %s, Signature: %s", productId, purchaseDate, orderId, token, record.signature);
    }

    /*
    Parcelable
    */

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The four copied fields are not written; the Parcel constructor derives them again from the
     * record.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.record, flags);
    }

    /**
     * The record must be read first, because the four fields are copied from its details; a null
     * record read from the parcel throws NullPointerException.
     */
    protected Purchase(Parcel in)
    {
        this.record = in.readParcelable(PurchaseRecord.class.getClassLoader());
        this.productId = this.record.details.productId;
        this.orderId = this.record.details.orderId;
        this.token = this.record.details.token;
        this.purchaseDate = this.record.details.purchaseDate;
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>()
    {
        @Override
        public Purchase createFromParcel(Parcel source)
        {
            return new Purchase(source);
        }

        @Override
        public Purchase[] newArray(int size)
        {
            return new Purchase[size];
        }
    };
}
