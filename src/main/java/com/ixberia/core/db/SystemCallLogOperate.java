package com.ixberia.core.db;

import android.content.Context;

/**
 * Access to the phone's call log for the SIP sessions; it keeps the context it is set up with.
 */
public class SystemCallLogOperate {
	private Context mContext;

	public void initConfig(Context context) {
		mContext = context;
	}
}
