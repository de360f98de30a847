/*
 * Runs one JSON request per instance. run() posts the request on a pool thread and stores a
 * message code: ok, a non-ok server reply, a non-200 status, or any exception. The handler, bound
 * to the main looper, dismisses the shared progress dialog and then either shows a dialog or calls
 * onReplyOk, which acts according to the page name. Afterwards it restores the balance button if
 * the activity has one. The fields that run() writes are read by the handler only after
 * sendMessage.
 */
package com.sellalor.netcall.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.netcall.FragmentTabPg5;
import com.sellalor.netcall.MainActivity;
import com.sellalor.netcall.MyApplication;
import com.sellalor.netcall.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the JSON (with banbenhao) to the server's page and acts on the reply on the main thread,
 * in the activity that sent it.
 */
public class HttpLinkExe implements Runnable {
	private static final int MSG_TYPE_OK = 1;
	/**
	 * Only success sets what explicitly. A reply whose result is not "ok" keeps Message's default
	 * what of 0, which matches this code, so replystr is shown as an error.
	 */
	private static final int MSG_TYPE_ERR = 0;
	/**
	 * Set for any exception in run(), not only timeouts; malformed JSON, a missing key and I/O
	 * failures all end up here.
	 */
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	/**
	 * Set for any HTTP status other than 200.
	 */
	private static final int MSG_TYPE_NETWORK_ERR = 404;

	private Activity activity;
	private String pageName;
	private JSONObject jsonObject;
	private JSONObject resultJsonObject;
	private String replyString = "";
	private Handler handler;

	public HttpLinkExe(Context context, String pageName, JSONObject jsonObject) {
		// The cast throws ClassCastException for a context that is not an Activity.
		this.activity = (Activity) context;
		this.pageName = pageName;
		this.jsonObject = jsonObject;
		// Bound to the main looper, so results reach the UI thread whichever thread built this
		// object.
		handler = new HttpLinkExeHandler();
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			// The server base, the NativeCall path and the page name are joined without
			// separators, so each piece must carry its own slashes.
			String uriAPI = activity.getText(R.string.app_network_server_port).toString().trim() + NativeCall.getHttpfullPath() + pageName;
			HttpPost httpPost = new HttpPost(uriAPI);
			// Adds the version code as a string to the caller's own JSON object; onReplyOk later
			// reads login data from that same object.
			jsonObject.put("banbenhao", SystemInfoParams.getAppVersionCode(activity) + "");
			httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			// Only connection setup is limited, to 30000 ms, which is 30 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			httpPost.setParams(httpParameters);

			HttpResponse httpResp = HttpClientUtil.getHttpClient().execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Aborting drops the unread response body and its connection.
				httpPost.abort();
				msg.what = MSG_TYPE_NETWORK_ERR;
			} else {
				// getString throws when "replystr" or "result" is missing, and that falls to the
				// timeout code.
				resultJsonObject = new JSONObject(EntityUtils.toString(httpResp.getEntity(), "UTF-8").trim());
				replyString = resultJsonObject.getString("replystr").trim();
				if (resultJsonObject.getString("result").trim().equals("ok")) {
					msg.what = MSG_TYPE_OK;
				}
			}
		} catch (Exception ex) {
			msg.what = MSG_TYPE_NETWORK_TIMEOUT;
		}
		// sendMessage hands the work to the main thread after replyString and resultJsonObject
		// have been written.
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private class HttpLinkExeHandler extends Handler {
		HttpLinkExeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity's application must be a MyApplication for this cast to succeed.
			MyApplication myApp = (MyApplication) activity.getApplication();
			// The dialog stays null until a screen sets one, as MainActivity does in onCreate.
			if (myApp.getProgressDialog() != null) {
				myApp.getProgressDialog().dismiss();
			}
			switch (msg.what) {
			case MSG_TYPE_OK:
				try {
					// A JSON error while acting on an ok reply is only logged; the user sees no
					// dialog.
					onReplyOk(myApp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_TYPE_ERR:
				DialogUtil.DialogInfoShow(activity, replyString);
				break;
			case MSG_TYPE_NETWORK_ERR:
				DialogUtil.DialogInfoShow(activity, "网络连接错误");
				break;
			default:
				DialogUtil.DialogInfoShow(activity, "连接网络超时，请确定网络可用后重试");
				break;
			}
			// 刷新余额时隐藏的按钮在回复后重新显示
			View balanceButton = activity.findViewById(R.id.button_balance_reload);
			// Only screens that contain the balance button take this branch; the progress bar is
			// then looked up on the same screen.
			if (balanceButton != null) {
				balanceButton.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.progressbar_balance_reload).setVisibility(View.GONE);
			}
		}
	}

	private void onReplyOk(MyApplication myApp) throws JSONException {
		// Page names are compared exactly, so a page without its own branch gets the plain reply
		// dialog at the end.
		if (pageName.equals("Login.jsp")) {
			// The credentials that are saved come from the request JSON, that is, what the user
			// typed.
			SharePreferenceXml.setLocalDBofPhonNo(activity, jsonObject.getString("zhanghao"));
			SharePreferenceXml.setLocalDBParamById(activity, SharePreferenceXml.KeyDengLuMiMa + "", jsonObject.getString("mima"));
			// optString gives "" when "newstime" is absent; Tabpg5ListviewAdapter compares this
			// value with the stored read time.
			myApp.setNewsUpdateTime(resultJsonObject.optString("newstime"));
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else if (pageName.equals("BalanceQuery.jsp")) {
			// The raw reply text is saved as the balance and also shown on the button.
			SharePreferenceXml.setLocalDBParamById(activity, "myBalance", replyString);
			((Button) activity.findViewById(R.id.button_balance_reload)).setText(replyString);
		} else if (pageName.equals("ModifyPswd.jsp")) {
			// The new password is taken from a static field in FragmentTabPg5, not from the reply.
			SharePreferenceXml.setLocalDBParamById(activity, SharePreferenceXml.KeyDengLuMiMa + "", FragmentTabPg5.tmpPswdString);
			DialogUtil.DialogInfoShow(activity, replyString);
		} else if (pageName.equals("Feedback.jsp")) {
			DialogUtil.DialogInfoShowExitFeedbackActivity(activity, replyString);
		} else if (pageName.equals("RechargeCard.jsp")) {
			DialogUtil.DialogInfoShowExitRecharegeCardActivity(activity, replyString);
		} else if (pageName.endsWith("List.jsp")) {
			// 记录每行一条
			ListView listView = (ListView) activity.findViewById(R.id.listview_records);
			// Splitting on newlines gives one row per line, so "a\nb" gives two rows. This branch
			// serves both GetRechargeList.jsp and GetCallList.jsp.
			listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, replyString.split("\n")));
		} else {
			DialogUtil.DialogInfoShow(activity, replyString);
		}
	}
}
