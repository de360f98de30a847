/*
 * Reports whether any network is connected, WIFI or other, through NetworkCheck's type code.
 */
package com.ixberia.core.http;

import android.content.Context;

import com.sellalor.net.NetworkCheck;

public class GSNetwork {

	public static boolean isConnect(Context context) {
		return NetworkCheck.getAPNType(context) > 0;
	}
}
