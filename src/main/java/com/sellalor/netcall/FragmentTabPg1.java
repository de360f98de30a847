/*
 * Implements a dial-pad tab that builds a number from on-screen keys or from a tap on a
 * call-record or contact list, then places the call in the way saved in preferences. Digit keys
 * append to a read-only field, play a DTMF tone, switch from the call-record list to a contact
 * list and filter it by the typed text. Every call path first fills the shared haomaString and
 * jsonObject fields and then calls startNetCallThreed, which reads them. The tone generator is
 * created in onResume and released in onPause under one lock, and playTone uses it in between. A
 * separate button sends a balance query over the network.
 */
package com.sellalor.netcall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonex.SipNetCallStart;
import com.sellalor.common.InsertCallLog;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.dialog.DialogCallBackCallMethodSel;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.adapters.Tabpg12ListviewAdapter;
import com.sellalor.netcall.adapters.Tabpg1ListviewAdapter;
import com.sellalor.netcall.bean.HttpLinkExe;
import com.sellalor.netcall.data.Tabpg12GetCallRecord;
import com.sellalor.netcall.data.Tabpg1GetContactInfo;
import com.sellalor.netcall.data.Tabpg1InputEditTextListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentTabPg1 extends Fragment implements View.OnClickListener
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tabpg1, container,
				false);
	}

	/**
	 * Runs after the view from onCreateView exists, so every getView().findViewById here needs
	 * that layout to be inflated first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		myApp = (MyApplication) getActivity().getApplication();
		progressDialog = myApp.getProgressDialog();

		linearLayout1 = (LinearLayout) getView().findViewById(
				R.id.tabpg1_linearlayout);
		linearLayout1.setVisibility(LinearLayout.VISIBLE);

		tabpg1RefreshBalanceBtn = (Button) getView().findViewById(
				R.id.button_balance_reload);
		// Shows the last saved balance at once, defaulting to "0" when no balance is stored,
		// before any network refresh.
		tabpg1RefreshBalanceBtn
				.setText(SharePreferenceXml.getLocalDBParamById(getActivity(),
						"myBalance", "0"));// 填充余额信息
		tabpg1RefreshBalanceBtn.setOnClickListener(this);

		tabpg1ReloadProBar = (ProgressBar) getView().findViewById(
				R.id.progressbar_balance_reload);

		textview_tab1_title = (TextView) getView().findViewById(
				R.id.textview_tab1_title);

		etHaoma = (EditText) getView().findViewById(R.id.et_haoma);
		// With no key listener the field takes no keyboard input, so text only changes through the
		// pad buttons, the list clicks and the helper calls in the listeners.
		etHaoma.setKeyListener(null);
		tvHaoma = (TextView) getView().findViewById(R.id.tv_haoma);
		// tvHaoma works as a placeholder: it is visible while the field is empty and is hidden by
		// the first digit key.
		if (etHaoma.getText().toString().trim().equals(""))
			tvHaoma.setVisibility(TextView.VISIBLE);

		button1 = (Button) getView().findViewById(R.id.key_1);
		button2 = (Button) getView().findViewById(R.id.key_2);
		button3 = (Button) getView().findViewById(R.id.key_3);
		button4 = (Button) getView().findViewById(R.id.key_4);
		button5 = (Button) getView().findViewById(R.id.key_5);
		button6 = (Button) getView().findViewById(R.id.key_6);
		button7 = (Button) getView().findViewById(R.id.key_7);
		button8 = (Button) getView().findViewById(R.id.key_8);
		button9 = (Button) getView().findViewById(R.id.key_9);
		button0 = (Button) getView().findViewById(R.id.key_0);
		buttonCall = (Button) getView().findViewById(R.id.key_call);
		buttonDel = (Button) getView().findViewById(R.id.key_del);

		// Each listener holds a key code: 0 to 9 are digits, 10 is call and 11 is delete; onClick
		// in KeyPadBtnOnClickLinstener branches on these values.
		button1.setOnClickListener(new KeyPadBtnOnClickLinstener(1));
		button2.setOnClickListener(new KeyPadBtnOnClickLinstener(2));
		button3.setOnClickListener(new KeyPadBtnOnClickLinstener(3));
		button4.setOnClickListener(new KeyPadBtnOnClickLinstener(4));
		button5.setOnClickListener(new KeyPadBtnOnClickLinstener(5));
		button6.setOnClickListener(new KeyPadBtnOnClickLinstener(6));
		button7.setOnClickListener(new KeyPadBtnOnClickLinstener(7));
		button8.setOnClickListener(new KeyPadBtnOnClickLinstener(8));
		button9.setOnClickListener(new KeyPadBtnOnClickLinstener(9));
		button0.setOnClickListener(new KeyPadBtnOnClickLinstener(0));
		buttonCall.setOnClickListener(new KeyPadBtnOnClickLinstener(10));
		buttonDel.setOnClickListener(new KeyPadBtnOnClickLinstener(11));
		buttonDel.setOnLongClickListener(new KeyPadBtnOnLongClickLinstener());

		listViewTabPg1_2 = (ListView) getView().findViewById(
				R.id.listview_tabpg1_2);
		// The call-record list is loaded with an empty filter. The same field is then reassigned
		// to the contact list further down, so afterwards it refers to contact data.
		SysRecordListData = new Tabpg12GetCallRecord(getActivity())
				.getListData("");
		adapter12 = new Tabpg12ListviewAdapter(getActivity(), SysRecordListData);
		listViewTabPg1_2.setAdapter(adapter12);
		listViewTabPg1_2
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id)
					{
						TextView textView = (TextView) v
								.findViewById(R.id.Person_Name);
						TextView idView = (TextView) v
								.findViewById(R.id.Person_Tel);

						// Dashes and spaces are stripped before the number is used, so a shown
						// "138-0000 1111" is dialed as "13800001111".
						try
						{
							// 电话号码去除-号
							haomaString = idView.getText().toString()
									.replaceAll("-", "").replaceAll(" ", "")
									.trim();

							// When the name view shows the same text as the number, the entry has
							// no separate name, so the number alone is both title and log name;
							// otherwise the title becomes, for example, "Office(13800001111)".
							if (textView.getText().equals(idView.getText()))
							{
								dialogTitleString = haomaString;
								contactNameString = haomaString;
							} else
							{
								dialogTitleString = textView.getText()
										.toString() + "(" + haomaString + ")";
								contactNameString = textView.getText()
										.toString();
							}

							// jsonObject must be rebuilt before startNetCallThreed, because the
							// call-by-network branch there sends this shared field as the request
							// body.
							jsonObject = new JSONObject();
							jsonObject.put("action", "call");
							jsonObject.put("zhanghao",SharePreferenceXml.getLocalDBofPhonNo(getActivity()));
							jsonObject.put("duifang", haomaString);
							startNetCallThreed();

						} catch (Exception e)
						{
						}
					}
				});

		listViewTabPg1 = (ListView) getView().findViewById(R.id.listview_tabpg1);
		SysRecordListData = new Tabpg1GetContactInfo(getActivity())
				.getListData("");
		adapter1 = new Tabpg1ListviewAdapter(getActivity(), SysRecordListData);
		listViewTabPg1.setAdapter(adapter1);
		listViewTabPg1
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id)
					{
						TextView textView = (TextView) v
								.findViewById(R.id.AddressBook_Name);
						TextView idView = (TextView) v
								.findViewById(R.id.AddressBook_Tel);

						try
						{
							// 电话号码去除-号
							haomaString = idView.getText().toString()
									.replaceAll("-", "").replaceAll(" ", "")
									.trim();

							if (textView.getText().equals(idView.getText()))
							{
								dialogTitleString = haomaString;
								contactNameString = haomaString;
							} else
							{
								dialogTitleString = textView.getText()
										.toString() + "(" + haomaString + ")";
								contactNameString = textView.getText()
										.toString();
							}
							// 联系人用户选择某项时，eidttext中有内容，就添加
							if (haomaString.length() > 0
									&& etHaoma.getText().toString().trim()
											.length() > 0)
							{
								etHaoma.setText(haomaString);
							}

							jsonObject = new JSONObject();
							jsonObject.put("action", "call");
							jsonObject.put("zhanghao",SharePreferenceXml.getLocalDBofPhonNo(getActivity()));
							jsonObject.put("duifang", haomaString);
							startNetCallThreed();

						} catch (Exception e)
						{
						}
					}
				});

	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		// The refresh button is hidden and the spinner shown while a query may be running; in the
		// connected branch nothing in this method brings the button back.
		case R.id.button_balance_reload:
			tabpg1RefreshBalanceBtn.setVisibility(View.GONE);
			tabpg1ReloadProBar.setVisibility(View.VISIBLE);
			// Any positive type counts as connected; otherwise the button comes back and an info
			// dialog is shown.
			if (NetworkCheck.getAPNType(getActivity())>0)
			{
				try
				{
					jsonObject =new JSONObject();
					jsonObject.put("action", "query");
					// The query carries the saved account number and the saved login password read
					// from preferences.
					jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(getActivity()));
					jsonObject.put("mima", SharePreferenceXml.getLocalDBParamById(getActivity(), SharePreferenceXml.KeyDengLuMiMa));

			// The request runs through xianchengchiguanli.execute, so this click handler returns
			// without waiting for a reply.
			xianchengchiguanli
					.execute(new HttpLinkExe(getActivity(), "BalanceQuery.jsp", jsonObject));
				} catch (Exception e)
				{
					
				}
			}else
			{
				tabpg1RefreshBalanceBtn.setVisibility(View.VISIBLE);
				tabpg1ReloadProBar.setVisibility(View.GONE);
				DialogUtil.DialogInfoShow(getActivity(), "97call系统提示", "没有检测到网络");
			}
			
			
			break;

		default:
			break;
		}
	}

	/**
	 * Handles every pad key with one class, where the stored keyCode picks the call, delete or
	 * digit branch.
	 */
	class KeyPadBtnOnClickLinstener implements View.OnClickListener
	{
		int keyCode;

		public KeyPadBtnOnClickLinstener(int intVal)
		{
			keyCode = intVal;

		}

		@Override
		public void onClick(View view)
		{

			// Key 10 places a call with the typed number, after removing dashes and spaces just as
			// the list clicks do.
			if (keyCode == 10)
			{
				// 拨号
				// eidttext中没有内容的话，就提示输入号码
				haomaString = etHaoma.getText().toString().replaceAll("-", "")
						.replaceAll(" ", "").trim();
				if (!haomaString.equals(""))
				{
					// Only the title is set here; contactNameString keeps whatever value it last
					// held.
					dialogTitleString = haomaString;

					try
					{

						jsonObject = new JSONObject();
						jsonObject.put("action", "call");
						jsonObject.put("zhanghao",SharePreferenceXml.getLocalDBofPhonNo(getActivity()));
						jsonObject.put("duifang", haomaString);
						startNetCallThreed();

					} catch (Exception e)
					{

					}
				} else
				{

					Toast.makeText(getActivity(), "请输入电话号码", Toast.LENGTH_SHORT)
							.show();

				}

			} else if (keyCode == 11)// Del删除按钮
			{
				Tabpg1InputEditTextListener.deleteText(etHaoma);
				if (etHaoma.getText().toString().trim().length() == 0)
				{
					tvHaoma.setVisibility(TextView.VISIBLE);
					textview_tab1_title.setText(getText(R.string.tab_1_title));
					listViewTabPg1_2.setVisibility(ListView.VISIBLE);
					listViewTabPg1.setVisibility(ListView.GONE);
				}
			} else
			{
				tvHaoma.setVisibility(TextView.GONE);
				textview_tab1_title.setText(getText(R.string.tab_1_title2));
				listViewTabPg1.setVisibility(ListView.VISIBLE);
				listViewTabPg1_2.setVisibility(ListView.GONE);
				// 输入动作
				inputDigit = keyCode;
				// The length is read before the area code may be inserted, so both the area-code
				// test and the length limit below use the text as it was before this key.
				String tmpKeyNumStr = etHaoma.getText().toString();

				// 拨号盘输入，并设置了区号，且输入框为空
				String quhaoString = SharePreferenceXml.getLocalDBParamById(
						getActivity(), SharePreferenceXml.KeyBenDiQuHao).trim();
				// The area code is prepended only when the field is empty and
				// the first key is not 0, 1 or 9, so a number starting with those digits is typed
				// as is.
				if ((!quhaoString.equals("")) && tmpKeyNumStr.length() == 0)
				{
					// 输入的不是0、1或9时自动加区号
					if (inputDigit != 0 && inputDigit != 1 && inputDigit != 9)
					{
						etHaoma.setText(quhaoString);
						Tabpg1InputEditTextListener
								.setEditTextCursorIndexLast(etHaoma);
					}

				}

				// A digit is inserted only while the earlier text is shorter than 16 characters:
				// at 15 characters one more key brings it to 16, and later keys add nothing but
				// still play their tone.
				if (tmpKeyNumStr.length() < 16)
				// 如果输入框中电话号码大于15，则不能继续输入了
				{
					Tabpg1InputEditTextListener.insertText(etHaoma,
							String.valueOf(inputDigit));
				}

				// The digit doubles as the ToneGenerator tone type, and TONE_DTMF_0 to TONE_DTMF_9
				// have the values 0 to 9, so each key sounds its own DTMF tone.
				playTone(inputDigit);
			}

			// Runs after every key, call and delete included, so the contact list always matches
			// the current field text.
			SysRecordListData = new Tabpg1GetContactInfo(getActivity())
					.getListData(etHaoma.getText().toString().trim());
			adapter1.setList(SysRecordListData);
			adapter1.notifyDataSetChanged();

		}
	}

	/**
	 * A long press on delete clears the whole field in one step.
	 */
	class KeyPadBtnOnLongClickLinstener implements View.OnLongClickListener
	{

		@Override
		public boolean onLongClick(View v)
		{
			etHaoma.setText("");
			// Right after clearing, this test always holds, so each long press resets the screen
			// and vibrates for 80 ms.
			if (etHaoma.getText().toString().trim().length() == 0)
			{
				tvHaoma.setVisibility(TextView.VISIBLE);
				textview_tab1_title.setText(getText(R.string.tab_1_title));
				listViewTabPg1_2.setVisibility(ListView.VISIBLE);
				listViewTabPg1.setVisibility(ListView.GONE);
				((Vibrator) getActivity().getSystemService(
						android.content.Context.VIBRATOR_SERVICE))
						.vibrate(80);// 震动
			}

			// Returning false leaves the long press unconsumed, so the view's normal click
			// handling can still run the delete listener when the key is released.
			return false;
		}

	}

	private List<Map<String, Object>> SysRecordListData;
	Tabpg1ListviewAdapter adapter1;
	Tabpg12ListviewAdapter adapter12;

	Button tabpg1RefreshBalanceBtn = null;
	ProgressBar tabpg1ReloadProBar;

	private JSONObject jsonObject;
	public String replyString;

	TextView textview_tab1_title;
	EditText etHaoma;
	TextView tvHaoma;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;
	Button button0;
	Button buttonCall;
	Button buttonDel;
	LinearLayout linearLayout1 = null;

	private ListView listViewTabPg1;
	private ListView listViewTabPg1_2;

	private MyApplication myApp = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Server page that receives call requests in call method 0.
	 */
	String NetPageNameString = "ClientCall.jsp";

	/**
	 * Holds the number being called. The list and pad listeners set it, and startNetCallThreed
	 * reads it for the request, the call log, the SIP hand-off and the tel: URI.
	 */
	private String haomaString = "";
	public String dialogTitleString = "";
	public String contactNameString = "";

	private ToneGenerator mToneGenerator;
	/**
	 * Guards mToneGenerator so creation in onResume, release in onPause and use in playTone do not
	 * overlap.
	 */
	private Object mToneGeneratorLock = new Object();
	private boolean mDTMFToneEnabled;// 拨号按键的提示音
	private int inputDigit;

	@Override
	public void onResume()
	{
		super.onResume();

		// 按键拨号的提示音
		mDTMFToneEnabled = Settings.System.getInt(
				this.getActivity().getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		synchronized (mToneGeneratorLock)
		{
			if (mToneGenerator == null)
			{
				try
				{
					// Volume is 80 on ToneGenerator's scale of 0 to 100. If the audio system
					// refuses, the RuntimeException leaves the generator null and playTone stays
					// silent.
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_MUSIC, 80);
					// Points the hardware volume keys at the music stream, the same stream the
					// tones use.
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_MUSIC);
				} catch (RuntimeException e)
				{
					mToneGenerator = null;
				}
			}
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onResume makes the generator again.
		synchronized (mToneGeneratorLock)
		{
			// Releasing here frees the native audio resource while the tab is in the background.
			if (mToneGenerator != null)
			{
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	void playTone(int tone)
	{
		// Tones play only when the DTMF setting read in onResume was on and the ringer is in
		// normal mode.
		if (!mDTMFToneEnabled)
		{
			return;
		}

		// Also do nothing if the phone is in silent mode.
		// The ringer mode is re-checked on every playTone() call.
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE))
		{
			return;
		}

		// The null check must sit inside the lock, because onPause may release the generator
		// between an outer check and startTone.
		synchronized (mToneGeneratorLock)
		{
			if (mToneGenerator == null)
			{
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, 150);
		}
	}

	/**
	 * 当按钮拨号时，需要先确定网络是否可用
	 * 
	 */
	public void startNetCallThreed()
	{
		// 检查网络是否可用
		if (NetworkCheck.getAPNType(getActivity()) > 0)
		{

			// The stored call method picks the route: "3" lets the user choose each time in a
			// dialog, while 0, 1 and 2 go straight to network call, SIP call and direct phone
			// call.
			String callMethod = SharePreferenceXml.getLocalDBParamById(
					getActivity(), SharePreferenceXml.KeyHuJiaoFangShi).trim();
			
			if (callMethod.equals("3"))
			{
				DialogCallBackCallMethodSel dialogCallBackCallMethodSel = new DialogCallBackCallMethodSel()
				{
					@Override
					public void dialogCallBackDo(int ItemSelWhich)
					{
						 // The dialog's item indexes 0, 1 and 2 match the stored method values
						 // handled in the else branch below.
						 switch (ItemSelWhich)
			        	{
			        	case 0://网络电话
							 
			        		progressDialog.setMessage("正在呼叫,请稍候...");
							progressDialog.setTitle("");
							progressDialog.show();
							// Sends the shared jsonObject to NetPageNameString, logs the call
							// under contactNameString, and leaves haomaString as it is.
							xianchengchiguanli.execute(new HttpLinkExe(
									getActivity(), NetPageNameString,jsonObject));
							InsertCallLog.insertCallLog(getActivity(),haomaString,contactNameString);
							break;
			        	case 1://网络电话 SIP
			        		// ifExitSys is reset to "0", and the number is saved under
			        		// callPhoneNum before SipNetCallStart starts, because it is passed
			        		// through preferences rather than as an intent extra.
			        		SharePreferenceXml.setLocalDBParamById(getActivity(),
									"ifExitSys", "0");
							//从主界面跳转到拨号界面
							Intent intentSIP = new Intent(getActivity(),
									SipNetCallStart.class); 
							//用来传递拨出的即时的  电话号码
							SharePreferenceXml.setLocalDBParamById(getActivity(),"callPhoneNum", haomaString);
							startActivity(intentSIP);
							InsertCallLog.insertCallLog(getActivity(),haomaString,contactNameString);
							haomaString="";
							break;
						case 2://直接拨号
							 
							// The flag is stored before the tel: intent is sent; this branch makes
							// no InsertCallLog call.
							SharePreferenceXml.setLocalDBParamById(getActivity(),
									"IfDirectCallOut", true);
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" +
											haomaString));
							 
							startActivity(intent);
							haomaString="";
							break;
			        	   default:
			        		   
					  }
					
					// Whatever the choice, the field is cleared and the call-record list is shown
					// again, but only on the dialog path; the direct branches below leave the
					// input as it is.
					etHaoma.setText("");
					tvHaoma.setVisibility(TextView.VISIBLE);
					
					listViewTabPg1_2.setVisibility(ListView.VISIBLE);
					listViewTabPg1.setVisibility(ListView.GONE);
									 
					}
				};
				DialogUtil dialogUtil = new DialogUtil(getActivity(),dialogCallBackCallMethodSel);
				// The dialog title uses dialogTitleString, so it shows either the bare number or
				// the name with the number in parentheses.
				dialogUtil.DialogSelectCallMethod("呼叫"+dialogTitleString);
				
 
			} else
			{
				// parseInt throws NumberFormatException when the stored value is not a number, and
				// that exception reaches the calling listener. Numbers other than 0, 1 and 2 fall
				// into default and do nothing.
				switch (Integer.parseInt(callMethod))
				{
				case 0:
					 
					progressDialog.setMessage("正在呼叫,请稍候...");
					progressDialog.setTitle("");
					progressDialog.show();
					xianchengchiguanli.execute(new HttpLinkExe(
							getActivity(), NetPageNameString,jsonObject));
					InsertCallLog.insertCallLog(getActivity(),haomaString,contactNameString);
					break;
				case 1:
		 
					SharePreferenceXml.setLocalDBParamById(getActivity(),
							"ifExitSys", "0");
					//从主界面跳转到拨号界面
					Intent intentSIP = new Intent(getActivity(),
							SipNetCallStart.class); 
					//用来传递拨出的即时的  电话号码
					SharePreferenceXml.setLocalDBParamById(getActivity(),"callPhoneNum", haomaString);
					startActivity(intentSIP);
					InsertCallLog.insertCallLog(getActivity(),haomaString,contactNameString);
					haomaString="";
					break;
				case 2:
					 
					SharePreferenceXml.setLocalDBParamById(getActivity(),
							"IfDirectCallOut", true);
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" +
									haomaString));
					 
					startActivity(intent);
					haomaString="";
					break;
				default:
					break;
	 

				}
			}

		} else
		{
			// With no network, no call of any kind is placed and only a notice is shown, even for
			// method 2, which uses the phone line.
			DialogUtil.DialogInfoShow(getActivity(), "没有检测到网络");
		}
	}
	
 

}
