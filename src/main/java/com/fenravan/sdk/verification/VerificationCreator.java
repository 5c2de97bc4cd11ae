/*
 * Rebuilds Verification objects and their arrays from a Parcel for the Verification CREATOR field.
 */
package com.fenravan.sdk.verification;

import android.os.Parcel;
import android.os.Parcelable;

public final class VerificationCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new Verification[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Verification(in);
    }
}
