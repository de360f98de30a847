/*
 * Drives the login form and the main screen's exit and error paths. Credentials typed into the
 * form are sent to the server; a success stores them under keys "1" and "2" and opens the main
 * screen, while a refusal shows the server's reason and stores nothing. The flag under key "3"
 * decides whether the form appears at all. An HttpLinkExe run directly on the xianchengchiguanli
 * pool checks the dialog for a failed reply.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.sellalor.net.xianchengchiguanli;
import com.sellalor.netcall.bean.HttpLinkExe;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends NetcallTestBase {

	/**
	 * Types into the form without submitting, so each test chooses when to press login.
	 */
	private LoginActivity login(String number, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_zhanghao, number);
		type(login, R.id.login_mima, password);
		return login;
	}

	@Test
	public void seedAccountLogsInAndOpensMainScreen() throws Exception {
		LoginActivity login = login("13800000001", "123456");
		click(login, R.id.login_button);
		// The screen finishes only after the reply is handled on the main thread, so the test
		// waits for it.
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("13800000001", pref("1"));
		assertEquals("123456", pref("2"));
		// The news update time from the login reply is kept on the application object.
		assertEquals("2026-12-01 09:00", ((MyApplication) app).getNewsUpdateTime());
	}

	@Test
	public void wrongPasswordShowsServersReason() throws Exception {
		LoginActivity login = login("13800000001", "000000");
		assertEquals("账号或密码错误", dialogAfter(() -> click(login, R.id.login_button)));
		assertNull(nextStarted());
		// After a refusal, no password is stored under key "2".
		assertNull(pref("2"));
	}

	@Test
	public void withoutAutoLoginTheFormShows() {
		account("13800000001", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
		assertNull(nextStarted());
	}

	@Test
	public void autoLoginSkipsFormAndMainShowsDialPadWithStoredBalance() {
		account("13800000001", "123456");
		// With flag "3" set to "1", the login screen finishes during setup and opens the main
		// screen, which shows the stored balance.
		pref("3", "1");
		pref("myBalance", "88.00元");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		MainActivity main = opened(MainActivity.class);
		assertEquals("88.00元", text(main, R.id.button_balance_reload));
		assertTrue(main.findViewById(R.id.key_5).isShown());
	}

	@Test
	public void backOnMainScreenAsksThenOkFinishes() throws Exception {
		MainActivity main = main();
		// Back on the main screen only asks for confirmation; the screen finishes after OK.
		assertEquals("您确定要退出本系统么 ？", dialogAfter(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertTrue(!main.isFinishing());
		ok();
		assertTrue(main.isFinishing());
	}

	@Test
	public void replyOtherThan200ShowsNetworkError() throws Exception {
		MainActivity main = main();
		// A page the server does not have returns a status other than 200, which the app shows as
		// a network error.
		assertEquals("网络连接错误", dialogAfter(() -> xianchengchiguanli.execute(new HttpLinkExe(main, "Missing.jsp", new JSONObject()))));
	}
}
