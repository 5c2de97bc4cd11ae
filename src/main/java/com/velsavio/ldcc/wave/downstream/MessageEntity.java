/*
 * Holds the fields of one received push message and carries them between Android components as a
 * Parcelable. It is filled either from the data map of a Firebase RemoteMessage, where each field
 * has its own key, or from a Parcel written by writeToParcel. Every field is a String, and the
 * getters and setters read and write them directly.
 */
package com.velsavio.ldcc.wave.downstream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessageEntity implements Parcelable {
    /**
     * doc_id
     */
    private String docId;

    /**
     * cmp_nm
     */
    private String companyName;

    /**
     * txt_dtl_cn
     */
    private String content;

    /**
     * link
     */
    private String link;

    /**
     * create_at
     */
    private String createAt;

    /**
     * push_type
     */
    private String pushType;

    /**
     * txt_dtl_tl
     */
    private String title;

    /**
     * inapp_noti_image
     */
    private String inappNotiImage;

    /**
     * popup_image
     */
    private String popupImage;

    /**
     * inapp_link
     */
    private String inappLink;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agnetId) {
        this.agentId = agnetId;
    }

    /**
     * Declared among the methods but filled, parceled and printed like the other fields; its map
     * key is agent_id.
     */
    private String agentId;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInappNotiImage() {
        return inappNotiImage;
    }

    public void setInappNotiImage(String inapp_noti_image) {
        this.inappNotiImage = inapp_noti_image;
    }

    public String getPopupImage() {
        return popupImage;
    }

    public void setPopupImage(String popupImage) {
        this.popupImage = popupImage;
    }

    public String getInappLink() {
        return inappLink;
    }

    public void setInappLink(String inappLink) {
        this.inappLink = inappLink;
    }

    /**
     * When the map is null or empty, no setter runs and every field stays null. Otherwise each of
     * the eleven fields is set from its key, or to an empty string when that key is absent. For
     * example, a message with only doc_id=42 gives docId "42" and empty strings everywhere else.
     */
    public MessageEntity(RemoteMessage message) {
        Map<String, String> data = message.getData();

        if (data != null && !data.isEmpty()) {
            // containsKey is used rather than a null check, so a key present with a null value
            // stores null instead of an empty string.
            if(data.containsKey("doc_id")){
                setDocId(data.get("doc_id"));
            }else{
                setDocId("");
            }

            if(data.containsKey("cmp_nm")){
                setCompanyName(data.get("cmp_nm"));
            }else{
                setCompanyName("");
            }

            if(data.containsKey("push_type")){
                setPushType(data.get("push_type"));
            }else{
                setPushType("");
            }

            if(data.containsKey("txt_dtl_tl")){
                setTitle(data.get("txt_dtl_tl"));
            }else{
                setTitle("");
            }

            if(data.containsKey("txt_dtl_cn")){
                setContent(data.get("txt_dtl_cn"));
            }else{
                setContent("");
            }

            if(data.containsKey("inapp_noti_image")){
                setInappNotiImage(data.get("inapp_noti_image"));
            }else{
                setInappNotiImage("");
            }

            if(data.containsKey("popup_image")){
                setPopupImage(data.get("popup_image"));
            }else{
                setPopupImage("");
            }

            if(data.containsKey("inapp_link")){
                setInappLink(data.get("inapp_link"));
            }else{
                setInappLink("");
            }

            if(data.containsKey("create_at")){
                setCreateAt(data.get("create_at"));
            }else{
                setCreateAt("");
            }

            if(data.containsKey("agent_id")){
                setAgentId(data.get("agent_id"));
            }else{
                setAgentId("");
            }
            if(data.containsKey("link")){
                setLink(data.get("link"));
            }else{
                setLink("");
            }
        }
    }

    @Override
    public String toString() {
        // Labels each field with its map key, so a logged entity can be matched against the raw
        // message data.
        return "doc_id:"+getDocId()
                + ", agent_id:"+getAgentId()
                + ", cmp_nm:"+getCompanyName()
                + ", create_at:"+getCreateAt()
                + ", push_type:"+getPushType()
                + ", txt_dtl_tl:"+getTitle()
                + ", txt_dtl_cn:"+getContent()
                + ", link:"+getLink()
                + ", inapp_noti_image:"+getInappNotiImage()
                + ", popup_image:"+getPopupImage()
                + ", inapp_link:"+getInappLink()
                + "inapp_link:";
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in a fixed order that the Parcel constructor reads back one for one.
        // Adding, removing or reordering a field must be done in both places, or values land in
        // the wrong fields.
        dest.writeString(this.docId);
        dest.writeString(this.agentId);
        dest.writeString(this.companyName);
        dest.writeString(this.pushType);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.link);
        dest.writeString(this.inappNotiImage);
        dest.writeString(this.popupImage);
        dest.writeString(this.inappLink);
        dest.writeString(this.createAt);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them: docId, agentId,
     * companyName, pushType, title, content, link, the two image fields, inappLink, createAt.
     */
    protected MessageEntity(Parcel in) {
        this.docId = in.readString();
        this.agentId = in.readString();
        this.companyName = in.readString();
        this.pushType = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.link = in.readString();
        this.inappNotiImage = in.readString();
        this.popupImage = in.readString();
        this.inappLink = in.readString();
        this.createAt = in.readString();
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to rebuild an
     * instance and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel source) {
            return new MessageEntity(source);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };
}
