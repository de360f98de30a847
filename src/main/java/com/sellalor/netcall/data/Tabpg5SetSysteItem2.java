/*
 * Builds the rows of the second settings list from its own array, with ids starting at 4.
 */
package com.sellalor.netcall.data;

import android.content.Context;

import com.sellalor.netcall.R;

public class Tabpg5SetSysteItem2 extends Tabpg5SetSysteItem {

	public Tabpg5SetSysteItem2(Context context) {
		super(context, R.array.tabpg5_items2, 4);
	}
}
