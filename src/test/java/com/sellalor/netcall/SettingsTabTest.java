/*
 * Checks the fifth main tab, which has two lists. listview_tabpg51 opens radio, password and
 * area-code dialogs tied to preference keys. listview_tabpg52 opens the balance, records, web
 * pages, share chooser, feedback screen and service calls. Dialog fields are reached through the
 * shadow of the latest dialog. Results are checked in stored preferences, started intents and
 * server reply dialogs.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.net.xianchengchiguanli;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTabTest extends NetcallTestBase {

	/**
	 * Builds the main screen and switches to the fifth tab.
	 */
	private MainActivity more() {
		MainActivity main = main();
		click(main, R.id.main_tab_5);
		return main;
	}

	/**
	 * Looks in the latest dialog's own view, so it must be called after that dialog has opened.
	 */
	private static EditText field(int id) {
		return (EditText) shadowOf(dialog()).getView().findViewById(id);
	}

	@Test
	public void radioDialogsCheckStoredChoiceAndOkStoresCancelDoesNot() {
		MainActivity main = more();
		// Parallel arrays: row i opens a radio dialog for key keys[i], whose default is
		// defaults[i]. The other choice is picked and cancelled, leaving the default that opening
		// the dialog stored; it is then picked again with OK. For example, row 0 moves key "8"
		// from 1 to "0".
		int[] rows = { 0, 1, 3, 4, 5 };
		String[] keys = { "8", "3", "4", "5", "6" };
		int[] defaults = { 1, 0, 3, 0, 1 };
		for (int i = 0; i < rows.length; i++) {
			clickRow(main, R.id.listview_tabpg51, rows[i]);
			assertEquals(defaults[i], dialog().getListView().getCheckedItemPosition());
			shadowOf(dialog()).clickOnItem(defaults[i] == 0 ? 1 : 0);
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(defaults[i] + "", pref(keys[i]));
			clickRow(main, R.id.listview_tabpg51, rows[i]);
			shadowOf(dialog()).clickOnItem(defaults[i] == 0 ? 1 : 0);
			ok();
			assertEquals((defaults[i] == 0 ? 1 : 0) + "", pref(keys[i]));
		}
		// The loop moved key "3" from 0 to "1", so with an account stored, the login screen
		// finishes during setup.
		account("13800000001", "123456");
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	@Test
	public void passwordChangeRefusesEmptyWrongOldAndMismatch() throws Exception {
		account("13800000002", "654321");
		MainActivity main = more();
		// Each case is old, new and confirm; they give an empty new password, a wrong old one and
		// a mismatch, with messages in the same order.
		String[][] cases = { { "654321", "", "1" }, { "000000", "1", "1" }, { "654321", "1", "2" } };
		String[] messages = { "原密码、新密码及密码确认均不能为空", "原密码输入不正确", "两次输入的新密码不一致" };
		for (int i = 0; i < cases.length; i++) {
			String[] fields = cases[i];
			clickRow(main, R.id.listview_tabpg51, 2);
			field(R.id.dialog_set_password_editText1).setText(fields[0]);
			field(R.id.dialog_set_password_editText2).setText(fields[1]);
			field(R.id.dialog_set_password_editText3).setText(fields[2]);
			assertEquals(messages[i], dialogAfter(() -> ok()));
		}
		// After all three refusals, the stored password is unchanged.
		assertEquals("654321", pref("2"));
	}

	@Test
	public void passwordChangeStoresNewPasswordThatServerThenAccepts() throws Exception {
		account("13800000002", "654321");
		MainActivity main = more();
		clickRow(main, R.id.listview_tabpg51, 2);
		field(R.id.dialog_set_password_editText1).setText("654321");
		field(R.id.dialog_set_password_editText2).setText("777777");
		field(R.id.dialog_set_password_editText3).setText("777777");
		// A success stores the new password under "2", and the server accepts it at the next
		// login.
		assertEquals("密码修改成功", dialogAfter(() -> ok()));
		assertEquals("777777", pref("2"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_zhanghao, "13800000002");
		type(login, R.id.login_mima, "777777");
		click(login, R.id.login_button);
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void areaCodeOfOneToFourCharactersIsStoredTrimmed() {
		MainActivity main = more();
		// The empty and five-character codes each show a toast, so two toasts appear. " 010 " is
		// trimmed to "010" and stored under "7", and the dialog reopens with it filled in.
		for (String code : new String[] { "", "12345", " 010 " }) {
			clickRow(main, R.id.listview_tabpg51, 6);
			field(R.id.dialog_areacode_editText).setText(code);
			ok();
		}
		assertEquals("请输入正确的本地区号", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("010", pref("7"));
		clickRow(main, R.id.listview_tabpg51, 6);
		assertEquals("010", field(R.id.dialog_areacode_editText).getText().toString());
	}

	@Test
	public void pagesOpenOnServerAndAnnouncementsClearTheirTag() {
		((MyApplication) app).setNewsUpdateTime("2026-12-01 09:00");
		// With a news time set on the application and none stored under newsLasetUpdateTime, row 5
		// shows the new tag.
		MainActivity main = more();
		ListView list = (ListView) main.findViewById(R.id.listview_tabpg52);
		assertEquals(R.drawable.news_new, shadowOf(list.getAdapter().getView(5, null, list).findViewById(R.id.news_tag).getBackground()).getCreatedFromResId());
		// Each entry is row, path and title; each row opens DescWebActivity, whose first content
		// child is a WebView loading that path from the server.
		String[][] pages = { { "3", "/m/ratedesc.jsp", "帮助信息" }, { "4", "/m/FAQ.jsp", "常见问题及帮助" }, { "5", "/m/announcement.jsp", "最新公告通知" } };
		for (String[] page : pages) {
			clickRow(main, R.id.listview_tabpg52, Integer.parseInt(page[0]));
			DescWebActivity web = opened(DescWebActivity.class);
			assertEquals(page[2], web.getTitle());
			WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("http://127.0.0.1:18365" + page[1], shadowOf(webView).getLastLoadedUrl());
		}
		// Opening the pages stores the news time, and the tag background becomes R.drawable.trans.
		assertEquals("2026-12-01 09:00", pref("newsLasetUpdateTime"));
		assertEquals(R.drawable.trans, shadowOf(list.getAdapter().getView(5, null, list).findViewById(R.id.news_tag).getBackground()).getCreatedFromResId());
	}

	@Test
	public void shareOpensChooserWithShareText() {
		// Row 6 starts a chooser that wraps a send intent carrying the share text resource.
		clickRow(more(), R.id.listview_tabpg52, 6);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.tab_5_item10_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void versionNameShows() {
		assertEquals("当前版本 v1.0", text(more(), R.id.textView2_tabpg5));
	}

	@Test
	public void balanceScreenShowsServersTextOrItsReason() throws Exception {
		account("13800000003", "888888");
		clickRow(more(), R.id.listview_tabpg52, 0);
		GetBalanceActivity balance = opened(GetBalanceActivity.class);
		// The button is shown only after the reply arrives.
		waitFor(() -> balance.findViewById(R.id.button1_GetBalance).isShown());
		assertEquals("您的账户13800000003当前余额为10.00元", text(balance, R.id.textView1_GetBalance));
		assertEquals("我知道了", text(balance, R.id.button1_GetBalance));
		click(balance, R.id.button1_GetBalance);
		assertTrue(balance.isFinishing());

		account("13900000000", "1");
		// An unknown account gets the server's reason in a dialog.
		assertEquals("该账号不存在", dialogAfter(() -> Robolectric.buildActivity(GetBalanceActivity.class).setup()));
		// The screen is closed while its request still waits for a free thread of the pool.
		CountDownLatch poolBusy = new CountDownLatch(1);
		// Five tasks hold pool threads until the latch opens, so the balance request waits behind
		// them.
		for (int thread = 0; thread < 5; thread++)
			xianchengchiguanli.execute(() -> {
				try {
					poolBusy.await();
				} catch (InterruptedException e) {
				}
			});
		ActivityController<GetBalanceActivity> closed = Robolectric.buildActivity(GetBalanceActivity.class).setup();
		AlertDialog spinner = dialog();
		// Destroying the screen closes its spinner before the request has run.
		closed.pause().stop().destroy();
		assertTrue(!spinner.isShowing());
		poolBusy.countDown();
		// After the latch opens, this waits up to 30 seconds for the reply to be posted to the
		// main looper.
		for (int tick = 0; tick < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); tick++)
			Thread.sleep(20);
		assertTrue("no reply", !shadowOf(Looper.getMainLooper()).isIdle());
		idle();
		// After the reply runs, the latest dialog is still the spinner, so the closed screen
		// showed no reply dialog.
		assertSame(spinner, dialog());
		noNetwork();
		assertEquals("没有检测到网络", dialogAfter(() -> Robolectric.buildActivity(GetBalanceActivity.class).setup()));
	}

	@Test
	public void feedbackIsSentAndOkClosesTheScreen() throws Exception {
		account("13800000003", "888888");
		// Row 7 opens the feedback screen; the reply dialog's OK finishes it.
		clickRow(more(), R.id.listview_tabpg52, 7);
		FeedbackActivity feedback = opened(FeedbackActivity.class);
		type(feedback, R.id.feedback_content, "通话很清晰");
		assertEquals("感谢您的反馈，我们会尽快处理", dialogAfter(() -> click(feedback, R.id.feedback_send)));
		ok();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void readingASettingStoresItsDefaultUnderCanshuKey() {
		assertNull(pref("4"));
		// Reading KeyHuJiaoFangShi with nothing stored returns "3" and stores it under key "4";
		// the unknown id 99 gives null.
		assertEquals("3", SharePreferenceXml.getLocalDBParamById(app, SharePreferenceXml.KeyHuJiaoFangShi));
		assertEquals("3", pref("4"));
		assertNull(SharePreferenceXml.getLocalDBParamById(app, 99));
	}
}
