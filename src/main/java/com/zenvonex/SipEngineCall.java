/*
 * Shows the in-call screen for the newest SIP session and keeps its status current. onCreate holds
 * a proximity wake lock, takes the last session from SessionManager and shows the dialed number
 * read from preferences. initControl then wires the hang-up, mute, speaker and keypad buttons.
 * While the activity is resumed, a Timer sends Event_Update to mHandler every second, and
 * onUIChange refreshes the status and duration labels on the UI thread. A notification is shown in
 * onStop and cleared in onStart and onDestroy. onDestroy rejects the call and, when the stored
 * ifExitSys flag is "1", ends the whole process.
 */
package com.zenvonex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.csipsimple.api.SameThreadException;
import com.csipsimple.core.SipManager;
import com.csipsimple.core.SipSession;
import com.ixberia.core.CoreActivity;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.netcall.R;
import com.sellalor.netcall.voice.HandsFreeMng;

import java.util.Timer;
import java.util.TimerTask;

public class SipEngineCall   extends CoreActivity implements SensorEventListener{
    /**
     * Message codes read by mHandler: Event_Update runs onUIChange and Event_Exit finishes the
     * activity.
     */
    public static final int Event_Update = 1001;
    public static final int Event_Exit = 1002;

    private  HandsFreeMng handsFreeMng;//扬声器
    private Button mHangup;
	private Button button_KeepSlient;
	private Button button_HandsFree;
	private Button sip_Button_Keypad;//小键盘
	private Button buttonCloseKeyPad;//小键盘  关闭小键盘
    private TextView textView_callName;
 

	private TableLayout sip_tableLayout_bg;
	private LinearLayout linearLayoutKeyPad;

    private TextView mStatusLabel;
    private TextView tv_SIP_TimeLong;//通话时长
    private NotificationManager mNotificationManager;

    /**
     * Set in onCreate from the last entry of SessionManager's session list; stays null when that
     * list is empty.
     */
    private SipSession mSession = null; 
    private BroadcastReceiver mSipSessionBroadcastReceiver;
    private Timer mSipSessionTimer;
    private Timer mExitTimer;
    
	private Button dtmf_key1, dtmf_key2, dtmf_key3, dtmf_key4, dtmf_key5,
    dtmf_key6, dtmf_key7, dtmf_key8, dtmf_key9, dtmf_key0,
    dtmf_keystar, dtmf_keysharp;
    
    
    /**
     * One listener class serves all twelve keypad buttons. Each press adds the key's character to
     * the text in textView_callName and sends its own DTMF code through SipManager, from 7 for the
     * 0 key through 18 for #. A SameThreadException is only printed, so the character shows even
     * when sending fails.
     */
    class KeyPadBtnOnClickLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
		    switch(vid){
		      case R.id.dtmf_key_0: 
		    	  textView_callName.setText(textView_callName.getText().toString()+"0");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 7);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
			    break;
		      case R.id.dtmf_key_1: 
		    	  textView_callName.setText(textView_callName.getText().toString()+"1");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 8);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
			    break;
		      case R.id.dtmf_key_2: 
		    	  textView_callName.setText(textView_callName.getText().toString()+"2");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 9);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
			    break;
		      case R.id.dtmf_key_3:
		    	  textView_callName.setText(textView_callName.getText().toString()+"3");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 10);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_4:
		    	  textView_callName.setText(textView_callName.getText().toString()+"4");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 11);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_5:
		    	  textView_callName.setText(textView_callName.getText().toString()+"5");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 12);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_6:
		    	  textView_callName.setText(textView_callName.getText().toString()+"6");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 13);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_7:
		    	  textView_callName.setText(textView_callName.getText().toString()+"7");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 14);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_8:
		    	  textView_callName.setText(textView_callName.getText().toString()+"8");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 15);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_9:
		    	  textView_callName.setText(textView_callName.getText().toString()+"9");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 16);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_star:
		    	  textView_callName.setText(textView_callName.getText().toString()+"*");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 17);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		      break;
		      case R.id.dtmf_key_sharp:
		    	  textView_callName.setText(textView_callName.getText().toString()+"#");
		    	  try {
			          SipManager.getInstance().sendDtmf(0, 18);
			      } catch (SameThreadException e1) {
			          e1.printStackTrace();
			      }
		   }
		}
	}
 
    

	/**
	 * Created along with the activity, so it is bound to the main looper. The timer thread and the
	 * button listeners post through it, so every view change runs on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            if (msg.what == Event_Update) {
            	onUIChange();
            
            } else if (msg.what == Event_Exit) {
            	finish();
            }

		    super.handleMessage(msg);
		}
    };
    
	  
	private int _maxVolume = 0; //最大音量
	/**
	 * Kept on a 0–255 scale; initControl rounds it down to a whole step of the voice-call stream.
	 */
	private int _volumeLevel = 200;//音量，最低0，最高255,200=78.4%

	private String haomaString;//号码
	/**
	 * Stays "0" when onCreate finishes early, because only initControl reads the stored flag, and
	 * it runs only when a session exists.
	 */
	private String ifExitSysString ="0";//是否退出系统，1 退出系统，0不退
	
	private SensorManager mSensorManager;//传感器管理
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.mSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
	    this.mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // While this lock is held, the platform turns the display off when the proximity sensor
        // reports something close. With reference counting off, a single release frees the lock
        // however many acquire calls ran.
        this.mWakeLock = this.mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");//获取wakeLock,靠近时关闭屏幕，红外接近传感器需要
        this.mWakeLock.setReferenceCounted(false);
        this.mWakeLock.acquire();
       
       mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
       
      // With no session the activity finishes before setContentView, so none of the view fields
      // get assigned.
      if (SessionManager.getInstance().getSipSessions().isEmpty()) {
    	  Toast.makeText(this, "无会话", Toast.LENGTH_SHORT).show();
          finish();
      } else {
    	  mSession = SessionManager.getInstance().getSipSessions().getLast();
    	  haomaString = SharePreferenceXml.getLocalDBParamById(this,"callPhoneNum", "");//获取 拨出的电话号码
    	  setContentView(R.layout.sip_call_activity); 
    	  initControl();
    	  
      }

    }

	private void initControl() {
		// Read here rather than in onCreate, so a stored value only replaces the field default
		// when a session was found.
		ifExitSysString = SharePreferenceXml.getLocalDBParamById(this,"ifExitSys", "1");//是否退出软件，默认退出
		textView_callName = (TextView) findViewById(R.id.sip_textView_CallName);//拨打的号码
		textView_callName.setText(haomaString);
		
        mStatusLabel = (TextView) findViewById(R.id.tv_status_label);	
        tv_SIP_TimeLong=(TextView) findViewById(R.id.tv_sip_timelong);//通话时长
        
        handsFreeMng= new HandsFreeMng(this);

        mHangup = (Button) findViewById(R.id.hangup00);
        mHangup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post makes rejectCall and then finish run in that order on the UI thread
				// after the click returns.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						 rejectCall(); 
		            	finish();
						
					}		
				});	
			}
		});
        
        
        //静音
        button_KeepSlient = (Button)findViewById(R.id.sip_button_slient);
        button_KeepSlient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   mHandler.post(new Runnable() {
						@Override
						public void run() {
							
							// JingYin is taken as the current mute state. The press flips it
							// through handsFreeMng and shows the icon for the new state.
							if(handsFreeMng.JingYin){
								handsFreeMng.setMphoneMuteNot();
								 button_KeepSlient.setBackgroundResource(R.drawable.wait_jingyin);
							}else{
								handsFreeMng.setMphoneMute();
								 button_KeepSlient.setBackgroundResource(R.drawable.wait_jingyin1);
							}
							
						}		
			    	});
			}
		});
        
        //免提 电话
        button_HandsFree = (Button)findViewById(R.id.sip_button_handsfree);
        button_HandsFree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    mHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
						if(mSession!=null){
						    // After the toggle, isSpeaker is read again so the icon follows the
						    // state the session reports. Any exception is swallowed, which leaves
						    // the icon as it was.
						    mSession.enableSpeaker(!mSession.isSpeaker());
						    if (mSession.isSpeaker()) {
							           button_HandsFree.setBackgroundResource(R.drawable.wait_mianti1);
							} else {
								 	   button_HandsFree.setBackgroundResource(R.drawable.wait_mianti);
							}
						}
						
						}catch(Exception e){
						}
					}		
		    	});
			}
		});
	     //通话音量
	          setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

	          AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
	          _maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

	          if (_maxVolume > 0) {
	              // Example with a maximum of 5: 200*5/255 = 3 in integer division, then 3*255/5 =
	              // 153, so _volumeLevel becomes 153. The stream itself is set to _maxVolume, and
	              // this is skipped when the stream reports no steps.
	              int androidVolumeLevel = (_volumeLevel * _maxVolume) / 255;
	              _volumeLevel = (androidVolumeLevel * 255) / _maxVolume;   

	              am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, _maxVolume, 0);
	          }
         //小键盘
	    sip_tableLayout_bg=(TableLayout)findViewById(R.id.sip_tableLayout_bg);
		
		linearLayoutKeyPad=(LinearLayout)findViewById(R.id.linearLayout_sip_keypad);
		   //关闭
		buttonCloseKeyPad=(Button)findViewById(R.id.btn_closekeypad);
		buttonCloseKeyPad.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
						   mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Brings the button grid back and hides the keypad. The two
									// panels use INVISIBLE and keep their layout space, while the
									// close button uses GONE and takes none.
									sip_tableLayout_bg.setVisibility(View.VISIBLE);
									linearLayoutKeyPad.setVisibility(View.INVISIBLE);
									buttonCloseKeyPad.setVisibility(View.GONE);
								}		
					    	});
			}
		});

		sip_Button_Keypad=(Button)findViewById(R.id.sip_button_keypad);
		sip_Button_Keypad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
								   mHandler.post(new Runnable() {
										@Override
										public void run() {
											 // The reverse of the close handler: it hides the grid
											 // and shows the keypad together with its close
											 // button.
											 sip_tableLayout_bg.setVisibility(View.INVISIBLE);
											   linearLayoutKeyPad.setVisibility(View.VISIBLE);
											   buttonCloseKeyPad.setVisibility(View.VISIBLE);
										}		
							    	});
					}
				});
		dtmf_key1 = (Button) findViewById(R.id.dtmf_key_1);
		dtmf_key1.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key2 = (Button) findViewById(R.id.dtmf_key_2);
		dtmf_key2.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key3 = (Button) findViewById(R.id.dtmf_key_3);
		dtmf_key3.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key4 = (Button) findViewById(R.id.dtmf_key_4);
		dtmf_key4.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key5 = (Button) findViewById(R.id.dtmf_key_5);
		dtmf_key5.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key6 = (Button) findViewById(R.id.dtmf_key_6);
		dtmf_key6.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key7 = (Button) findViewById(R.id.dtmf_key_7);
		dtmf_key7.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key8 = (Button) findViewById(R.id.dtmf_key_8);
		dtmf_key8.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key9 = (Button) findViewById(R.id.dtmf_key_9);
		dtmf_key9.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_key0 = (Button) findViewById(R.id.dtmf_key_0);
		dtmf_key0.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_keystar = (Button) findViewById(R.id.dtmf_key_star);
		dtmf_keystar.setOnClickListener(new KeyPadBtnOnClickLinstener());
		dtmf_keysharp = (Button) findViewById(R.id.dtmf_key_sharp);
		dtmf_keysharp.setOnClickListener(new KeyPadBtnOnClickLinstener());
        // Runs once here so the labels are filled before the first timer tick, which only comes
        // after a second.
        onUIChange();
	}
	
	private void onUIChange() {
       String text = "";
        // The end of a call takes two passes. The first tick only writes the ended text to
        // mStatusLabel. The next tick finds that text already there and posts Event_Exit, so the
        // ended state stays visible for about one timer period before the screen closes.
        if (mSession == null||mSession.getCallStatus() == SipSession.CallStatus.ConnectOver) {
            text = "通话结束";

            // 第二次看到通话结束时关闭界面
            if (mStatusLabel.getText().toString().equalsIgnoreCase(text))
            	mHandler.sendEmptyMessage(Event_Exit);
        }

        // ConnectOver matches none of these branches, so the ended text set above is what gets
        // shown. ConnectSip and ConnectOther share the calling text.
        if (mSession.getCallStatus() == SipSession.CallStatus.ConnectSip) {
            text = "正在呼叫";
        } else if (mSession.getCallStatus() == SipSession.CallStatus.ConnectOther) {
            text = "正在呼叫";
        } else if (mSession.getCallStatus() == SipSession.CallStatus.ConnectSuccess) {
            // An in-call time of zero with a non-zero ring time counts as ringing. The wording
            // depends on whether the call is incoming or outgoing.
            if (mSession.getInCallTime() == 0 && mSession.getRingTime() != 0) {
                if (mSession.getCallType() == SipSession.CallType.IncomeCall) {
                    text = "正在响铃";
                } else {
                    text = "对方正在响铃";
                }
            } else {
            	// getInCallTime is compared with System.currentTimeMillis, so elapsed seconds come
            	// from that difference. For example, 75000 ms gives 75, which shows as "1:15" in
            	// both the duration view and the status label.
            	text = formatTimerShow((System.currentTimeMillis() - mSession.getInCallTime()) / 1000);
            	tv_SIP_TimeLong.setText(text);
            }
        }

        mStatusLabel.setText(text);
	}
	

    @Override
    protected void onResume() { 
        super.onResume();  
        // A new Timer is made only when none exists. onPause cancels the Timer and clears the
        // field, because a cancelled Timer cannot be scheduled again. The first tick comes after
        // 1000 ms and then one every 1000 ms. The task runs on the timer's own thread, so it only
        // sends a message.
        if (mSipSessionTimer == null) {
            mSipSessionTimer = new Timer();
            mSipSessionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	mHandler.sendEmptyMessage(Event_Update);
                }
            }, 1000, 1000);
        }
         // Registered for the time the activity is resumed, and paired with the unregister in
         // onPause.
         mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() { 
        super.onPause();
        if (mSipSessionTimer != null) {
            mSipSessionTimer.cancel();
            mSipSessionTimer = null;
        }

        if (mExitTimer != null) {
            mExitTimer.cancel();
            mExitTimer = null;
        }
        // onResume registers the proximity listener again.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is stored, then clears the field so a later pass does
        // nothing.
        if (mSipSessionBroadcastReceiver != null)
            unregisterReceiver(mSipSessionBroadcastReceiver);
        mSipSessionBroadcastReceiver = null;
      // The posted work runs after onDestroy returns and ends the session even when the screen was
      // closed some other way than the hang-up button.
      mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			
            rejectCall(); // 如果直接退出，结束当前通话
            finish();
				
			}		
    	});
       
        
        hideNotification();
      
        // With "1" the whole process ends at this call. The lines after it run only for any other
        // flag value.
        if(ifExitSysString.equals("1")){
        	System.exit(0);//退出系统，退出进程
        }
        
        if (this.mSensorManager != null)
        {
          // Releases the proximity wake lock taken in onCreate and drops the sensor listener; this
          // is guarded on mSensorManager, which onCreate always sets.
          this.mWakeLock.release();
          this.mSensorManager.unregisterListener(this);
        }
        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Both volume keys call adjustStreamVolume with -1 and then fall through to the default
        // key handling.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            adjustStreamVolume(-1);
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Does nothing without a session. Any exception from rejectcall is printed and not rethrown,
     * so callers can go on to finish.
     */
    private void rejectCall() {
    	if (mSession != null) {
            try {
                mSession.rejectcall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    public void adjustStreamVolume(int direction) {
    }  
   

    
  /**  
     * 按秒数格式化通话时长，格式 分:秒  
     * @param l 秒数  
     * @return 格式化后的时长  
     */   
    private String formatTimerShow(long l) {   
        String rtnVal = "";  
        // Minutes are neither padded nor folded into hours. For example, 5 gives "00:05", 42 gives
        // "00:42", 65 gives "1:05" and 3725 gives "62:05".
        long tmpTime = l % 60;  
        if (l < 10) {  
            rtnVal = "00:0" + l;  
        } else if (l >= 10 && l < 60) {  
            rtnVal = "00:" + l;  
        } else if (tmpTime < 10) {  
            rtnVal = (l / 60) + ":0" + tmpTime;  
        } else if (tmpTime >= 10 && tmpTime < 60) {  
            rtnVal = (l / 60) + ":" + tmpTime;  
        }  
        return rtnVal;  
    }  

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {//亮灭屏设置
		float[] its = event.values;
        if (its != null)
        {
          // A reading of 0 is the sensor's nearest value. The lock is acquired only when not
          // already held, so the screen can go dark while something is close.
          if(its[0] == 0.0) {
              if(!mWakeLock.isHeld()){
              	mWakeLock.acquire();
              }
      }else{
             if(!mWakeLock.isHeld()){
            	 mWakeLock.setReferenceCounted(false);
            	 mWakeLock.release();
             }
          }
        }

       }
	
	
	  @Override
		protected void onStop() {
			super.onStop();
			// onStop shows the notification and onStart removes it, so it is visible only while
			// the screen is in the background.
			showNotification();
		}

		@Override
		protected void onStart() {
			super.onStart();
			hideNotification();
		}
		
		 /**
	     * Show a notification while the call screen is in the background.
	     */
	    @SuppressWarnings("deprecation")
		public void showNotification() {
	        // The PendingIntent to launch our activity if the user selects this notification
	        Intent notificationIntent = new Intent(this, getClass());
	        // SINGLE_TOP returns to the running instance when it is on top, instead of starting
	        // another one.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);

	        Notification notification = new Notification(R.drawable.applogo,"示例通话",0);
	        // The ongoing flag keeps the notification from being swiped away. Id 0 is the same id
	        // hideNotification cancels.
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	         notification.setLatestEventInfo(this,getString(R.string.notification_title),getString(R.string.notification_text),contentIntent);
	         mNotificationManager.notify(0,notification);
	    	
	    }

	    /**
	     * Cancel the persistent notification.
	     */
	    public void hideNotification() {
	        mNotificationManager.cancel(0);
	    }
	    
    
    
}
