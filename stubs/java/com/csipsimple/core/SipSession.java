/* Stand-in for the SIP engine's session (no SIP or audio on the wire): it keeps its counters,
 * times and status, sends the speaker to the AudioManager and hangs up through the engine. */
package com.csipsimple.core;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.csipsimple.data.SipCallSessionImpl;

/**
 * Counters, times and status hold only what callers set; onISipSessionStatusListener just logs the
 * number and status, adding "(shown)" after setActivity(true), and rejectcall ends the call
 * through SipManager.reject, which logs a hangup and reports state 0.
 */
public class SipSession {

	public enum CallStatus {
		ConnectSip, ConnectOther, ConnectSuccess, ConnectOver
	}

	public enum CallType {
		OutgoCall, IncomeCall
	}

	private String mNumber;
	private CallType mCallType;
	private volatile CallStatus mCallStatus;
	private int mConnectSipCount = 0;
	private int mConnectOtherCount = 0;
	private long mRingTime = 0;
	private long mInCallTime = 0;
	private boolean mActivity = false;
	private SipCallSessionImpl mSipCallSessionImpl;

	public SipSession(String number, CallType callType) {
		mNumber = number;
		mCallType = callType;
	}

	public String getNumber() { return mNumber; }
	public CallType getCallType() { return mCallType; }
	public CallStatus getCallStatus() { return mCallStatus; }
	public void setCallStatus(CallStatus callStatus) { mCallStatus = callStatus; }
	public void connectSipIncrementing() { mConnectSipCount++; }
	public int getConnectSipCount() { return mConnectSipCount; }
	public void connectOtherIncrementing() { mConnectOtherCount++; }
	public int getConnectOtherCount() { return mConnectOtherCount; }
	public long getRingTime() { return mRingTime; }
	public void setRingTime(long ringTime) { mRingTime = ringTime; }
	public long getInCallTime() { return mInCallTime; }
	public void setInCallTime(long inCallTime) { mInCallTime = inCallTime; }
	public void setActivity(boolean activity) { mActivity = activity; }
	public void setSipCallSessionImpl(SipCallSessionImpl sipCallSessionImpl) { mSipCallSessionImpl = sipCallSessionImpl; }

	public void onISipSessionStatusListener() {
		Log.i("SipSession", mNumber + " " + mCallStatus + (mActivity ? " (shown)" : ""));
	}

	public void enableSpeaker(boolean on) {
		audioManager().setSpeakerphoneOn(on);
	}

	public boolean isSpeaker() {
		return audioManager().isSpeakerphoneOn();
	}

	public void rejectcall() {
		SipManager.getInstance().reject(mNumber);
	}

	private AudioManager audioManager() {
		return (AudioManager) SipManager.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
	}
}
