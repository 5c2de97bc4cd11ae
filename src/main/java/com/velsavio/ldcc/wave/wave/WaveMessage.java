package com.velsavio.ldcc.wave.wave;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.ldcc.wave.downstream.MessageEntity;

/**
 * 수신한 wave 메시지. Wraps the MessageEntity read from the FCM data payload; it is Parcelable so
 * it can travel as the "wavedata" extra of the MESSAGING_RECEIVED broadcast.
 */
public class WaveMessage implements Parcelable {

    private MessageEntity entity;

    public WaveMessage(RemoteMessage remoteMessage) {
        entity = new MessageEntity(remoteMessage);
    }

    public MessageEntity getEntity() {
        return entity;
    }

    public String getDocId() {
        return entity.getDocId();
    }

    /**
     * One MESSAGE_INFO row (DeviceInfoDbHelper); message_state keeps its column default.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("doc_id", entity.getDocId());
        values.put("agent_id", entity.getAgentId());
        values.put("create_at", entity.getCreateAt());
        values.put("cmp_nm", entity.getCompanyName());
        values.put("push_type", entity.getPushType());
        values.put("txt_dtl_tl", entity.getTitle());
        values.put("txt_dtl_cn", entity.getContent());
        values.put("link", entity.getLink());
        values.put("inapp_noti_image", entity.getInappNotiImage());
        values.put("popup_image", entity.getPopupImage());
        values.put("inapp_link", entity.getInappLink());
        return values;
    }

    @Override
    public String toString() {
        return entity.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, flags);
    }

    protected WaveMessage(Parcel in) {
        entity = in.readParcelable(MessageEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<WaveMessage> CREATOR = new Parcelable.Creator<WaveMessage>() {
        @Override
        public WaveMessage createFromParcel(Parcel source) {
            return new WaveMessage(source);
        }

        @Override
        public WaveMessage[] newArray(int size) {
            return new WaveMessage[size];
        }
    };
}
