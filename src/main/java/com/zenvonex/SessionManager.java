/*
 * Keeps one shared registry of SIP calls, keyed by remote number, and moves each call through a
 * cycle of statuses. initConfig starts the SIP stack, the ring manager, the background task and
 * the call log helper. makeSipSession adds entries and asks the handler to start the task.
 * onSipSessionState updates entries from stack callbacks, opening the call screen, ringing and
 * waking the screen. The task thread re-registers the account, then about once a second advances
 * statuses, redials outgoing calls and removes ended entries; the session list is guarded by this
 * object's lock.
 */
package com.zenvonex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.csipsimple.api.SipUri;
import com.csipsimple.core.SipManager;
import com.csipsimple.core.SipPjsuaSession;
import com.csipsimple.core.SipRingManager;
import com.csipsimple.core.SipSession;
import com.csipsimple.core.SipSession.CallStatus;
import com.csipsimple.core.SipSession.CallType;
import com.csipsimple.data.SipCallSessionImpl;
import com.csipsimple.data.SipProfile;
import com.ixberia.core.db.SystemCallLogOperate;
import com.ixberia.core.http.GSNetwork;
import com.ixberia.core.task.GSTask;
import com.ixberia.core.task.GSTask.Task;
import com.ixberia.core.task.GSTask.TaskEvent;
import com.ixberia.core.utils.ActivityHelp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SessionManager implements GSTask.IXTaskListener, SipPjsuaSession.IXSipSessionChangeListener {

	/**
	 * Used both as the log tag and as the wake lock tag.
	 */
	private static String TAG = SessionManager.class.getCanonicalName();
	private static SessionManager mThis;
	private Context mContext;
	/**
	 * Starts at 0, so a first callback that reports state 0 counts as unchanged and is ignored.
	 */
	private int mLastSessionState = 0;

	/**
	 * Account whose id the task and the redials use; it must be assigned before the task runs,
	 * since onTask reads its id on every pass.
	 */
	public static SipProfile mProfile;

	// 后台通话管理..
	private GSTask mSipSessionTask;
	// 通话过程列队..
	private LinkedList<SipSession> mSipSessions = new LinkedList<SipSession>();
	// 需要删除的session列队..
	List<SipSession> mOverSessions = new ArrayList<SipSession>();

	// 通话声音..
	private SipRingManager mSipRingManager;
	private SystemCallLogOperate mSystemCallLogOperate;
	
	/**
	 * Created on first use; held from the state 1 callback until a state 3, 0 or 7 callback.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Creates the singleton on first use; after releaseConfig clears it, the next call returns a
	 * fresh instance that has not been configured.
	 */
	public static SessionManager getInstance() {
		if (null == mThis) {
			mThis = new SessionManager();
		}

		return mThis;
	}

	/**
	 * Must run before any call handling, since callbacks, the wake lock and network checks all use
	 * mContext. The task is only created once, so repeated calls keep the same task and listener.
	 */
	public void initConfig(Context context) {
		mContext = context;
		// SIP初始化..
		SipManager.getInstance().initConfig(mContext);
		// Limits the stack to these five codecs before it starts.
		SipManager.getInstance().addAudioCodesForOnlyUse("G729/8000/1", "GSM/8000/1", "speex/8000/1", "SILK/8000/1",
				"PCMU/8000/1");
		SipManager.getInstance().startSipStack();
		SipManager.getInstance().setIXSipSessionChangeListener(this);
		// 声音..
		mSipRingManager = new SipRingManager(mContext);
		// 后台Session任务..
		if (null == mSipSessionTask) {
			mSipSessionTask = new GSTask();
			mSipSessionTask.setIXTaskListener(this);
		}
		
		mSystemCallLogOperate = new SystemCallLogOperate();
		mSystemCallLogOperate.initConfig(mContext);
	}


	/**
	 * Stops the loop, empties both queues and drops the singleton; no SipManager method is called
	 * here.
	 */
	public void releaseConfig() {
		if( mSipSessionTask != null ){
			mSipSessionTask.stopTask();
		}
		mSipSessionTask = null;
		mOverSessions.clear();
		mSipSessions.clear();
		mThis = null;
		mSystemCallLogOperate = null;
	}

	@Override
	public void onTask(Task task, TaskEvent event, Object... params) {
		// Ignores events from any task other than the current one, including after releaseConfig
		// has nulled it.
		if (null == mSipSessionTask || !mSipSessionTask.equalTask(task)) {
			return;
		}

		if (event == TaskEvent.Work) {
			try {
				// 每隔一秒处理一下session
				Thread.sleep(2000l);
				// 判断SIP帐号是否在线..
				if (SipManager.getInstance().isSipUnregisterByAccountId(mProfile.getAccId())) {
					// SIP帐号不在线需要加载..
					SipManager.getInstance().addAccount(mProfile);
				}

				// Counts idle ticks over the whole run and is never reset. After 21 ticks with no
				// active call and no sessions, consecutive or not, the loop ends, and
				// startSipSessionTask can start it again.
				int checkCountSip = 0;
				while (true) {
					Thread.sleep(1000l);
					if (task.isCancel() || checkCountSip > 20) {
						break;
					}

					if (null == SipManager.getInstance().getActiveCallInProgress() && getSipSessions().isEmpty()) {
						checkCountSip++;
						continue;
					}

					// The walk goes over a copy taken under the lock that the SIP callback and
					// makeSipSession hold while they add or remove sessions.
					SipSession[] sessions;
					synchronized (this) {
						sessions = mSipSessions.toArray(new SipSession[0]);
					}
					for (SipSession session : sessions) {
						// With no network every session is marked ended; the continue skips the
						// status checks, so the session is collected on the next pass.
						if( !GSNetwork.isConnect( mContext ) ){
							session.setCallStatus(CallStatus.ConnectOver);
							continue;
						}
						
						// SIP链接..
						if (session.getCallStatus() == CallStatus.ConnectSip) {
							// While the account is unregistered the session waits here; at 50
							// ticks, roughly 50 seconds, it is given up.
							session.connectSipIncrementing();
							// SIP不在线处理..
							if( SipManager.getInstance().isSipUnregisterByAccountId( mProfile.getAccId() )  ){
								// 通话结果..
								if( session.getConnectSipCount() >= 50 ){
									session.setCallStatus(CallStatus.ConnectOver);
								}
								continue;
							}
							// 通话修改..
							session.setCallStatus(CallStatus.ConnectOther);
							
						// 通话链接..
						} else if (session.getCallStatus() == CallStatus.ConnectOther) {
							// Counts ticks spent waiting for the other side; the tenth tick ends
							// the session.
							session.connectOtherIncrementing();
							if( session.getConnectOtherCount() >= 10 ){
								session.setCallStatus(CallStatus.ConnectOver);
								continue;
							}
							
							// 对方无响应，再次拨打..
							if( session.getCallType() == CallType.OutgoCall  ){
								// Of the counts 1 to 9 that reach this check, only 1 and 9 leave
								// remainder 1, so an outgoing call is placed at most twice.
								if( session.getConnectOtherCount() % 8 == 1  ){
									SipManager.getInstance().makeAudioCall( session.getNumber(), mProfile.getAccId() );
								}
							}
							
						// 通话链接中..
						} else if (session.getCallStatus() == CallStatus.ConnectSuccess) {
							
						// 通话结束中..
						} else if (session.getCallStatus() == CallStatus.ConnectOver) {
							// Ended sessions are only collected here and removed from the list after
							// the loop.
							mOverSessions.add(session);
						}

					}

					// delSipSession takes the lock for each entry, so callbacks can run between
					// removals.
					for (int i = 0; i < mOverSessions.size(); i++) {
						delSipSession(mOverSessions.get(i));
					}
					mOverSessions.clear();
				}

			} catch (Exception e) {
				// Any failure, including an interrupted sleep, ends this Work pass.
				e.printStackTrace();
			}

		} else if (event == TaskEvent.Before) {
			// Drops entries left over from an earlier run before the loop starts.
			mOverSessions.clear();
		} else if (event == TaskEvent.Cancel) {
			getSipSessions().clear();
		}

	}

	/***************************************************************
	 ********** SIP 回调处理...
	 ***************************************************************/
	@Override
	public void onSipMediaStateChange() {

	}

	/**
	 * Acts only when the state differs from the previous callback, so a repeated state is ignored
	 * even when it belongs to another call. Returns true only when state 1 arrives for a number
	 * whose session is already connected.
	 */
	@Override
	public synchronized boolean onSipSessionState(int state, SipCallSessionImpl callSession, String accId) {
		
		if( mLastSessionState != state ){
			
			mLastSessionState = state;
			// 通话列队..
			String number = callSession.getRemoteContact();
			// Reduces the contact to the simple form that hasSipSessionByNumber compares with
			// equals.
			number = SipUri.getDisplayedSimpleContact(number);
			SipSession session = hasSipSessionByNumber(number);

			// 铃声停止..
			if (state != 5) {
				// State 1 also passes through here, and the ringtone is started again further
				// down.
				mSipRingManager.stopRingtone();
			}

			if (state == 1) {

				if (null != session && session.getCallStatus() == CallStatus.ConnectSuccess) {
					return true;
				} else if (null != session) {
					// Any other existing entry for this number is replaced by a fresh incoming
					// one.
					delSipSession(session);
				}

				session = new SipSession(number, CallType.IncomeCall);
				// 如何有时间的回，可以统计出非接电话..如果因为没有通话而挂断的..
				session.setRingTime(System.currentTimeMillis());
				// Starts in ConnectOther, so the task's ten-tick limit applies while it rings; the
				// redial branch skips it because it is incoming.
				session.setCallStatus(CallStatus.ConnectOther);
				session.setActivity(true);
				getSipSessions().add(session);
				ActivityHelp.jumpToNewActivity(mContext, SipEngineCall.class, number);
				// 铃咱..
				mSipRingManager.playRingtone();
				// 亮屏..
				getWakeLock().acquire();
			} else if (state == 2) {
				// 不处理..

			} else if (state == 5) {
				if (null == session) {
					return false;
				}
				session.setRingTime(System.currentTimeMillis());
				session.setCallStatus(CallStatus.ConnectSuccess);

			} else if (state == 3) {
				// 解屏..
				if( getWakeLock().isHeld() ){
					getWakeLock().release();
				}
				
				// 链接成功..
				if (null == session) {
					return false;
				}
				// 对方通话时间..
				if( session.getInCallTime() == 0  ){
					// Only the first connect sets this time, so a later return to state 3 keeps
					// the original start.
					session.setInCallTime(System.currentTimeMillis());
				}
				session.setCallStatus(CallStatus.ConnectSuccess);

			} else if (state == 0 || state == 7) {
				// 解屏..
				if( getWakeLock().isHeld() ){
					getWakeLock().release();
				}
				
				// 通话结束..
				if (null == session) {
					return false;
				}
				// The task collects it on its next pass.
				session.setCallStatus(CallStatus.ConnectOver);
				
			}
			
			if( null != session ){
				// Each handled state ends by storing the stack's call object and notifying the
				// session's listener.
				session.setSipCallSessionImpl(callSession);
				session.onISipSessionStatusListener();
			}
			
		}

		return false;
	}

	/***************************************************************
	 ********** SIP Session管理 ...
	 ***************************************************************/
	// 检测是否存在Session..
	public synchronized SipSession hasSipSessionByNumber(String number) {
		for (SipSession session : getSipSessions()) {
			if (session.getNumber().equals(number)) {
				return session;
			}
		}
		return null;
	}

	public synchronized boolean delSipSessionByNumber(String number) {
		for (SipSession session : getSipSessions()) {
			if (session.getNumber().equals(number)) {
				// Returns right after the removal, so the loop never continues over the changed
				// list.
				return delSipSession(session);
			}
		}
		return false;
	}

	public synchronized boolean delSipSession(SipSession session) {
		return getSipSessions().remove(session);
	}

	public void startSipSessionTask() {
		// Starts only when a task exists and is idle, so repeated requests do not start it twice.
		if (null != mSipSessionTask && !mSipSessionTask.isTasking()) {
			mSipSessionTask.startTask();
		}
	}

	// 初始化Session..
	public synchronized SipSession makeSipSession(String number, CallType callType) throws Exception {
		Log.i(TAG, "makeSipSession");
		if (TextUtils.isEmpty(number)) {
			throw new Exception("无效号码…");
		}

		if (null == callType) {
			throw new Exception("拨打出错");
		}

		SipSession session = hasSipSessionByNumber(number);
		// 新增加一个SIP
		if (null != session) {
			// 电话进入..
			if ((session.getCallType() == CallType.IncomeCall && session.getCallStatus() == CallStatus.ConnectSuccess)) {
				// Returns null for a connected incoming call or an outgoing one that has not
				// ended; any other existing entry is dropped and replaced.
				return null;
			} else if ((session.getCallType() == CallType.OutgoCall && session.getCallStatus() != CallStatus.ConnectOver)) {
				return null;
			}
			delSipSession(session);
		}

		session = new SipSession(number, callType);
		// New sessions begin in ConnectSip, so the task checks registration before the
		// ConnectOther stage.
		session.setCallStatus(CallStatus.ConnectSip);

		getSipSessions().add(session);

		// 需要显示通话..
		if (callType != CallType.IncomeCall) {
			// Only sessions that are not incoming open the call screen from here.
			session.setActivity(true);
			ActivityHelp.jumpToNewActivity(mContext, SipEngineCall.class, number);
		} 

		// 开始执行任务..
		mHandler.sendEmptyMessage(1001);
		return session;
	}

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that builds this
	 * manager.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startSipSessionTask();
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Returns the live list, not a copy; the methods here that walk or change it hold this lock.
	 */
	public synchronized LinkedList<SipSession> getSipSessions() {
		return mSipSessions;
	}

	public PowerManager.WakeLock getWakeLock(){
		if (this.mWakeLock == null) {
			// Built from mContext, so initConfig must already have run.
			PowerManager powerManager = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
			// These flags make acquiring the lock turn the screen on.
			this.mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		}

		return this.mWakeLock;
	}

}
