/*
 * Reads the first phone number, display name and photo of the contact on the row the given cursor
 * already points at. The caller keeps that cursor open and positioned; none of these methods move
 * or close it. The phone and photo lookups go back to the content resolver using the row's _ID.
 */
package com.cymevex.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从通讯录选中的联系人（ContactsContract.Contacts 的一行）读出号码、姓名和头像。
 */
public class ContactInfoUtil {

	/**
	 * 联系人的第一个电话号码，没有号码时返回 null
	 */
	public static String getContactPhone(Context context, Cursor cursor) {
		// A HAS_PHONE_NUMBER of 0 means the contact has no phone rows, so the second query is
		// skipped.
		int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		if (hasPhone <= 0) {
			return null;
		}
		String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor phones = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		String phone = null;
		if (phones != null) {
			// Only the first matching phone row is read, and with no sort order given the
			// provider's default order decides which number that is.
			if (phones.moveToFirst()) {
				phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phones.close();
		}
		return phone;
	}

	/**
	 * 联系人的显示名
	 */
	public static String getContactName(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	}

	/**
	 * 联系人的头像，没有头像时返回 null
	 */
	public static Bitmap getContactHeadPic(Context context, Cursor cursor) {
		long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
		// A null stream means the contact has no photo.
		if (input == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
