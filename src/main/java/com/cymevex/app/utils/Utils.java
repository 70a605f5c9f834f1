package com.cymevex.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads a contact picked from the phone's address book.
 */
public class Utils {

	/**
	 * The name and first phone number of the contact at contactUri, as {name, phone}; either may be
	 * null when the contact has none.
	 */
	public static String[] getPhoneContacts(Uri contactUri, Context context) {
		// Always a two-element array; a null uri or a failed query returns {null, null}.
		String[] contact = new String[2];
		if (contactUri == null) {
			return contact;
		}
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
				null);
		if (cursor == null) {
			return contact;
		}
		String contactId = null;
		try {
			if (cursor.moveToFirst()) {
				// The indexes follow the projection: 0 is _ID and 1 is DISPLAY_NAME.
				contactId = cursor.getString(0);
				contact[0] = cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
		// With no row at the uri, there is no id to look up a number with.
		if (contactId == null) {
			return contact;
		}
		Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (phone != null) {
			try {
				if (phone.moveToFirst()) {
					// Only the first number is kept.
					contact[1] = phone.getString(0);
				}
			} finally {
				phone.close();
			}
		}
		return contact;
	}
}
