/*
 * Returns server paths from the native library adrcommon, which loads once when the class
 * initializes; the HTTP path gets "365/" appended.
 */
package com.sellalor.common;

public class NativeCall {
	public static native String getVosServerPath();

	public static native String getHttpServerPath();

	public static String getHttpfullPath() {
		return getHttpServerPath()+"365/";
	}
	
	public static String getVosfullPath(){
		return ""+getVosServerPath();
	}
	

	static {
		System.loadLibrary("adrcommon");
	}
	
}
