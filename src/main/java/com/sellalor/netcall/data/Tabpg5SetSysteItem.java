/*
 * Turns a string array into list rows, each holding its text and a running id, so settings lists
 * can act on a row by id rather than by text. Subclasses choose another array and another first
 * id.
 */
package com.sellalor.netcall.data;

import android.content.Context;

import com.sellalor.netcall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the first settings list: the texts of a string-array with ids counted from firstId.
 */
public class Tabpg5SetSysteItem {
	private String[] itemStrings;
	private int firstId;

	public Tabpg5SetSysteItem(Context context) {
		this(context, R.array.tabpg5_items, 0);
	}

	protected Tabpg5SetSysteItem(Context context, int arrayId, int firstId) {
		this.itemStrings = context.getResources().getStringArray(arrayId);
		this.firstId = firstId;
	}

	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < itemStrings.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", itemStrings[i]);
			// The id is stored as an Integer; with firstId 4, the third entry (i = 2) gets id 6.
			map.put("id", firstId + i);
			list.add(map);
		}
		return list;
	}
}
