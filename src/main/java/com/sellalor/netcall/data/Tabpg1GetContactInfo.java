/*
 * Reads name and number rows from a content provider and keeps those whose number contains the
 * typed digits. getListData queries the phone's contacts and sorts them by the pinyin of each name
 * through StringHelp. Subclasses reuse queryList with other columns and their own sort order.
 */
package com.sellalor.netcall.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ixberia.core.utils.StringHelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * The phone's contacts whose number holds the typed digits, sorted by the pinyin of the name.
 */
public class Tabpg1GetContactInfo {
	protected Context context;

	public Tabpg1GetContactInfo(Context context) {
		this.context = context;
	}

	public List<Map<String, Object>> getListData(String haoma) {
		// The provider sort is null because sorting by pinyin is done afterwards in memory.
		List<Map<String, Object>> list = queryList(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER, null, haoma);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// The name is never null here, because queryList puts the number in place of an
				// empty name.
				return StringHelp.converterToPinYin((String) lhs.get("name")).compareTo(StringHelp.converterToPinYin((String) rhs.get("name")));
			}
		});
		return list;
	}

	/**
	 * Rows of name and number ("name", "tel"); a row without a name shows its number as name.
	 */
	protected List<Map<String, Object>> queryList(Uri uri, String nameColumn, String numberColumn, String sortOrder, String haoma) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The order of the projection fixes the column indexes: 0 is the name and 1 is the number.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { nameColumn, numberColumn }, null, null, sortOrder);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			String tel = cursor.getString(1);
			String name = cursor.getString(0);
			// Dashes and spaces are removed before matching, so typing 1380 matches "138-0 999".
			// An empty haoma matches every number, and rows without a number are skipped.
			if (tel == null || !tel.replaceAll("-", "").replaceAll(" ", "").contains(haoma)) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// A blank or missing name falls back to the number, so every row has a non-null name
			// for display and sorting.
			map.put("name", name == null || name.trim().equals("") ? tel : name);
			map.put("tel", tel);
			list.add(map);
		}
		cursor.close();
		return list;
	}
}
