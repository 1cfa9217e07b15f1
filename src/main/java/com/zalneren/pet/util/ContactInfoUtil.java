/*
 * Reads name and number pairs from the phone contacts provider, and pulls a run of digits out of
 * free text.
 */
package com.zalneren.pet.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalneren.pet.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取手机联系人
 */
public class ContactInfoUtil {

	private static final Pattern NUMBER = Pattern.compile("\\d{3,}");

	private Context mContext;

	public ContactInfoUtil(Context context) {
		mContext = context;
	}

	/** 联系人的名字和号码, 没有时为空列表 */
	public List<ContactInfo> getContactList() {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		// Queries phone data rows, so a contact with two numbers gives two entries; requires the
		// READ_CONTACTS permission.
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				list.add(new ContactInfo(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return list;
	}

	/** 文字中的电话号码, 没有时为"" */
	public static String checkNum(String text) {
		Matcher matcher = NUMBER.matcher(text);
		// Returns only the first run of three or more digits. For example, "call 12 then 123456"
		// gives "123456". Separators such as dashes split a number.
		return matcher.find() ? matcher.group() : "";
	}
}
