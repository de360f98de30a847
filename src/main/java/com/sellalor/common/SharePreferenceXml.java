/*
 * Stores settings as strings or booleans in the private preferences file "97call_set", under keys
 * made of "canshu_" plus an id. Reads return a per-id default when nothing is stored, and that
 * default is then written back to the file. The int constants name the ids, and
 * getLocalDBParamById(Context, int) maps each id to its default.
 */
package com.sellalor.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceXml {

	// param id
	public final static int KeyBenJiHaoMa = 1;
	public final static int KeyDengLuMiMa = 2;
	public final static int KeyAutoLogin = 3;

	public final static int KeyHuJiaoFangShi = 4;
	public final static int KeyTouChuanHaoMa = 5;
	public final static int KeyZiDongJieTing = 6;
	public final static int KeyBenDiQuHao = 7;
	public final static int KeyBangDingJianPan = 8;

	/**
	 * Reassigned from the context on every call, so it only holds the last file handle opened.
	 */
	private static SharedPreferences sPreferences;
	private static String systemXmlNameString = "97call_set";
	private static String keyValPrefixString = "canshu_";

	public static boolean setLocalDBParamById(Context context, String key, String val) {
		
		sPreferences = context.getSharedPreferences(systemXmlNameString, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return sPreferences.edit().putString(keyValPrefixString + key, val).commit();
	}

	public static boolean setLocalDBParamById(Context context, String key, boolean val) {
		sPreferences = context.getSharedPreferences(systemXmlNameString, Context.MODE_PRIVATE);
		return sPreferences.edit().putBoolean(keyValPrefixString + key, val).commit();
	}

	public static String getLocalDBParamById(Context context, String key, String defalutVal) {
		String rtnValue = defalutVal;
		sPreferences = context.getSharedPreferences(systemXmlNameString, Context.MODE_PRIVATE);
		rtnValue = sPreferences.getString(keyValPrefixString + key, rtnValue);

		// A missing key comes back as the default and is then stored, so later reads find it;
		// defalutVal must be non-null, or this comparison throws.
		if (rtnValue.equals(defalutVal)) {
			setLocalDBParamById(context, key, rtnValue);
		}
		return rtnValue;
	}

	public static boolean getLocalDBParamById(Context context, String key, boolean defalutVal) {
		boolean rtnValue = defalutVal;
		sPreferences = context.getSharedPreferences(systemXmlNameString, Context.MODE_PRIVATE);
		rtnValue = sPreferences.getBoolean(keyValPrefixString + key, rtnValue);

		// Uses the same write-back of the default as the string version; it also runs when the
		// stored value simply equals the default.
		if (rtnValue == defalutVal) {
			setLocalDBParamById(context, key, rtnValue);
		}
		return rtnValue;
	}

	public static String getLocalDBParamById(Context context, int id) {
		String rtnValue = null;
		// Ids outside 1–8 match no case and yield null; for example, id 4 reads "canshu_4" with
		// the default "3".
		switch (id)
		{
			case KeyBenJiHaoMa:
			{
				rtnValue = getLocalDBParamById(context, id + "", "");
				break;
			}

			case KeyDengLuMiMa:
			{
				rtnValue = getLocalDBParamById(context, id + "", "");
				break;
			}
			case KeyAutoLogin:
			{
				rtnValue = getLocalDBParamById(context, id + "", "0");
				break;
			}
			case KeyHuJiaoFangShi:
			{
				rtnValue = getLocalDBParamById(context, id + "", "3");
				break;
			}
			case KeyTouChuanHaoMa:
			{
				rtnValue = getLocalDBParamById(context, id + "", "0");
				break;
			}
			case KeyZiDongJieTing:
			{
				rtnValue = getLocalDBParamById(context, id + "", "1");
				break;
			}

			case KeyBenDiQuHao:
			{
				rtnValue = getLocalDBParamById(context, id + "", "");
				break;
			}

			case KeyBangDingJianPan:
			{
				rtnValue = getLocalDBParamById(context, id + "", "1");
				break;
			}
		}
		return rtnValue;
	}

	public static String getLocalDBofPhonNo(Context context) {
		return getLocalDBParamById(context, KeyBenJiHaoMa);
	}

	public static boolean setLocalDBofPhonNo(Context context, String phoneNum) {
		// The number is trimmed before it is stored; phoneNum must be non-null.
		return setLocalDBParamById(context, KeyBenJiHaoMa + "", phoneNum.trim());
	}

}
