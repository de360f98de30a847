/*
 * Binds each map in a list to a row by copying the values of given keys into the TextViews with
 * the matching ids. The keys and view ids are paired by index. Subclasses pass their own row
 * layout, keys and view ids through the protected constructor.
 */
package com.sellalor.netcall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.netcall.R;

import java.util.List;
import java.util.Map;

/**
 * Contact rows; the other lists of the app use it with their own row layout, keys and views.
 */
public class Tabpg1ListviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private int layoutId;
	private String[] keys;
	private int[] viewIds;

	public Tabpg1ListviewAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, R.layout.tabpg1_list_item, new String[] { "name", "tel" }, new int[] { R.id.AddressBook_Name, R.id.AddressBook_Tel });
	}

	/**
	 * viewIds needs at least as many entries as keys, because getView indexes it with each key's
	 * position.
	 */
	protected Tabpg1ListviewAdapter(Context context, List<Map<String, Object>> list, int layoutId, String[] keys, int[] viewIds) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutId = layoutId;
		this.keys = keys;
		this.viewIds = viewIds;
	}

	/**
	 * Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Every bound view is overwritten below, so no earlier
		// values remain.
		View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
		// String.valueOf turns a missing key into the text "null" and an Integer id such as 9 into
		// "9".
		for (int i = 0; i < keys.length; i++) {
			((TextView) view.findViewById(viewIds[i])).setText(String.valueOf(list.get(position).get(keys[i])));
		}
		return view;
	}
}
