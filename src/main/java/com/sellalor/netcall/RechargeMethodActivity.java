/*
 * Shows the recharge amount received in the "val" extra and a list of recharge methods, routing by
 * the id text of the tapped row: id 0 starts an Alipay payment, ids 1 to 4 open
 * RechargeCardActivity with a card name and type id. For Alipay, the click handler builds an order
 * string into info, wraps it in jsonObject with action getsign, and startNetVeriOrderIdThreed
 * hands httpVerifyOrderIdThread to xianchengchiguanli. That worker posts to the server path held
 * in NetPageNameString, stores replystr in replyString and sends a result code to myHandler on the
 * main thread. On a sign success the handler appends the signature to info and runs AliPay.pay on
 * a new thread, whose result returns as RQF_PAY. Because info, jsonObject, NetPageNameString and
 * replyString are set on one thread and read on another, they must all be set before the worker is
 * started.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.Keys;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.adapters.Tabpg4RecharegeMethodListviewAdapter;
import com.sellalor.netcall.data.Tabpg4RechargeMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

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

public class RechargeMethodActivity extends Activity implements View.OnClickListener {
	private Button title_leftButton;
	private TextView titleTextview;
	private TextView infoTextView;//特别提示信息
	private TextView valTextView;//充值信息
	private int rechargeVal=0;//充值金额
	////以下为充值数据和提示是否安装对话框数据处理
	String info="";//必须定义为类变量;
	private static final int RQF_PAY = 1;
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
	private String mMode = "00";
	private ProgressDialog progressDialog;
	//网络处理相关
	public final int MSG_TYPE_NETWORK_ERR = 500;
	public final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	//判断充值是否被允许
	public final int MSG_IFCAN_PAY_ERR=1000;
	public final int MSG_IFCAN_PAY_SUCCESS=MSG_IFCAN_PAY_ERR+1;//设置为1001为银联充值
	//支付宝充值码申请判断及返回结果
	public final int MSG_ALIPAY_SIGN_ERR=991000;
	public final int MSG_ALIPAY_SIGN_SUCCESS=MSG_ALIPAY_SIGN_ERR+1;//设置为991001为支付宝充值

	/**
	 * Request body built on the main thread; the worker adds banbenhao to it just before sending.
	 */
	private JSONObject jsonObject;
	/**
	 * Relative path appended to the server base URL; the worker clears it once read, so every
	 * request must set it again.
	 */
	private String NetPageNameString="";//网络连接地址
	/**
	 * replystr from the last server reply: the signature on an Alipay sign success, or the text
	 * shown to the user on a sign error.
	 */
	private String replyString="";
	
	//下面处理充值方式列表
	private ListView RechargeMethodListView;
	private List<Map<String, Object>> SysRecordListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// Defaults to 0 when the extra is missing; the value feeds the label, total_fee and the
		// extras passed to RechargeCardActivity.
		this.rechargeVal=intent.getIntExtra("val", 0);
		setContentView(R.layout.activity_rechargemethod);
		// Created here on the main thread, before any request can start, so the worker and pay
		// threads post results back to the main looper.
		handler=new myHandler();
		title_leftButton=(Button)findViewById(R.id.recharge_title_left_button);
		title_leftButton.setOnClickListener(this);
		titleTextview=(TextView)findViewById(R.id.textview_recharge_title);
		titleTextview.setText("请选择充值方式");
		//下面设置充值提示信息
		infoTextView=(TextView)findViewById(R.id.textViewInfo_rechargemethod);
		infoTextView.setText("特别提示：\n使用充值卡充值时，请务必看清楚充值卡上的面额，严格按照充值卡面额认真填写！" +
				"若因您填写的充值卡相应信息错误而造成的损失，我们不为此承担责任。");
		//下面设置充值金额信息
		valTextView=(TextView)findViewById(R.id.textViewVal_rechargemethod);
		valTextView.setText("您将为当前账户"+SharePreferenceXml.getLocalDBofPhonNo(this)+"充值"+
				rechargeVal+"元\n请从以下列表中选择充值方式：");
		//下面处理充值方式列表
		RechargeMethodListView=(ListView)findViewById(R.id.listview_rechargemethod);
		SysRecordListData=new Tabpg4RechargeMethod(this).getListData();
		Tabpg4RecharegeMethodListviewAdapter rechargeMethodAdapter=
				  new Tabpg4RecharegeMethodListviewAdapter(this, SysRecordListData);
		RechargeMethodListView.setAdapter(rechargeMethodAdapter);
		//下面设置点击列表事件
		RechargeMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView itemIdtextview=(TextView)view.findViewById(R.id.Item41_Id);
				// Routes on the id text stored in the row, not on the list position; non-numeric
				// text makes parseInt throw.
				switch(Integer.parseInt(itemIdtextview.getText().toString().trim())){
				case 0: //start 支付宝充值
				// The worker's result message or the no-network branch dismisses this dialog.
				progressDialog = ProgressDialog.show(RechargeMethodActivity.this, "", "请稍候...");
				// 请求地址为服务器地址+msp/sign，请求参数为jsonObject转换成的json字符串
				NetPageNameString="msp/sign";
				jsonObject=new JSONObject();
				// The order string must exist before the request, since the server is asked to
				// sign exactly this text.
				info =createAlipaySignStrs();
				try {
					jsonObject.put("action", "getsign");
					jsonObject.put("stringToSign", info);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//添加完网络地址后所有参数设置完毕开始网络连接检测
				startNetVeriOrderIdThreed();
				break;//end 支付宝充值
				case 1: 
					// Cases 1 to 4 differ only in the card name and the cardTypeId passed along
					// with the amount.
					Intent itemIntent=new Intent(RechargeMethodActivity.this, RechargeCardActivity.class);
					itemIntent.putExtra("val", rechargeVal);
					itemIntent.putExtra("cardName", "中国移动充值卡");
					itemIntent.putExtra("cardTypeId", 1);
					startActivity(itemIntent);
					break;
				
				case 2: 
					Intent itemIntent2=new Intent(RechargeMethodActivity.this, RechargeCardActivity.class);
					itemIntent2.putExtra("val", rechargeVal);
					itemIntent2.putExtra("cardName", "中国联通充值卡");
					itemIntent2.putExtra("cardTypeId", 2);
					startActivity(itemIntent2);
					break;
				
				case 3:
					Intent itemIntent3=new Intent(RechargeMethodActivity.this, RechargeCardActivity.class);
					itemIntent3.putExtra("val", rechargeVal);
					itemIntent3.putExtra("cardName", "中国电信充值卡");
					itemIntent3.putExtra("cardTypeId", 3);
					startActivity(itemIntent3);
					break;
					
				case 4:
					Intent itemIntent4=new Intent(RechargeMethodActivity.this, RechargeCardActivity.class);
					itemIntent4.putExtra("val", rechargeVal);
					itemIntent4.putExtra("cardName", "365充值卡");
					itemIntent4.putExtra("cardTypeId", 4);
					startActivity(itemIntent4);
					break;
				default:
					break;
				}
			}
		});
		
        // Sums the measured height of every row plus the dividers between them, so the list shows
        // all rows at once; e.g. 5 rows of 60 px with a 1 px divider give 300 + 4 = 304 px.
        if (rechargeMethodAdapter != null) {    
            int totalHeight = 0;    
            for (int i = 0; i < rechargeMethodAdapter.getCount(); i++) {    
             View listItem = rechargeMethodAdapter.getView(i, null, RechargeMethodListView);    
             // A measure spec of 0 is UNSPECIFIED in both directions, so each row reports its
             // natural height.
             listItem.measure(0, 0);    
             totalHeight += listItem.getMeasuredHeight();    
            }    
            
    ViewGroup.LayoutParams params = RechargeMethodListView.getLayoutParams();    
    params.height = totalHeight+ RechargeMethodListView.getDividerHeight()* (rechargeMethodAdapter.getCount() - 1);    
    RechargeMethodListView.setLayoutParams(params);  
       
       }    
		
		
	}
	@Override
	public void onClick(View v) {
		// Only the title back button registers this listener; it closes the screen.
		if(v==title_leftButton){
			RechargeMethodActivity.this.finish();
		}
	}
	
	//从assets中取出银联支付控件安装包并启动安装
	private void installApk() {
		// Copies the package from the /assets/ classpath resource into the app files directory in
		// 1 KB chunks, then opens it with ACTION_VIEW and the APK MIME type so the system
		// installer handles it.
		String apkName = "UPPayPluginEx.apk";
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = getClass().getResourceAsStream("/assets/" + apkName);
			fos = openFileOutput(apkName, MODE_WORLD_READABLE);

			byte[] buffer = new byte[1024];
			int count = 0;
			while (true) {
				// A missing resource leaves is null, so read throws, which the catch below turns
				// into a toast with no install.
				count = is.read(buffer);
				if (count == -1)
					break;

				fos.write(buffer, 0, count);
			}

			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// 安装包没有完整写出，不启动安装
			Toast.makeText(this, "银联支付控件安装包读取失败", Toast.LENGTH_SHORT).show();
			// The finally block still closes both streams before this return takes effect.
			return;
		} finally {
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// openFileOutput wrote into getFilesDir(), so the path is rebuilt from that same
		// directory.
		File file = new File(getFilesDir().getPath() + "/" + apkName);
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}
	
	private Handler handler;
	
	/**
	 * Runs on the main thread; every code sent by the network worker dismisses the progress
	 * dialog, while RQF_PAY arrives after it was already dismissed.
	 */
	private class myHandler extends Handler{
		@Override
		public void handleMessage(Message message){
			switch(message.what){
				case RQF_PAY:
					String rp=(String)message.obj;
					// Only a result containing status 9000 shows the success dialog; any other pay
					// result shows nothing.
					if(rp.contains("resultStatus={9000};")){//如果支付成功
						String resulString="充值操作成功，请在拨号界面右上角点击刷新余额";
						DialogUtil.DialogInfoShowExitActivity(RechargeMethodActivity.this, resulString);
					}
					break;
		            case MSG_ALIPAY_SIGN_SUCCESS:
					// replyString holds the server signature here; it is URL-encoded and quoted,
					// turning info into partner="…"&…&it_b_pay="1m"&sign="…"&sign_type="RSA".
					try {
						//加密字符串进行编码
						String sign=URLEncoder.encode(replyString);
						// 仅需对sign 做URL编码
						info += "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
						final String orderInfo=info;// 完整的符合支付宝参数规范的订单信息
						//开启支付宝支付
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造AliPay 对象
								AliPay alipay = new AliPay(RechargeMethodActivity.this, handler);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(orderInfo);
								// The pay result is posted back so it is checked on the main
								// thread, where dialogs may be shown.
								Message msg=new Message();
								msg.what=RQF_PAY;
								msg.obj=result;
								handler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						 
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(RechargeMethodActivity.this, "远程服务发生错误",Toast.LENGTH_SHORT).show();
					}
					// Dismissed after the pay thread starts, and also when building the order
					// throws.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
		            case MSG_ALIPAY_SIGN_ERR:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// For a sign error the server's replystr is the message shown.
					DialogUtil.DialogInfoShow(RechargeMethodActivity.this,replyString);
					break;
		            case MSG_IFCAN_PAY_SUCCESS:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					int ret = 1;
					replyString.replaceAll("\n", "").replaceAll(" ", "");
		            //下面需要更新判断
		            if(ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED ) {
		            	  AlertDialog.Builder builder = new AlertDialog.Builder(RechargeMethodActivity.this);
		            	  builder.setTitle("提示");
		            	  builder.setMessage("完成充值操作需要安装银联支付控件，是否安装？");
		            	  
		            	  builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									installApk();
									dialog.dismiss();
								}
							});
		            	  builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		            	  
		            	  builder.create().show();
	            	}
					break;
		            // A refused card-pay check only dismisses the dialog, with no message.
		            case MSG_IFCAN_PAY_ERR:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				// Also reached for any exception in the worker, including unreadable JSON or a
				// missing key in the reply.
				case MSG_TYPE_NETWORK_TIMEOUT:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					DialogUtil.DialogInfoShow(RechargeMethodActivity.this, "连接网络超时，请确定网络可用后重试");
					break;
				case MSG_TYPE_NETWORK_ERR:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					DialogUtil.DialogInfoShow(RechargeMethodActivity.this, "网络连接错误");
					break;
				// A reply whose result matches none of the four known strings leaves what at 0 and
				// lands here, only dismissing the dialog.
				default:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
			}
		}
	}
	
	private void startNetVeriOrderIdThreed(){
		// An APN type above 0 counts as connected; otherwise no request is made and the waiting
		// dialog is closed.
		if(NetworkCheck.getAPNType(this)>0){
			xianchengchiguanli.execute(new httpVerifyOrderIdThread());
		}
		else{
			if(progressDialog!=null)
				progressDialog.dismiss();
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
		}
	}
	
	
	//申请订单验证httpPost请求开始/////////////////////////////////////////////////////////
	private class httpVerifyOrderIdThread implements Runnable {
		@Override
		public void run() {
			HttpPost();
		}

		/**
		 * Posts jsonObject as UTF-8 JSON to the base URL from app_network_server_port plus
		 * NetPageNameString, with a 10 second connect timeout. A non-200 status maps to
		 * MSG_TYPE_NETWORK_ERR; a 200 body is parsed and its result string mapped to one of four
		 * codes. The lock is on this runnable, and each request creates a new one, so separate
		 * requests are not serialized by it.
		 */
		public synchronized void HttpPost() {
			Message msg = new Message();
			try {
				String 
                urlstr1 =getText(R.string.app_network_server_port).toString().trim();
			     urlstr1+=NetPageNameString;//申请订单
                 // Cleared right after use so a later request cannot reuse a stale path.
                 NetPageNameString="";
				HttpPost httpPost = new HttpPost(urlstr1);
                // 添加数据
		        jsonObject.put("banbenhao", String.valueOf(SystemInfoParams
						.getAppVersionCode(RechargeMethodActivity.this)));
                StringEntity se = new StringEntity(
						jsonObject.toString(), "UTF-8");
				httpPost.setEntity(se);
				// 创建HttpClient HttpParams以及HttpResponse
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				httpPost.setParams(params);
				HttpResponse httpResponse = HttpClientUtil.getHttpClient()
						.execute(httpPost);
				// 请求结束，返回值
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

					// 如果状态码为200,就是正确返回,否则
					msg.what = MSG_TYPE_NETWORK_ERR;
					// Aborting releases the connection since the body is never read on this
					// branch.
					httpPost.abort();
				} else { // 正确返回后内容
					// 去掉返回字符串中的首尾空格等
					String ss = EntityUtils.toString(httpResponse.getEntity())
							.trim();
					// 得到一个JSONObject
					JSONObject jsonresult = new JSONObject(ss);
					//得到操作是否成功类型
					String resultstring = jsonresult.getString("result").trim();
					// Read before the result is checked, so it is stored even for unknown results;
					// a missing key throws and ends as a timeout.
					replyString=jsonresult.getString("replystr").trim();
					if(resultstring.equals("okupaysign")){//如果是充值操作
						msg.what = MSG_IFCAN_PAY_SUCCESS;
					}
					else if(resultstring.equals("errupaysign")){
						msg.what = MSG_IFCAN_PAY_ERR;
					}
					else if(resultstring.equals("okalipaysign")){
						msg.what = MSG_ALIPAY_SIGN_SUCCESS;
					}
					else if(resultstring.equals("erralipaysign")){
						msg.what = MSG_ALIPAY_SIGN_ERR;
					}
				}
			} catch (Exception e) {
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			// Exactly one message is sent per request, which is what lets the handler always close
			// the dialog.
			handler.sendMessage(msg);
		}
	};
	
	
	//签名组合开始/////////////
	/**
	* create the order info. 创建订单信息
	* 
	*/
	private String createAlipaySignStrs() {
		//签约合作者身份ID
		String orderInfo ="partner=" + "\"" 
														+ 
														"YOUR_ALIPAY_PARTNER_ID" 
														+ "\"";
	 // 商户订单号
			orderInfo += "&out_trade_no=" + "\"" + Keys.getOutTradeNo() + "\"";
			//商品名称
			orderInfo += "&subject=" + "\"" +(SharePreferenceXml.getLocalDBofPhonNo(this)+"充值") + "\"";
			// 商品详情
			orderInfo += "&body=" + "\"" +SharePreferenceXml.getLocalDBofPhonNo(this)+ "\"";
			// 商品金额
			orderInfo += "&total_fee=" + "\"" + rechargeVal + "\"";
			// 服务器异步通知页面路径
			orderInfo += "&notify_url=" + "\""
					+URLEncoder.encode( getText(R.string.app_network_server_port)
							 .toString().trim() + "AlipayMspNotify_url.jsp")
					+ "\"";
			// 服务接口名称， 固定值
			orderInfo += "&service=\"mobile.securitypay.pay";
			// 参数编码， 固定值
			orderInfo += "\"&_input_charset=\"UTF-8";
			// 支付类型， 固定值
			orderInfo += "\"&payment_type=\"1";
			// 卖家支付宝账号
			orderInfo += "\"&seller_id=\"" + "seller@shop.example";
			// 交易超时时间(1m:代表一分钟)
			orderInfo += "\"&it_b_pay=\"1m";

			// Each field after the first opens its quote in one append and closes it in the next,
			// so this final append closes it_b_pay; total_fee is the whole amount in yuan, e.g. 50
			// gives total_fee="50".
			orderInfo += "\"";
			return orderInfo;
			
	}
	
}
