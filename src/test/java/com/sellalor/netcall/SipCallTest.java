/*
 * Drives SIP calls through the SipManager engine. The engine's log records dial, dtmf and hangup
 * commands, and its farEnd method feeds codes as if from the other side. Outgoing calls start from
 * the dial pad with call method "1" and go through SipNetCallStart to SipEngineCall, whose status
 * label moves through ringing, elapsed time and end. An incoming call opens the same screen,
 * vibrates and holds the wake lock until it connects. SessionManager creates the sessions and
 * refuses a second live call to the same number.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.csipsimple.core.SipManager;
import com.csipsimple.core.SipSession;
import com.zenvonex.SessionManager;
import com.zenvonex.SipEngineCall;
import com.zenvonex.SipNetCallStart;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SipCallTest extends NetcallTestBase {

	private static SipManager engine() {
		return SipManager.getInstance();
	}

	/**
	 * Matches the label as a regular expression, so elapsed-time labels can be checked by pattern.
	 */
	private static void waitForLabel(SipEngineCall screen, String label) throws Exception {
		waitFor(() -> text(screen, R.id.tv_status_label).matches(label));
	}

	private static int background(SipEngineCall screen, int id) {
		// Returns the drawable resource the background was created from, which shows a toggle's
		// state.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Call method "1" sends the call key to SipNetCallStart, which then starts SipEngineCall;
	 * opened checks each launch in turn.
	 */
	private SipEngineCall callFromDialPad(String number) {
		account("13800000001", "123456");
		pref("4", "1");
		MainActivity main = main();
		((EditText) main.findViewById(R.id.et_haoma)).setText(number);
		click(main, R.id.key_call);
		opened(SipNetCallStart.class);
		return opened(SipEngineCall.class);
	}

	@Test
	public void outgoingCallRingsConnectsTakesDtmfAndEnds() throws Exception {
		SipEngineCall screen = callFromDialPad("10086");
		assertEquals("10086", text(screen, R.id.sip_textView_CallName));
		assertEquals("正在呼叫", text(screen, R.id.tv_status_label));
		waitFor(() -> engine().getEngineLog().contains("dial 10086"));
		// The account id is a SIP URI built from the stored number.
		assertEquals("<sip:13800000001@127.0.0.1>", SessionManager.mProfile.getAccId());
		assertTrue(!engine().isSipUnregisterByAccountId(SessionManager.mProfile.getAccId()));
		// Each farEnd code is followed by a wait for the label it leads to: ringing, then elapsed
		// time.
		engine().farEnd("10086", 5);
		waitForLabel(screen, "对方正在响铃");
		engine().farEnd("10086", 3);
		waitForLabel(screen, "00:0\\d");
		// Moving the call start back by 125 seconds makes the label read 2:05 or 2:06; the
		// duration view may already be a second further on.
		SessionManager.getInstance().hasSipSessionByNumber("10086").setInCallTime(System.currentTimeMillis() - 125000);
		waitForLabel(screen, "2:0[56]");
		assertTrue(text(screen, R.id.tv_sip_timelong).matches("2:0[567]"));

		click(screen, R.id.sip_button_keypad);
		assertTrue(screen.findViewById(R.id.linearLayout_sip_keypad).isShown());
		// DTMF keys are appended to the shown name, so "10086" plus "1" and "#" gives "100861#",
		// and each key is logged.
		click(screen, R.id.dtmf_key_1);
		click(screen, R.id.dtmf_key_sharp);
		assertEquals("100861#", text(screen, R.id.sip_textView_CallName));
		assertTrue(engine().getEngineLog().containsAll(java.util.Arrays.asList("dtmf 1", "dtmf #")));
		// Closing the keypad makes it INVISIBLE, hides its close button and shows the button table
		// again.
		click(screen, R.id.btn_closekeypad);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearLayout_sip_keypad).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_closekeypad).getVisibility());
		assertTrue(screen.findViewById(R.id.sip_tableLayout_bg).isShown());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Each press toggles the microphone mute and swaps the button's drawable.
		click(screen, R.id.sip_button_slient);
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.wait_jingyin1, background(screen, R.id.sip_button_slient));
		click(screen, R.id.sip_button_slient);
		assertTrue(!audio.isMicrophoneMute());
		assertEquals(R.drawable.wait_jingyin, background(screen, R.id.sip_button_slient));
		click(screen, R.id.sip_button_handsfree);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.wait_mianti1, background(screen, R.id.sip_button_handsfree));

		engine().farEnd("10086", 0);
		waitForLabel(screen, "通话结束");
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void serviceCallsGoOverSipWith90FirstWhenSetHangUpAndNotify() throws Exception {
		account("13800000001", "123456");
		MainActivity main = main();
		click(main, R.id.main_tab_5);
		// Row 8 starts a SIP call to "80002" without asking for a call method.
		clickRow(main, R.id.listview_tabpg52, 8);
		opened(SipNetCallStart.class);
		ActivityController<SipEngineCall> call = Robolectric.buildActivity(SipEngineCall.class, nextStarted()).setup();
		assertEquals("80002", text(call.get(), R.id.sip_textView_CallName));
		waitFor(() -> engine().getEngineLog().contains("dial 80002"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stopping the call screen posts one notification, and starting it again removes it.
		call.pause().stop();
		assertEquals(1, shadowOf(notifications).size());
		call.start();
		assertEquals(0, shadowOf(notifications).size());
		// Hanging up finishes the screen, clears the active call and logs the hangup; the session
		// is either removed or marked ConnectOver.
		click(call.get(), R.id.hangup00);
		assertTrue(call.get().isFinishing());
		assertNull(engine().getActiveCallInProgress());
		assertTrue(engine().getEngineLog().contains("hangup 80002"));
		SipSession ended = SessionManager.getInstance().hasSipSessionByNumber("80002");
		assertTrue(ended == null || ended.getCallStatus() == SipSession.CallStatus.ConnectOver);

		// With key "5" set to "1", row 9's call is dialled as "9080001", with 90 first.
		pref("5", "1");
		clickRow(main, R.id.listview_tabpg52, 9);
		opened(SipNetCallStart.class);
		assertNotNull(SessionManager.getInstance().hasSipSessionByNumber("9080001"));
		waitFor(() -> engine().getEngineLog().contains("dial 9080001"));
	}

	@Test
	public void incomingCallRingsWakesOpensScreenAndMovesOn() throws Exception {
		main();
		// A far-end code on an unknown number opens the call screen as an incoming call.
		engine().farEnd("10010", 1);
		SipEngineCall screen = opened(SipEngineCall.class);
		Vibrator ringer = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(ringer).isVibrating());
		assertTrue(SessionManager.getInstance().getWakeLock().isHeld());
		assertEquals(SipSession.CallType.IncomeCall, SessionManager.getInstance().hasSipSessionByNumber("10010").getCallType());
		assertEquals("正在呼叫", text(screen, R.id.tv_status_label));
		engine().farEnd("10010", 5);
		waitForLabel(screen, "正在响铃");
		assertTrue(shadowOf(ringer).isVibrating());
		engine().farEnd("10010", 3);
		waitForLabel(screen, "00:0\\d");
		// Once connected, the vibration stops and the wake lock is released.
		assertTrue(!shadowOf(ringer).isVibrating());
		assertTrue(!SessionManager.getInstance().getWakeLock().isHeld());
		engine().farEnd("10010", 0);
		waitForLabel(screen, "通话结束");
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void unansweredCallIsDialledTwiceThenGivenUp() throws Exception {
		SipEngineCall screen = callFromDialPad("10000");
		// This number never answers; the engine dials it twice before the session list empties.
		waitFor(() -> SessionManager.getInstance().getSipSessions().isEmpty());
		assertEquals(2, Collections.frequency(engine().getEngineLog(), "dial 10000"));
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void makeSipSessionRefusesEmptyNumberAndASecondLiveCall() throws Exception {
		SessionManager manager = SessionManager.getInstance();
		// initConfig comes before makeSipSession.
		manager.initConfig(app);
		try {
			manager.makeSipSession("", SipSession.CallType.OutgoCall);
			fail();
		} catch (Exception e) {
			assertEquals("无效号码…", e.getMessage());
		}
		assertNotNull(manager.makeSipSession("10001", SipSession.CallType.OutgoCall));
		// While the first session is live, a second one for the same number returns null.
		assertNull(manager.makeSipSession("10001", SipSession.CallType.OutgoCall));
	}
}
