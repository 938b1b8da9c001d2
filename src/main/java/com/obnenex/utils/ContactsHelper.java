package com.obnenex.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.obnenex.MyApplication;
import com.obnenex.bean.ContactsBean;
import com.obnenex.utils.HanziToPinyin.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The phone's address book for the invite screen: loads every contact number on a background
 * thread, sorts them by pinyin and keeps the list shown (getSearchContacts), which qwertySearch
 * refills: the whole book grouped under letter headers ("#" first, then A-Z), or the contacts
 * whose name (characters, pinyin initials or full pinyin) or number contains the search text.
 */
public class ContactsHelper {
	private static final String TAG = "ContactsHelper";
	private static ContactsHelper mInstance;

	private OnContactsLoad mOnContactsLoad;
	/** Every contact, sorted by sort key. */
	private List<ContactsBean> mBaseContacts = new ArrayList<ContactsBean>();
	/** The rows shown; the same list object is refilled by each search. */
	private final List<ContactsBean> mSearchContacts = new ArrayList<ContactsBean>();
	private boolean mLoading;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnContactsLoad {
		void onContactsLoadSuccess();

		void onContactsLoadFailed();
	}

	private ContactsHelper() {
	}

	public static synchronized ContactsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ContactsHelper();
		}
		return mInstance;
	}

	public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
		mOnContactsLoad = onContactsLoad;
	}

	public List<ContactsBean> getSearchContacts() {
		return mSearchContacts;
	}

	/**
	 * Starts reading the address book; the listener hears the result on the main thread. Returns
	 * false, starting nothing, while a load is still running.
	 */
	public boolean startLoadContacts() {
		if (mLoading) {
			return false;
		}
		mLoading = true;
		final ContentResolver resolver = MyApplication.getInstance().getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ContactsBean> contacts = null;
				try {
					contacts = loadContacts(resolver);
				} catch (Exception e) {
					Log.e(TAG, "load contacts", e);
				}
				final List<ContactsBean> result = contacts;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLoading = false;
						if (result != null) {
							mBaseContacts = result;
							if (mOnContactsLoad != null) {
								mOnContactsLoad.onContactsLoadSuccess();
							}
						} else if (mOnContactsLoad != null) {
							mOnContactsLoad.onContactsLoadFailed();
						}
					}
				});
			}
		}).start();
		return true;
	}

	/**
	 * Refills the shown list: null gives the whole book under letter headers, any other text the
	 * matching contacts, each marked with what matched.
	 */
	public void qwertySearch(String keyword) {
		mSearchContacts.clear();
		if (keyword == null) {
			String section = null;
			for (ContactsBean contact : mBaseContacts) {
				String letter = contact.getSortKey().substring(0, 1);
				if (!letter.equals(section)) {
					section = letter;
					ContactsBean header = new ContactsBean();
					header.setType(0);
					header.setTypekey(letter);
					header.setSortKey(letter);
					header.setName(letter);
					header.setPhoneNumber("");
					header.setSearchByType(ContactsBean.SearchByType.SearchByNull);
					mSearchContacts.add(header);
				}
				contact.setSearchByType(ContactsBean.SearchByType.SearchByNull);
				contact.getMatchKeywords().setLength(0);
				mSearchContacts.add(contact);
			}
			return;
		}
		for (ContactsBean contact : mBaseContacts) {
			contact.getMatchKeywords().setLength(0);
			String matched = matchName(contact.getName(), keyword);
			if (matched != null) {
				contact.setSearchByType(ContactsBean.SearchByType.SearchByName);
				contact.getMatchKeywords().append(matched);
				mSearchContacts.add(contact);
			} else if (contact.getPhoneNumber() != null
					&& contact.getPhoneNumber().contains(keyword)) {
				contact.setSearchByType(ContactsBean.SearchByType.SearchByPhoneNumber);
				contact.getMatchKeywords().append(keyword);
				mSearchContacts.add(contact);
			}
		}
	}

	private static List<ContactsBean> loadContacts(ContentResolver resolver) {
		List<ContactsBean> contacts = new ArrayList<ContactsBean>();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				// Spaces and dashes of the stored format are dropped, so "138 0013 8000" is found
				// by "1380013".
				number = number.replace(" ", "").replace("-", "");
				if (TextUtils.isEmpty(name)) {
					name = number;
				}
				ContactsBean contact = new ContactsBean();
				contact.setType(1);
				contact.setName(name);
				contact.setPhoneNumber(number);
				contact.setSortKey(getSortKey(name));
				contact.setTypekey(contact.getSortKey().substring(0, 1));
				contact.setSearchByType(ContactsBean.SearchByType.SearchByNull);
				contacts.add(contact);
			}
		} finally {
			cursor.close();
		}
		Collections.sort(contacts, new Comparator<ContactsBean>() {
			@Override
			public int compare(ContactsBean lhs, ContactsBean rhs) {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}
		});
		return contacts;
	}

	/**
	 * Upper-case pinyin of the name, e.g. "ZHANG SAN"; a name that does not start with a letter
	 * or a Chinese character gets "#" in front, so it sorts into the "#" group before A.
	 */
	private static String getSortKey(String name) {
		StringBuilder sb = new StringBuilder();
		for (Token token : HanziToPinyin.getInstance().get(name)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(token.type == Token.PINYIN ? token.target : token.source.toUpperCase(Locale.US));
		}
		char first = sb.length() > 0 ? sb.charAt(0) : '#';
		if (first < 'A' || first > 'Z') {
			sb.insert(0, '#');
		}
		return sb.toString();
	}

	/**
	 * The part of the name that the keyword matches, or null: the keyword as written in the
	 * name, the pinyin initials of a run of characters ("zs" for 张三) or the full pinyin of a run
	 * starting with a character ("zhangs" for 张三). Case is ignored.
	 */
	private static String matchName(String name, String keyword) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		int index = name.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
		if (index >= 0) {
			return name.substring(index, index + keyword.length());
		}
		// One unit per character: its source text and its upper-case reading.
		List<String> sources = new ArrayList<String>();
		List<String> readings = new ArrayList<String>();
		for (Token token : HanziToPinyin.getInstance().get(name)) {
			if (token.type == Token.PINYIN) {
				sources.add(token.source);
				readings.add(token.target);
			} else {
				for (int i = 0; i < token.source.length(); i++) {
					String c = token.source.substring(i, i + 1);
					sources.add(c);
					readings.add(c.toUpperCase(Locale.US));
				}
			}
		}
		String key = keyword.toUpperCase(Locale.US);
		StringBuilder initials = new StringBuilder();
		for (String reading : readings) {
			initials.append(reading.charAt(0));
		}
		index = initials.indexOf(key);
		if (index >= 0) {
			return join(sources, index, index + key.length());
		}
		StringBuilder full = new StringBuilder();
		List<Integer> starts = new ArrayList<Integer>();
		for (String reading : readings) {
			starts.add(full.length());
			full.append(reading);
		}
		String fullText = full.toString();
		for (int unit = 0; unit < starts.size(); unit++) {
			if (fullText.startsWith(key, starts.get(unit))) {
				int end = starts.get(unit) + key.length();
				int last = unit;
				while (last + 1 < starts.size() && starts.get(last + 1) < end) {
					last++;
				}
				return join(sources, unit, last + 1);
			}
		}
		return null;
	}

	private static String join(List<String> parts, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(parts.get(i));
		}
		return sb.toString();
	}
}
