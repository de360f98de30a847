/*
 * Collects a recharge card's number and password and posts them to the server's RechargeCard page.
 * The amount and card type come from the intent; they are read once in onCreate and sent again
 * with each request. HttpLinkExe handles the reply on this activity.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.bean.HttpLinkExe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡充值: card number and password of the chosen card type (extras "val", "cardName",
 * "cardTypeId") go to the server.
 */
public class RechargeCardActivity extends Activity implements View.OnClickListener {
	private EditText etCardNo;
	private EditText etCardPswd;
	private int tempVal;
	private int cardTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargecard);
		Intent intent = getIntent();
		// A missing extra defaults to 0, for the amount and for the card type alike, and that 0 is
		// what gets sent.
		tempVal = intent.getIntExtra("val", 0);
		cardTypeId = intent.getIntExtra("cardTypeId", 0);
		((TextView) findViewById(R.id.rechargecard_info)).setText("使用" + intent.getStringExtra("cardName") + "充值" + tempVal + "元");
		etCardNo = (EditText) findViewById(R.id.rechargecard_no);
		etCardPswd = (EditText) findViewById(R.id.rechargecard_pswd);
		findViewById(R.id.rechargecard_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "rechargecard");
			// The account is the number stored at login; it is not typed on this screen.
			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(this));
			jsonObject.put("cardTypeId", cardTypeId);
			jsonObject.put("cardNo", etCardNo.getText().toString().trim());
			jsonObject.put("cardPswd", etCardPswd.getText().toString().trim());
			jsonObject.put("val", tempVal);
			xianchengchiguanli.execute(new HttpLinkExe(this, "RechargeCard.jsp", jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
