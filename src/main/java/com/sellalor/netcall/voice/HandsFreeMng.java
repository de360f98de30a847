package com.sellalor.netcall.voice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Microphone mute of the call screen; JingYin (静音) tells whether it is muted.
 */
public class HandsFreeMng {
	public boolean JingYin = false;
	private AudioManager audioManager;

	public HandsFreeMng(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setMphoneMute() {
		audioManager.setMicrophoneMute(true);
		JingYin = true;
	}

	public void setMphoneMuteNot() {
		audioManager.setMicrophoneMute(false);
		JingYin = false;
	}
}
