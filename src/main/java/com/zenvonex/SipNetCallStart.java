/*
 * Starts an outgoing SIP call without showing any screen of its own. It loads SessionManager's
 * config, reads the user name, password and dialed number from preferences, and stores a
 * SipProfile built from them in SessionManager.mProfile. It then asks SessionManager for an
 * outgoing session and finishes at once.
 */
package com.zenvonex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.csipsimple.api.SipUri;
import com.csipsimple.core.SipSession;
import com.csipsimple.data.SipProfile;
import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;

/**
 * 调用SIP引擎
 *
 */

public class SipNetCallStart extends Activity{
   
    private String yonghumingString = "";
    private String mimaString = "";
    private String haomaString = "";
    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        
        SessionManager.getInstance().initConfig(mContext);
        yonghumingString = SharePreferenceXml.getLocalDBofPhonNo(this);
        mimaString = SharePreferenceXml.getLocalDBParamById(this,SharePreferenceXml.KeyDengLuMiMa);
        haomaString =SharePreferenceXml.getLocalDBParamById(this,"callPhoneNum", "");//获取 拨出的电话号码
        // Must run after the three fields above are read, because buildAccount copies them into
        // the profile.
        SessionManager.mProfile = buildAccount();//获取Account
         try {     
         // 透传号码参数为"1"时号码前加拨"90"
         SessionManager.getInstance().makeSipSession(SharePreferenceXml.getLocalDBParamById(this,SharePreferenceXml.KeyTouChuanHaoMa).equals("1")?"90"+haomaString:haomaString, SipSession.CallType.OutgoCall);
         } catch (Exception e) {
	     e.printStackTrace();
	     } 
         // Runs whether or not the session started; a failure is only printed.
         finish();
    }
    
    
    //初始化VOIP帐号，SipProfile帐号信息类
    public SipProfile buildAccount(){
     String vosIP_PORT= NativeCall.getVosfullPath();//获取VOS服务器ip地址和端口号
     System.out.println("获取到的VOIP服务器及端口："+vosIP_PORT);
     SipProfile account = new SipProfile();
    
     account.setDisplayName(yonghumingString);// 用户名称
     // The address is split on ":" and only the part before the first colon goes into the account
     // id. For example, "host:5060" gives "<sip:user@host>", while the registrar and proxy URI
     // keep the port as "sip:host:5060".
     String[] vosIP_PORT_STRING = vosIP_PORT.split(":");
     account.setAccId("<sip:" + SipUri.encodeUser(yonghumingString)+ "@" + vosIP_PORT_STRING[0].trim() + ">");     
     
	   final String regUri = "sip:" + vosIP_PORT;
	   account.setRegUri(regUri);
	   account.setProxies(new String[] { regUri });
	   account.setRealm("*");
     
    
     account.setUsername(yonghumingString);//用户名 
     account.setData(mimaString);//密码     
     account.setScheme("Digest");//加密方式
     account.setDatatype(0);
     account.setTransport(1);//通过UDP协议连接  
     return account;
    }   
}
