/*
 * Builds recharge method rows from their own string array, with ids numbered from 0.
 */
package com.sellalor.netcall.data;

import android.content.Context;

import com.sellalor.netcall.R;

public class Tabpg4RechargeMethod extends Tabpg5SetSysteItem {

	public Tabpg4RechargeMethod(Context context) {
		super(context, R.array.tabpg4_items, 0);
	}
}
