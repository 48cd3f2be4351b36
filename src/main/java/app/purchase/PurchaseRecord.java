/*
 * Carries a PurchaseDetails and its signature across Android parcels. writeToParcel writes product
 * id, order id, token, date and signature in that order. The Parcel constructor, reached through
 * CREATOR, reads them back in the same order, so the two methods must change together.
 */
package app.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A purchase's details with the store's signature; parcels the details field by field.
 */
public class PurchaseRecord implements Parcelable
{
    public final PurchaseDetails details;
    public final String signature;

    public PurchaseRecord(PurchaseDetails details, String signature)
    {
        this.details = details;
        this.signature = signature;
    }

    protected PurchaseRecord(Parcel in)
    {
        // Java evaluates arguments left to right, so the three reads land in productId, orderId
        // and token; reordering either side would shift every value into the wrong field.
        this.details = new PurchaseDetails(in.readString(), in.readString(), in.readString(), (Date) in.readSerializable());
        this.signature = in.readString();
    }

    @Override
    public int describeContents()
    {
        // None of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(details.productId);
        dest.writeString(details.orderId);
        dest.writeString(details.token);
        dest.writeSerializable(details.purchaseDate);
        dest.writeString(signature);
    }

    public static final Parcelable.Creator<PurchaseRecord> CREATOR = new Parcelable.Creator<PurchaseRecord>()
    {
        @Override
        public PurchaseRecord createFromParcel(Parcel source)
        {
            return new PurchaseRecord(source);
        }

        @Override
        public PurchaseRecord[] newArray(int size)
        {
            return new PurchaseRecord[size];
        }
    };
}
