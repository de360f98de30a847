/*
 * Classifies the active network through ConnectivityManager. Callers such as GSNetwork can then
 * test for any connection by checking for a value above zero.
 */
package com.sellalor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

	/**
	 * -1 without a connected network, 1 on WIFI, 2 on any other type.
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network and a network that is present but not yet connected both yield -1.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return -1;
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
