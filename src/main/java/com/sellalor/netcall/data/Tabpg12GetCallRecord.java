/*
 * Reuses the contact filter on the phone's call log, with the cached name and number columns,
 * newest date first and the same digit matching. It skips the pinyin sort.
 */
package com.sellalor.netcall.data;

import android.content.Context;
import android.provider.CallLog.Calls;

import java.util.List;
import java.util.Map;

/**
 * The phone's call log, newest first.
 */
public class Tabpg12GetCallRecord extends Tabpg1GetContactInfo {

	public Tabpg12GetCallRecord(Context context) {
		super(context);
	}

	@Override
	public List<Map<String, Object>> getListData(String haoma) {
		return queryList(Calls.CONTENT_URI, Calls.CACHED_NAME, Calls.NUMBER, Calls.DATE + " DESC", haoma);
	}
}
