/*
 * Requests the account's records from the page named in NetPageNameString as soon as the screen
 * opens. Because that name ends in List.jsp, HttpLinkExe fills the records list with one line of
 * the reply per row.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.os.Bundle;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.bean.HttpLinkExe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录: the server's records for the account, one a row.
 */
public class GetRechargeListActivity extends Activity {
	/**
	 * Subclasses set this in their constructor, which runs before onCreate reads it. It must end
	 * in List.jsp for the reply to reach the records list.
	 */
	protected String NetPageNameString = "GetRechargeList.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "getlist");
			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(this));
			jsonObject.put("mima", SharePreferenceXml.getLocalDBParamById(this, SharePreferenceXml.KeyDengLuMiMa));
			xianchengchiguanli.execute(new HttpLinkExe(this, NetPageNameString, jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
