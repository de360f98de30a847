/*
 * Sends the typed feedback text with the stored account number to the server's Feedback page. The
 * request runs on the shared pool through HttpLinkExe. On an ok reply, HttpLinkExe passes the
 * reply text to DialogUtil's feedback dialog on this activity.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.bean.HttpLinkExe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: the text goes to the server.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		etContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "feedback");
			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(this));
			// The text is trimmed but not checked here, so an empty entry is still sent.
			jsonObject.put("content", etContent.getText().toString().trim());
			// HttpLinkExe casts this context to Activity and posts its result back to it on the
			// main thread.
			xianchengchiguanli.execute(new HttpLinkExe(this, "Feedback.jsp", jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
