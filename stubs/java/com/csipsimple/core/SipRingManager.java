/* Stand-in for the SIP engine's ringer (no audio device here): it rings by vibrating. */
package com.csipsimple.core;

import android.content.Context;
import android.os.Vibrator;

public class SipRingManager {
	private Vibrator vibrator;

	public SipRingManager(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void playRingtone() {
		vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
	}

	public void stopRingtone() {
		vibrator.cancel();
	}
}
