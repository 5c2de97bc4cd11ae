/*
 * Parcelable creator for TVPayloadData. createFromParcel delegates to the constructor that reads a
 * Parcel, and newArray returns an array of the requested size with every entry null.
 */
package app.glue;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.service.visualars.textview.TVPayloadData;

public class TVPayloadCreator implements Parcelable.Creator<TVPayloadData> {

    @Override
    public TVPayloadData createFromParcel(Parcel parcel) {
        return new TVPayloadData(parcel);
    }

    @Override
    public TVPayloadData[] newArray(int i) {
        return new TVPayloadData[i];
    }
}
