/*
 * Shows call-log rows with the shared adapter, binding the same "name" and "tel" keys as the
 * contacts list to the views of the call-record layout.
 */
package com.sellalor.netcall.adapters;

import android.content.Context;

import com.sellalor.netcall.R;

import java.util.List;
import java.util.Map;

public class Tabpg12ListviewAdapter extends Tabpg1ListviewAdapter {

	public Tabpg12ListviewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.tabpg12_list_item, new String[] { "name", "tel" }, new int[] { R.id.Person_Name, R.id.Person_Tel });
	}
}
