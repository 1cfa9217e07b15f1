/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

/** Reads the names of the device's contacts for the recognizer's lexicon. */
public class ContactManager {

	private final Context context;
	private final ContactListener listener;

	private ContactManager(Context context, ContactListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static ContactManager createManager(Context context, ContactListener listener) {
		return new ContactManager(context, listener);
	}

	/** the names, one a line, reach the listener on the main thread */
	public void asyncQueryAllContactsName() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				StringBuilder names = new StringBuilder();
				Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						names.append(cursor.getString(0)).append('\n');
					}
					cursor.close();
				}
				listener.onContactQueryFinish(names.toString(), true);
			}
		});
	}

	public interface ContactListener {
		void onContactQueryFinish(String contactInfos, boolean changeFlag);
	}
}
