/*
 * Writes one outgoing call record into the system call log through the content resolver, with zero
 * duration, the current time and the new flag set.
 */
package com.sellalor.common;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

public class InsertCallLog {

	public static void insertCallLog(Context context, String phoneNum,String Cname)
	{
		ContentValues values = new ContentValues();
		
		// Dashes and spaces are stripped, so "12-34 56" is stored as "123456".
		values.put("number", phoneNum.replaceAll("-", "").replaceAll(" ", "").trim());
		values.put("date", System.currentTimeMillis());
		values.put("duration", "0");
		values.put("type", CallLog.Calls.OUTGOING_TYPE + "");
		values.put("name", Cname);
		
		values.put("new", "1");
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		
	}
}
