/* Stand-in for the SIP engine (no SIP or audio on the wire). Accounts register when added to the
 * started stack, makeAudioCall opens the active call, DTMF and hang-ups are written to the
 * engine's log, and farEnd() plays the other side: its state changes reach the listener as the
 * real engine's callbacks would (1 incoming, 2 calling, 5 ringing, 3 answered, 0 or 7 ended). */
package com.csipsimple.core;

import android.content.Context;

import com.csipsimple.api.SameThreadException;
import com.csipsimple.data.SipCallSessionImpl;
import com.csipsimple.data.SipProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SipManager {
	private static SipManager mThis;
	private Context mContext;
	private boolean mStackStarted = false;
	private List<String> mAudioCodes = new ArrayList<String>();
	private Set<String> mRegisteredAccounts = new HashSet<String>();
	private SipPjsuaSession.IXSipSessionChangeListener mListener;
	private SipCallSessionImpl mActiveCall;
	private String mActiveAccId = "";
	private List<String> mEngineLog = new ArrayList<String>();

	public static synchronized SipManager getInstance() {
		if (mThis == null) {
			mThis = new SipManager();
		}
		return mThis;
	}

	public void initConfig(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	public void addAudioCodesForOnlyUse(String... codes) {
		mAudioCodes = Arrays.asList(codes);
	}

	public void startSipStack() {
		mStackStarted = true;
	}

	public void setIXSipSessionChangeListener(SipPjsuaSession.IXSipSessionChangeListener listener) {
		mListener = listener;
	}

	public synchronized void addAccount(SipProfile profile) {
		if (mStackStarted) {
			mRegisteredAccounts.add(profile.getAccId());
		}
	}

	public synchronized boolean isSipUnregisterByAccountId(String accId) {
		return !mRegisteredAccounts.contains(accId);
	}

	public synchronized SipCallSessionImpl getActiveCallInProgress() {
		return mActiveCall;
	}

	/** Opens the active call and reports it calling (state 2). */
	public void makeAudioCall(String number, String accId) {
		SipCallSessionImpl call = new SipCallSessionImpl("<sip:" + number + "@" + accId.substring(accId.indexOf('@') + 1));
		synchronized (this) {
			mActiveAccId = accId;
			mActiveCall = call;
			mEngineLog.add("dial " + number);
		}
		mListener.onSipSessionState(2, call, accId);
	}

	/** keyCode is the key's KeyEvent code: 7 to 16 for 0 to 9, 17 for * and 18 for #. */
	public synchronized void sendDtmf(int callId, int keyCode) throws SameThreadException {
		if (mActiveCall != null) {
			mEngineLog.add("dtmf " + "0123456789*#".charAt(keyCode - 7));
		}
	}

	/** Hangs up the number's call and reports it ended. */
	public void reject(String number) {
		SipCallSessionImpl call;
		synchronized (this) {
			call = mActiveCall != null ? mActiveCall : new SipCallSessionImpl("<sip:" + number + ">");
			mActiveCall = null;
			mEngineLog.add("hangup " + number);
		}
		mListener.onSipSessionState(0, call, mActiveAccId);
	}

	/** The other side of the call: an incoming call (state 1) opens a call from the number. */
	public void farEnd(String number, int state) {
		SipCallSessionImpl call;
		synchronized (this) {
			if (state == 1 || mActiveCall == null) {
				mActiveCall = new SipCallSessionImpl("<sip:" + number + ">");
			}
			call = mActiveCall;
			if (state == 0 || state == 7) {
				mActiveCall = null;
			}
		}
		mListener.onSipSessionState(state, call, mActiveAccId);
	}

	/** What the engine has done: "dial N", "dtmf D" and "hangup N", oldest first. */
	public synchronized List<String> getEngineLog() {
		return new ArrayList<String>(mEngineLog);
	}
}
