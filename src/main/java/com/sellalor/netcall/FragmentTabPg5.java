/*
 * Builds a settings tab made of two lists whose rows come from Tabpg5SetSysteItem and
 * Tabpg5SetSysteItem2 and are drawn by Tabpg5ListviewAdapter. A click acts on the number written
 * in the row's SysSetItem_Id view, not on its list position. Rows in the first list open setting
 * dialogs; id 2 sends a password change to ModifyPswd.jsp through the thread pool. Rows in the
 * second list start activities, a share chooser or a SIP call. After each adapter is set, the
 * list's height is fixed to the sum of its rows and dividers, so every row shows without
 * scrolling.
 */
package com.sellalor.netcall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonex.SipNetCallStart;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogCallBackAreaCodeSet;
import com.sellalor.dialog.DialogCallBackPswdSet;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.adapters.Tabpg5ListviewAdapter;
import com.sellalor.netcall.bean.HttpLinkExe;
import com.sellalor.netcall.data.Tabpg5SetSysteItem;
import com.sellalor.netcall.data.Tabpg5SetSysteItem2;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentTabPg5 extends Fragment {
    private MyApplication  myApp=null;
	private ProgressDialog progressDialog=null;
	private TextView tv_Version;
	private ListView listViewTabPg;
	private ListView listViewTabPg2;
	/**
	 * Holds the rows of the first list and is then reassigned to the rows of the second; the first
	 * adapter keeps its own reference.
	 */
	private List<Map<String, Object>> SysRecordListData;
	private JSONObject jsonObject=null;
	/**
	 * Set to the new password as soon as the change request is queued, before any server reply.
	 * Because it is public static, other classes can read it.
	 */
	public static String tmpPswdString="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabpg5, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs getView(), so it runs after onCreateView has inflated the layout. The progress
		// dialog is taken from the application object rather than created here.
		myApp=(MyApplication)getActivity().getApplication();
		progressDialog=myApp.getProgressDialog();
		
		tv_Version = (TextView) getView().findViewById(R.id.textView2_tabpg5);
		// Joins the resource text, " v" and the version name; for version name "1.2" the label
		// ends in " v1.2".
		tv_Version.setText(getActivity().getString(R.string.tab_5_fragmentVersion)+" v"+SystemInfoParams.getAppVersionName(getActivity()));
		
		listViewTabPg=(ListView)getView().findViewById(R.id.listview_tabpg51);
		SysRecordListData=new Tabpg5SetSysteItem(getActivity()).getListData();
		Tabpg5ListviewAdapter adapter =new Tabpg5ListviewAdapter(getActivity(), SysRecordListData);
		listViewTabPg.setAdapter(adapter);
		
		listViewTabPg.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				TextView textView=(TextView)view.findViewById(R.id.SysSetItem_Text);
				TextView idView=(TextView)view.findViewById(R.id.SysSetItem_Id);
				// Parses the id text with Integer.parseInt, so a non-numeric id throws
				// NumberFormatException. Ids other than 0 to 6 match no case, and the click does
				// nothing.
				switch(Integer.parseInt(idView.getText().toString().trim())){
				case 0:
					DialogUtil.DialogSelectRadioButton0(getActivity(), textView.getText().toString());
					break;
				case 1:
					DialogUtil.DialogSelectRadioButton1(getActivity(), textView.getText().toString());
					break;
				case 2:
					DialogCallBackPswdSet dialogCallBackPswdSet=new DialogCallBackPswdSet(){
						public void dialogCallBackDo(String oldPswd,String newPswd,String confirmPswd) {
							// The checks run in a fixed order: all three non-empty, then the old
							// password matches the stored one, then new equals confirm. Only the
							// first failing check shows its message.
							if(!oldPswd.equals("")&&!newPswd.equals("")&&!confirmPswd.equals("")){
								if(oldPswd.equals(SharePreferenceXml.getLocalDBParamById(getActivity(), SharePreferenceXml.KeyDengLuMiMa))){
									if(newPswd.equals(confirmPswd)){
										try{
											// The request object goes into the field jsonObject
											// and is handed to HttpLinkExe, which the pool runs
											// off the UI thread. Nothing here handles the reply.
											jsonObject = new JSONObject();
											jsonObject.put("action", "modpswd");
											jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(getActivity()));
											jsonObject.put("jiumima", oldPswd);
											jsonObject.put("xinmima",newPswd);
											tmpPswdString=newPswd;
											
											progressDialog.setTitle("");
											progressDialog.setMessage("正在修改并保存新密码...");
											progressDialog.show();
											xianchengchiguanli.execute(new HttpLinkExe(getActivity(), "ModifyPswd.jsp", jsonObject));
										}catch(Exception e){
											
										}
									}else
										DialogUtil.DialogInfoShow(getActivity(),"两次输入的新密码不一致");
								}else
									DialogUtil.DialogInfoShow(getActivity(),"原密码输入不正确");
							}else
								DialogUtil.DialogInfoShow(getActivity(),"原密码、新密码及密码确认均不能为空");
						}
					};
					// The DialogUtil instance keeps the callback, and the password dialog calls it
					// with the three entered strings.
					DialogUtil pswdDialogUtil=new DialogUtil(getActivity(), dialogCallBackPswdSet);
					pswdDialogUtil.DialogPswdSet(textView.getText().toString());
					break;
				case 3:
					DialogUtil.DialogSelectRadioButton3(getActivity(), textView.getText().toString());
					break;
				case 4:
					DialogUtil.DialogSelectRadioButton4(getActivity(), textView.getText().toString());
					break;
				case 5:
					DialogUtil.DialogSelectRadioButton5(getActivity(), textView.getText().toString());
					break;
				case 6:
					DialogCallBackAreaCodeSet dialogCallBackAreaCodeSet=new DialogCallBackAreaCodeSet(){
						@Override
						public void dialogCallBackDo(String str) {
							// An area code of 1 to 4 characters after trimming is accepted and
							// stored trimmed as the local area code. For example, " 010 " is saved
							// as "010" and "12345" is rejected.
							if(str.trim().equals("")||str.trim().length()>4)
								Toast.makeText(getActivity(), "请输入正确的本地区号", Toast.LENGTH_LONG).show();
							else							
								SharePreferenceXml.setLocalDBParamById(getActivity(),SharePreferenceXml.KeyBenDiQuHao+"",str.trim());
						}
					};
					DialogUtil areaCodeDialogUtil=new DialogUtil(getActivity(), dialogCallBackAreaCodeSet);
					areaCodeDialogUtil.DialogAreaCodeSet("设置本地区号");
					break;
				}
			}
		});
		
		// The layout params must already exist because the list sits inside the inflated layout.
		// If they did not, setting params.height would throw.
		if(adapter!=null){
            int totalHeight=0;//所有的小项目的高
            //拿到listViewTabPg有多少个小项目
            for(int i=0;i<adapter.getCount();i++){
                // Builds each row with no recycled view. measure(0, 0) passes UNSPECIFIED for
                // width and height, so each row reports its natural height. For example, 5 rows of
                // 60 px with a 2 px divider give 300 + 4 × 2 = 308 px.
                View listItem=adapter.getView(i, null, listViewTabPg);//得到每一个项目
                //计算这个项目的高度
                listItem.measure(0, 0);
                totalHeight+=listItem.getMeasuredHeight();
            }
         
            //最后得到listViewTabPg所有子项目的高度后，得到listViewTabPg的组件的高度。
            int divideHeight=listViewTabPg.getDividerHeight()*(adapter.getCount()-1);
            ViewGroup.LayoutParams params=listViewTabPg.getLayoutParams();
            params.height=totalHeight+divideHeight;
            //设置listViewTabPg高度，使其不能滚动
            listViewTabPg.setLayoutParams(params);
        }
		
		listViewTabPg2=(ListView)getView().findViewById(R.id.listview_tabpg52);
		// Replaces both the row data and the adapter variable. The first list is unaffected
		// because it already holds its own adapter.
		SysRecordListData=new Tabpg5SetSysteItem2(getActivity()).getListData();
		adapter =new Tabpg5ListviewAdapter(getActivity(), SysRecordListData);
		listViewTabPg2.setAdapter(adapter);
		
		listViewTabPg2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				TextView textView=(TextView)view.findViewById(R.id.SysSetItem_Text);
				TextView idView=(TextView)view.findViewById(R.id.SysSetItem_Id);
				ImageView newsImageView=(ImageView)view.findViewById(R.id.news_tag); 
				Intent intent;
				// Only ids 4 to 13 are handled here; any other id is ignored.
				switch(Integer.parseInt(idView.getText().toString().trim())){
				case 4:
					intent=new Intent(getActivity(),GetBalanceActivity.class);
					FragmentTabPg5.this.startActivity(intent);
					break;
				case 5:
					intent=new Intent(getActivity(),GetRechargeListActivity.class);
					FragmentTabPg5.this.startActivity(intent);
					break;
				case 6:
					intent=new Intent(getActivity(),GetCallListActivity.class);
					FragmentTabPg5.this.startActivity(intent);
					break;
				case 11:
					intent=new Intent(getActivity(),FeedbackActivity.class);
					FragmentTabPg5.this.startActivity(intent);
					break;
				case 10:
					Intent intent2 = new Intent(Intent.ACTION_SEND);
					intent2.setType("text/plain");
					intent2.putExtra(Intent.EXTRA_SUBJECT, "分享推荐给好友");
					intent2.putExtra(Intent.EXTRA_TEXT, getString(R.string.tab_5_item10_content));
					// The chooser title is the text of the row that was clicked.
					startActivity(Intent.createChooser(intent2, textView.getText()));
					break;
				case 9://最新公告
					//取消未阅新标签显示
					newsImageView.setBackgroundResource(R.drawable.trans); 
					//记录已阅的纤细更新的时间
					SharePreferenceXml.setLocalDBParamById(getActivity(), "newsLasetUpdateTime", myApp.getNewsUpdateTime());
					intent=new Intent(getActivity(),DescWebActivity.class);
					// pageName is declared in case 9 but stays in scope for the later cases in
					// this switch. Cases 7 and 8 assign it before use.
					String pageName="/m/announcement.jsp";
					intent.putExtra("page", pageName);
					intent.putExtra("title", "最新公告通知");
					FragmentTabPg5.this.startActivity(intent);
					break;
				case 12:
					// A result above 0 from getAPNType means a network was found. Both ifExitSys
					// and callPhoneNum are saved before startActivity, so they are already stored
					// when SipNetCallStart is launched.
					if(NetworkCheck.getAPNType(getActivity()) > 0){
						SharePreferenceXml.setLocalDBParamById(getActivity(),"ifExitSys", "0");
				        intent = new Intent(getActivity(), SipNetCallStart.class);
				        SharePreferenceXml.setLocalDBParamById(getActivity(),"callPhoneNum", "80002");
				        FragmentTabPg5.this.startActivity(intent);		        
				        
					}else
						DialogUtil.DialogInfoShowExitSysem(getActivity(), "没有检测到网络");
					break;
				case 13:
					if(NetworkCheck.getAPNType(getActivity()) > 0){
						SharePreferenceXml.setLocalDBParamById(getActivity(),"ifExitSys", "0");
				        intent = new Intent(getActivity(), SipNetCallStart.class);
				        SharePreferenceXml.setLocalDBParamById(getActivity(),"callPhoneNum", "80001");
				        FragmentTabPg5.this.startActivity(intent);
					}else DialogUtil.DialogInfoShowExitSysem(getActivity(), "没有检测到网络");
					break;
				case 7://帮助信息
					 intent=new Intent(getActivity(),DescWebActivity.class);
					 pageName="/m/ratedesc.jsp";					 
					 intent.putExtra("page", pageName);
					 intent.putExtra("title","帮助信息");
					 FragmentTabPg5.this.startActivity(intent);
					break;
				case 8://常见问题
					intent=new Intent(getActivity(),DescWebActivity.class);
					pageName="/m/FAQ.jsp";				
					intent.putExtra("page", pageName);
					intent.putExtra("title","常见问题及帮助");
					FragmentTabPg5.this.startActivity(intent);
					break;
				}
			}
		});
		
		// Applies the same fixed-height sizing to the second list, using its own adapter and
		// divider height.
		if(adapter!=null){
            int totalHeight=0;//所有的小项目的高
            //拿到listViewTabPg2有多少个小项目
            for(int i=0;i<adapter.getCount();i++){
                View listItem=adapter.getView(i, null, listViewTabPg2);//得到每一个项目
                //计算这个项目的高度
                listItem.measure(0, 0);
                totalHeight+=listItem.getMeasuredHeight();
            }
         
            //最后得到listViewTabPg2所有子项目的高度后，得到listViewTabPg2的组件的高度。
            int divideHeight=listViewTabPg2.getDividerHeight()*(adapter.getCount()-1);
            ViewGroup.LayoutParams params=listViewTabPg2.getLayoutParams();
            params.height=totalHeight+divideHeight;
            //设置listViewTabPg2高度，使其不能滚动
            listViewTabPg2.setLayoutParams(params);
        }
	}
}
