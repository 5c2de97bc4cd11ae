/*
 * Holds four vendor strings and lets them travel between Android components as a Parcelable, with
 * toString giving a readable block indented by two tabs. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel is read back sequentially.
 */
package com.fenravan.sdk.verification;

import android.os.Parcel;
import android.os.Parcelable;

public final class Verification implements Parcelable{

    public String apiFramework = "";
    public String vendorKey = "";
    public String vendorParams = "";
    public String vendorUrl = "";

    public Verification(){}

    @Override
    public final String toString(){
        final StringBuilder builder = new StringBuilder();
        builder.append("\t\tverification {\n");
        builder.append("\t\t\tapiFramework : ").append(this.apiFramework).append("\n");
        builder.append("\t\t\tvendorKey : ").append(this.vendorKey).append("\n");
        builder.append("\t\t\tvendorParams : ").append(this.vendorParams).append("\n");
        builder.append("\t\t\tvendorUrl : ").append(this.vendorUrl).append("\n");
        builder.append("\t\t}\n");
        return builder.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiFramework);
        dest.writeString(vendorKey);
        dest.writeString(vendorParams);
        dest.writeString(vendorUrl);
    }
    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift values into the wrong fields.
     */
    public Verification(Parcel in) {
        apiFramework = in.readString();
        vendorKey = in.readString();
        vendorParams = in.readString();
        vendorUrl = in.readString();
    }

    /**
     * The Parcelable framework finds this static field by name to rebuild instances.
     */
    public static final Parcelable.Creator<Verification> CREATOR = new VerificationCreator();
}
