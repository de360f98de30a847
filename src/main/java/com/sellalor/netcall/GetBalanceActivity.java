/*
 * Fetches and shows the account balance. onCreate hides the text and button, then queues a worker
 * on the thread pool if a network is found. The worker POSTs JSON to GetBalance.jsp, stores
 * replystr in replysString and sends one Message to the handler. On the main thread, the handler
 * dismisses the progress dialog and shows either the reply text with a close button or an error
 * dialog. Without a network, no dialog or request is created and the views stay hidden.
 */
package com.sellalor.netcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetBalanceActivity extends Activity  implements View.OnClickListener{
	/**
	 * Values for Message.what; the error code 0 equals the default of a new Message.
	 */
	private static final int MSG_TYPE_GET_BALANCE_OK=1;
	private static final int MSG_TYPE_GET_BALANCE_ERR=0;
	private static final int MSG_TYPE_NETWORK_TIMEOUT=10;
    private static final int MSG_TYPE_NETWORK_ERR=404;
	
	private Handler handler;
	private ProgressDialog progressDialog=null;
	private TextView textView_GetBalance;
    private Button   button_GetBalanceClose;
    /**
     * Written by the worker thread and read by the handler after sendMessage. The message queue
     * orders that handoff.
     */
    private String replysString="";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getbalance);
		textView_GetBalance=(TextView)findViewById(R.id.textView1_GetBalance);
		button_GetBalanceClose=(Button)findViewById(R.id.button1_GetBalance);
        button_GetBalanceClose.setOnClickListener(this);
        button_GetBalanceClose.setText("我知道了");
        
        textView_GetBalance.setVisibility(View.INVISIBLE);
		button_GetBalanceClose.setVisibility(View.INVISIBLE);
		
		// Created on the main thread before the worker starts, so the worker never sees a null
		// handler and its messages run on the main looper.
		handler=new getBalanceActivityHandler();
        
		startNetworkGetBalanceThreed();	
	}

	public void startNetworkGetBalanceThreed(){
		if(NetworkCheck.getAPNType(GetBalanceActivity.this) > 0){
			progressDialog=ProgressDialog.show(this,"","正在获取信息,请稍候...");
			xianchengchiguanli.execute(new HttpGetBalanceVerify());
		}else{
			DialogUtil.DialogInfoShow(GetBalanceActivity.this, "没有检测到网络");
		}
	}
    
    private class HttpGetBalanceVerify implements Runnable{

		public synchronized void HttpPost() {
			// what defaults to 0, which is MSG_TYPE_GET_BALANCE_ERR. A result other than "ok" or
			// "err" is therefore reported as an error with replystr.
			Message msg = new Message();
			try {	
				// The URL is the server resource string, trimmed, followed by
				// NativeCall.getHttpfullPath() and "GetBalance.jsp".
				String uriAPI = GetBalanceActivity.this.getText(R.string.app_network_server_port).toString().trim() + NativeCall.getHttpfullPath() + "GetBalance.jsp";
				HttpPost httpPost = new HttpPost(uriAPI);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "getbalance");
				jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(GetBalanceActivity.this));
				jsonObject.put("banbenhao", SystemInfoParams.getAppVersionCode(GetBalanceActivity.this)+"");
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Only the connection timeout of 30000 ms is set here; no read timeout is set in
				// this method.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				httpPost.setParams(httpParameters);
				
				HttpResponse httpResp = HttpClientUtil.getHttpClient().execute(httpPost);
				// Any status other than 200 aborts the request and is reported with code 404,
				// whatever the real status was.
				if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					httpPost.abort();
					msg.what = MSG_TYPE_NETWORK_ERR;
				} else {
					String retSrcString = EntityUtils.toString(httpResp.getEntity()).trim();
					// A malformed body or a missing "result" or "replystr" key throws a
					// JSONException. The catch below reports that as a timeout, just like an I/O
					// failure.
					JSONObject resultJsonObject=new JSONObject(retSrcString);
					String result=resultJsonObject.getString("result").trim();
					replysString=resultJsonObject.getString("replystr").trim();
					if(result.equals("ok")){
						msg.what=MSG_TYPE_GET_BALANCE_OK;
					}else if(result.equals("err"))
						msg.what=MSG_TYPE_GET_BALANCE_ERR;
				}
			} catch (Exception ex) {
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			// Exactly one message is sent per request on every path, because the catch only sets
			// what and falls through to this send.
			handler.sendMessage(msg);
		}

		public void run() {
			HttpPost();
		}
	}
    
	@SuppressLint("HandlerLeak")
	private class getBalanceActivityHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {			
			// onDestroy clears the dialog, so a reply for a closed screen is dropped here.
			if(progressDialog==null)
				return;
			// Every branch, including default, dismisses the progress dialog.
			switch(msg.what){
			case MSG_TYPE_GET_BALANCE_OK:
				progressDialog.dismiss();
				textView_GetBalance.setText(replysString);
				textView_GetBalance.setVisibility(View.VISIBLE);
				button_GetBalanceClose.setVisibility(View.VISIBLE);
				break;
			case MSG_TYPE_GET_BALANCE_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this, replysString);
				break;
			case MSG_TYPE_NETWORK_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this, "网络连接错误");
				break;
			case MSG_TYPE_NETWORK_TIMEOUT:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this, "连接网络超时，请确定网络可用后重试");
				break;
			
			default:
				progressDialog.dismiss();
				break;
 			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null after dismiss is what makes the handler drop replies that
		// arrive late.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the close button finishes the activity, and it is visible only after a successful
		// reply.
		if(v ==button_GetBalanceClose){
			finish();
		}
	}
}
