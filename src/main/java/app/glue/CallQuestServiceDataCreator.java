/*
 * Supplies the Parcelable.Creator that Android calls to rebuild CallQuestServiceData, passing the
 * Parcel to that class's own Parcel constructor to read its fields.
 */
package app.glue;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.service.callquest.CallQuestServiceData;

/**
 * 서비스 관련 데이터 처리하는 클래스 필드
 */
public class CallQuestServiceDataCreator implements Parcelable.Creator<CallQuestServiceData> {

    @Override
    public CallQuestServiceData[] newArray(int size) {
        return new CallQuestServiceData[size];
    }

    @Override
    public CallQuestServiceData createFromParcel(Parcel in) {
        return new CallQuestServiceData(in);
    }
}
