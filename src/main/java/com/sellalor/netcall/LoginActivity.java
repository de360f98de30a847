/*
 * Signs the user in against the server's Login page, or goes straight to the main screen when an
 * account is stored. On an ok reply, HttpLinkExe stores the entered number and password, records
 * the news time, opens MainActivity and finishes this screen.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.bean.HttpLinkExe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: the server checks number and password; with auto login on and a stored account the form
 * is skipped.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText etZhanghao;
	private EditText etMima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto login needs the flag to equal "1" and both the stored number and the stored
		// password to be non-empty. The stored password is not checked with the server on this
		// path.
		if (SharePreferenceXml.getLocalDBParamById(this, SharePreferenceXml.KeyAutoLogin).equals("1")
				&& !SharePreferenceXml.getLocalDBofPhonNo(this).equals("")
				&& !SharePreferenceXml.getLocalDBParamById(this, SharePreferenceXml.KeyDengLuMiMa).equals("")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here keeps the form's views from being set up on an activity that is
			// already finishing.
			return;
		}
		setContentView(R.layout.activity_login);
		etZhanghao = (EditText) findViewById(R.id.login_zhanghao);
		etMima = (EditText) findViewById(R.id.login_mima);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "login");
			// These values are the ones HttpLinkExe saves after a successful login; it reads them
			// back from this same JSON object, not from the reply.
			jsonObject.put("zhanghao", etZhanghao.getText().toString().trim());
			jsonObject.put("mima", etMima.getText().toString().trim());
			xianchengchiguanli.execute(new HttpLinkExe(this, "Login.jsp", jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
