/*
 * Stand-in for card.io's CreditCard (io.card:android-sdk): the scan result the card screen returns
 * in CardIOActivity.EXTRA_SCAN_RESULT, with the fields the app reads.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {
    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;
    public String postalCode;

    public CreditCard() {
    }

    /** A month from 1 to 12 in a year and month not yet past. */
    public boolean isExpiryValid() {
        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expiryYear > year || (expiryYear == year && expiryMonth >= now.get(Calendar.MONTH) + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
        dest.writeString(postalCode);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            CreditCard card = new CreditCard();
            card.cardNumber = in.readString();
            card.expiryMonth = in.readInt();
            card.expiryYear = in.readInt();
            card.cvv = in.readString();
            card.postalCode = in.readString();
            return card;
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
