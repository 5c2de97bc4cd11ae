package com.bralavio.lemp.core.util.contact;

/**
 * 주소록 검색 결과 한 건.<br>
 * Every field is "" when the contact has no such value.
 */
public class AddressBookListItem {

    String uid = "";
    String displayName = "";
    String mobilePhone = "";
    String companyPhone = "";
    String faxNumber = "";
    String emailAddress = "";
    String company = "";
    String depart = "";
    /**
     * Ids of the device groups the contact belongs to, comma separated.
     */
    String boxPath = "";

    public String getUID() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getCompany() {
        return company;
    }

    public String getDepart() {
        return depart;
    }

    public String getBoxPath() {
        return boxPath;
    }
}
