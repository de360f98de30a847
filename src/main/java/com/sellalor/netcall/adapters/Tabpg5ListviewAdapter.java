/*
 * Shows settings rows with the shared adapter and adds a tag that marks the announcements row (id
 * 9) when it is unread.
 */
package com.sellalor.netcall.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.netcall.MyApplication;
import com.sellalor.netcall.R;

import java.util.List;
import java.util.Map;

public class Tabpg5ListviewAdapter extends Tabpg1ListviewAdapter {
	private Context context;

	public Tabpg5ListviewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.tabpg5_list_item, new String[] { "text", "id" }, new int[] { R.id.SysSetItem_Text, R.id.SysSetItem_Id });
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class binds the text and id first, so this override only has to set the tag.
		View view = super.getView(position, convertView, parent);
		// 最新公告(9): 已阅的更新时间与本次登录得到的不同时显示未阅新标签
		boolean unread = getItem(position).get("id").equals(9)
				&& !SharePreferenceXml.getLocalDBParamById(context, "newsLasetUpdateTime", "").equals(((MyApplication) context.getApplicationContext()).getNewsUpdateTime());
		// The id is an Integer from Tabpg5SetSysteItem, so equals(9) matches through autoboxing.
		// When nothing is stored and no login time is set, both sides are "" and the row shows as
		// read. The tag is set on every row, so a recycled row that showed the new mark is reset
		// to transparent.
		view.findViewById(R.id.news_tag).setBackgroundResource(unread ? R.drawable.news_new : R.drawable.trans);
		return view;
	}
}
