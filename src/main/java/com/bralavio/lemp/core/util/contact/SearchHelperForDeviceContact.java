package com.bralavio.lemp.core.util.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.bralavio.lemp.core.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 단말 주소록(ContactsContract) 검색.<br>
 * search_type values (ContactPlugin's keys):
 * "contact_name" - display name contains the text (case-insensitive);
 * "phone_number" - a mobile number contains the text's digits;
 * "tel_number" - any phone number contains the text's digits;
 * "group_id" - member of the device group with that row id;
 * "group_name" - member of a group whose title contains the text;
 * "contact_uid" - contact id equals the text.
 * Any other type matches by display name. An empty text matches every contact.
 */
public class SearchHelperForDeviceContact {

    private static final String TAG = "SearchHelperForDeviceContact";

    private static final String CONTACT_NAME = "contact_name",
                                PHONE_NUMBER = "phone_number",
                                TEL_NUMBER = "tel_number",
                                GROUP_ID = "group_id",
                                GROUP_NAME = "group_name",
                                CONTACT_UID = "contact_uid";

    /**
     * One contact being collected: the result item plus the values searched on.
     */
    private static class Entry {
        final AddressBookListItem item = new AddressBookListItem();
        final List<String> mobileDigits = new ArrayList<>();
        final List<String> phoneDigits = new ArrayList<>();
        final List<String> groupIds = new ArrayList<>();
    }

    public static ArrayList<AddressBookListItem> getSearchListResult(Context context, String searchType, String searchText) {
        ArrayList<AddressBookListItem> result = new ArrayList<>();
        String text = searchText == null ? "" : searchText.trim();
        String type = searchType == null ? "" : searchType;

        ContentResolver resolver = context.getContentResolver();
        Map<String, String> groupTitles = GROUP_NAME.equals(type) ? loadGroupTitles(resolver) : new HashMap<String, String>();

        for (Entry entry : loadContacts(resolver).values()) {
            if (text.length() == 0 || matches(entry, type, text, groupTitles)) {
                result.add(entry.item);
            }
        }

        return result;
    }

    private static boolean matches(Entry entry, String type, String text, Map<String, String> groupTitles) {
        switch (type) {
            case PHONE_NUMBER:
                return containsDigits(entry.mobileDigits, text);
            case TEL_NUMBER:
                return containsDigits(entry.phoneDigits, text);
            case GROUP_ID:
                return entry.groupIds.contains(text);
            case GROUP_NAME:
                for (String groupId : entry.groupIds) {
                    String title = groupTitles.get(groupId);
                    if (title != null && contains(title, text)) {
                        return true;
                    }
                }
                return false;
            case CONTACT_UID:
                return entry.item.uid.equals(text);
            case CONTACT_NAME:
            default:
                return contains(entry.item.displayName, text);
        }
    }

    private static boolean contains(String value, String text) {
        return value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Compares digits only, so "010-1234" finds "01012345678". A text without digits matches
     * nothing.
     */
    private static boolean containsDigits(List<String> numbers, String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return false;
        }
        for (String number : numbers) {
            if (number.contains(digits)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads name, phone, email, organization and group rows of every contact in one query,
     * ordered by display name.
     */
    private static LinkedHashMap<Long, Entry> loadContacts(ContentResolver resolver) {
        LinkedHashMap<Long, Entry> contacts = new LinkedHashMap<>();
        String[] projection = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA5};
        String selection = Data.MIMETYPE + " IN (?,?,?,?,?)";
        String[] selectionArgs = {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                Organization.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE};

        Cursor cursor = null;
        try {
            cursor = resolver.query(Data.CONTENT_URI, projection, selection, selectionArgs,
                    Data.DISPLAY_NAME + " ASC, " + Data.CONTACT_ID + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                Entry entry = contacts.get(contactId);
                if (entry == null) {
                    entry = new Entry();
                    entry.item.uid = String.valueOf(contactId);
                    entry.item.displayName = nonNull(cursor.getString(1));
                    contacts.put(contactId, entry);
                }
                addRow(entry, nonNull(cursor.getString(2)), nonNull(cursor.getString(3)), cursor.isNull(4) ? -1 : cursor.getInt(4),
                        nonNull(cursor.getString(5)));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * The first value of each kind wins; every phone number is kept for searching.
     */
    private static void addRow(Entry entry, String mimeType, String data1, int data2, String data5) {
        AddressBookListItem item = entry.item;
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            String digits = data1.replaceAll("[^0-9]", "");
            entry.phoneDigits.add(digits);
            if (data2 == Phone.TYPE_MOBILE) {
                entry.mobileDigits.add(digits);
                if (item.mobilePhone.length() == 0) item.mobilePhone = data1;
            } else if (data2 == Phone.TYPE_WORK || data2 == Phone.TYPE_COMPANY_MAIN) {
                if (item.companyPhone.length() == 0) item.companyPhone = data1;
            } else if (data2 == Phone.TYPE_FAX_WORK || data2 == Phone.TYPE_FAX_HOME || data2 == Phone.TYPE_OTHER_FAX) {
                if (item.faxNumber.length() == 0) item.faxNumber = data1;
            }
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            if (item.emailAddress.length() == 0) item.emailAddress = data1;
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // Organization.COMPANY is DATA1, Organization.DEPARTMENT is DATA5
            if (item.company.length() == 0) item.company = data1;
            if (item.depart.length() == 0) item.depart = data5;
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // GroupMembership.GROUP_ROW_ID is DATA1
            if (data1.length() > 0 && !entry.groupIds.contains(data1)) {
                entry.groupIds.add(data1);
                item.boxPath = item.boxPath.length() == 0 ? data1 : item.boxPath + "," + data1;
            }
        }
    }

    private static Map<String, String> loadGroupTitles(ContentResolver resolver) {
        Map<String, String> titles = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                    new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                titles.put(String.valueOf(cursor.getLong(0)), nonNull(cursor.getString(1)));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return titles;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
