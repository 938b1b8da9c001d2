package com.obnenex.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obnenex.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Saves a colleague's card into the phone's address book.
 */
public class ContactsTool {

	/**
	 * Inserts the user as one new phone contact: name, mobile (phone), work number (tel), email,
	 * department and post, and the avatar. All rows go in one batch, so either the whole contact
	 * is saved or none of it; failures are thrown to the caller.
	 */
	public void saveContactSafe(UserBean user, Context context, Bitmap avatar) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

		if (!TextUtils.isEmpty(user.getName())) {
			ops.add(dataInsert(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							user.getName()).build());
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			ops.add(dataInsert(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getPhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		if (!TextUtils.isEmpty(user.getTel())) {
			ops.add(dataInsert(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getTel())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
		}
		if (!TextUtils.isEmpty(user.getEmail())) {
			ops.add(dataInsert(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail())
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
		}
		if (!TextUtils.isEmpty(user.getDept()) || !TextUtils.isEmpty(user.getPriv())) {
			ops.add(dataInsert(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
							user.getDept())
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, user.getPriv())
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
		}
		if (avatar != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			avatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
			ops.add(dataInsert(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
					.build());
		}
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	// A data row of the raw contact inserted first in the batch.
	private static ContentProviderOperation.Builder dataInsert(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}
}
