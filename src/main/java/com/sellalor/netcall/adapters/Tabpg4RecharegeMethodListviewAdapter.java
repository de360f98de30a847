/*
 * Lists recharge methods with the shared adapter, showing each row's text and id as built by
 * Tabpg4RechargeMethod.
 */
package com.sellalor.netcall.adapters;

import android.content.Context;

import com.sellalor.netcall.R;

import java.util.List;
import java.util.Map;

public class Tabpg4RecharegeMethodListviewAdapter extends Tabpg1ListviewAdapter {

	public Tabpg4RecharegeMethodListviewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.tabpg4_list_item, new String[] { "text", "id" }, new int[] { R.id.Item41_Text, R.id.Item41_Id });
	}
}
