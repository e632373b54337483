/*
 * Reads the device phone contacts into a list of entries holding a name, a phone number and a
 * first letter for alphabetical grouping. getAllContacts walks the phone-number rows once and
 * keeps one row per contact. For each kept row it normalizes the number, derives the letter from
 * the pinyin of the name and, at the end, logs how long the scan took.
 */
package com.zalnenia.winner.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ContactUtils {

    public static ArrayList<MyContacts> getAllContacts(Context ctx) {
        ArrayList<MyContacts> sortList = new ArrayList<>();
        CharacterParser characterParser = new CharacterParser();
        
        ContentResolver cr= ctx.getContentResolver();

        long t1 = new Date().getTime();
        String[] PHONES_PROJECTION = new String[] {
                Phone.CONTACT_ID,
                Phone.NUMBER,
                Phone.DISPLAY_NAME,
                Phone.PHOTO_ID};

        // Holds the contact IDs already seen. A contact with several numbers produces several
        // rows, and only the first row returned for each ID is kept.
        HashMap<String, String> contacts = new HashMap<>();
        Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if(cursor.getCount() >0){
            while (cursor.moveToNext()){
                String id = cursor.getString(0);
                if(TextUtils.isEmpty(contacts.get(id))) {
                    contacts.put(id, id);
                } else {
                    continue;
                }

                MyContacts contact = new MyContacts();

                String phone = cursor.getString(1);
                String name = cursor.getString(2);
                long photoId = cursor.getLong(3);
                // Queries the non-deleted photo data row of this contact and closes that cursor
                // after reading at most one row.
                if(photoId > 0) {
                    Cursor photoCursor = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI,
                            new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                            ContactsContract.RawContactsEntity.CONTACT_ID + " = ? and " + ContactsContract.RawContactsEntity.MIMETYPE + " = ? and " + ContactsContract.RawContactsEntity.DELETED + " = ?",
                            new String[] { id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "0" },
                            null);

                    if (photoCursor.moveToNext()) {
                        photoCursor.getBlob(0); // 头像信息
                    }
                    photoCursor.close();
                }

                // Example: +86 138-0000-0000 loses +86 but keeps its leading space, so the 86 rule
                // does not match. The dashes and spaces are then removed, giving 13800000000.
                phone = phone.replaceAll("^(\\+86)", "");
                phone = phone.replaceAll("^(86)", "");
                phone = phone.replaceAll("-", "");
                phone = phone.replaceAll(" ", "").trim();

                contact.name = name;
                contact.phone = phone;

                //汉字转换成拼音
                String pinyin = characterParser.getSelling(String.valueOf(name));
                // letter is the first pinyin character upper-cased, so a name whose pinyin starts
                // with zhang gets Z.
                String sortString = pinyin.substring(0, 1).toUpperCase();

                contact.letter = sortString;

                sortList.add(contact);

            }
        }
        cursor.close();

        // Logs the milliseconds elapsed since the scan started, at error level.
        long t2 = new Date().getTime();
        org.xutils.common.util.LogUtil.e("time used " +  (t2 - t1) + " ms");

        return sortList;
    }

}
