/*
 * Exercises the dial pad of the main screen: key presses edit the number field, the two lists swap
 * between matching contacts and recent calls, and the call key acts on the stored call-method
 * setting under key "4". Depending on that setting, the call goes to the system dialer, to
 * SipNetCallStart, or to a callback request to the server. Helpers turn a string of key letters
 * into view clicks, seed the call log through the content resolver, and check the next started
 * intent. Each test relies on the server, providers and preferences that NetcallTestBase prepares
 * before it runs.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonex.SipNetCallStart;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DialTabTest extends NetcallTestBase {

	/**
	 * Builds a new main screen, presses the keys in order and returns the screen for further
	 * checks.
	 */
	private MainActivity dial(String keys) {
		MainActivity main = main();
		press(main, keys);
		return main;
	}

	private static void press(MainActivity main, String keys) {
		for (char key : keys.toCharArray()) {
			// 'c' maps to the call key and 'd' to delete; any other character is looked up by
			// resource name, so '5' resolves to key_5.
			int id = key == 'c' ? R.id.key_call : key == 'd' ? R.id.key_del : main.getResources().getIdentifier("key_" + key, "id", main.getPackageName());
			click(main, id);
		}
	}

	/**
	 * Inserts one call-log row; a larger date value sorts nearer the top of the recent list.
	 */
	private void addCall(String number, String name, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * Takes the next started intent off the queue, so successive calls check successive launches;
	 * a dialer hand-off must be ACTION_CALL with a tel: URI of the exact digits.
	 */
	private void assertDialerCalled(String number) {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:" + number, intent.getDataString());
	}

	@Test
	public void keysInsertAtCursorDelRemovesOneLongDelClearsAndListsSwitch() {
		// A non-empty field shows the filtered contact list and its title; an empty field shows
		// recent calls.
		MainActivity main = dial("138");
		EditText haoma = (EditText) main.findViewById(R.id.et_haoma);
		assertEquals("138", haoma.getText().toString());
		assertEquals(main.getString(R.string.tab_1_title2), text(main, R.id.textview_tab1_title));
		assertTrue(main.findViewById(R.id.listview_tabpg1).isShown());
		assertTrue(!main.findViewById(R.id.listview_tabpg1_2).isShown());
		// With the cursor after "1", pressing "5" gives "1538", which shows that keys insert at
		// the cursor. Delete then removes the character before the cursor, giving "138" again.
		haoma.setSelection(1);
		press(main, "5");
		assertEquals("1538", haoma.getText().toString());
		press(main, "d");
		assertEquals("138", haoma.getText().toString());
		// A long press on delete clears the whole field, which also switches the title and the
		// lists back.
		main.findViewById(R.id.key_del).performLongClick();
		assertEquals("", haoma.getText().toString());
		assertEquals(main.getString(R.string.tab_1_title), text(main, R.id.textview_tab1_title));
		assertTrue(main.findViewById(R.id.listview_tabpg1_2).isShown());
		assertTrue(!main.findViewById(R.id.listview_tabpg1).isShown());
	}

	@Test
	public void areaCodeGoesFirstOnlyIntoEmptyFieldAndNotBefore019() {
		// Area code "010" is stored under key "7". Typing "55" into the empty field gives "01055",
		// because the code is put in first.
		pref("7", "010");
		MainActivity main = dial("55");
		assertEquals("01055", text(main, R.id.et_haoma));
		// After each clear, a first key of 0, 1 or 9 is entered alone, with no area code before
		// it.
		for (String key : new String[] { "0", "1", "9" }) {
			main.findViewById(R.id.key_del).performLongClick();
			press(main, key);
			assertEquals(key, text(main, R.id.et_haoma));
		}
	}

	@Test
	public void atMostSixteenDigits() {
		// Twenty digits are pressed, but the field keeps only the first sixteen.
		assertEquals("1234567890123456", text(dial("12345678901234567890"), R.id.et_haoma));
	}

	@Test
	public void typedDigitsFilterContactsSortedByPinyinAndTapCalls() {
		// The numbers are stored with dashes, with spaces, or plain; matching "1380" ignores the
		// separators, so two of the three contacts match.
		addContact("张三", "138-0000-1111");
		addContact("李四", "139 0000 2222");
		addContact("王五", "13800003333");
		// Call method "2" sends a tapped row straight to the system dialer. The dialled number has
		// its dashes removed.
		pref("4", "2");
		MainActivity main = dial("1380");
		ListView list = (ListView) main.findViewById(R.id.listview_tabpg1);
		assertEquals(2, list.getCount());
		assertEquals("王五", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
		clickRow(main, R.id.listview_tabpg1, 1);
		assertDialerCalled("13800001111");
	}

	@Test
	public void recentCallsNewestFirstAndTapCalls() {
		// The row dated 2000 is newer, so it is row 0; the older row at position 1 is the one
		// dialled.
		addCall("10086", "", 1000);
		addCall("10010", "联通客服", 2000);
		pref("4", "2");
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.listview_tabpg1_2);
		assertEquals("10010", ((Map<?, ?>) list.getItemAtPosition(0)).get("tel"));
		clickRow(main, R.id.listview_tabpg1_2, 1);
		assertDialerCalled("10086");
	}

	@Test
	public void serverCallbackSendsRequestShowsReplyAndLogsCall() throws Exception {
		account("13800000003", "888888");
		// Call method "0" sends a callback request for the typed number to the server.
		pref("4", "0");
		MainActivity main = dial("10086");
		assertEquals("回拨请求已受理，请注意接听来电", dialogAfter(() -> press(main, "c")));
		// The progress dialog shown during the request is gone once the reply dialog appears.
		assertTrue(!((MyApplication) app).getProgressDialog().isShowing());
		Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("10086", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
		// The call is logged with type 2, CallLog.Calls.OUTGOING_TYPE.
		assertEquals(2, cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
		cursor.close();

		// Row 2 of the second settings list opens the call records, which are fetched from the
		// server; the new callback is the first row.
		click(main, R.id.main_tab_5);
		clickRow(main, R.id.listview_tabpg52, 2);
		GetCallListActivity records = opened(GetCallListActivity.class);
		ListView rows = (ListView) records.findViewById(R.id.listview_records);
		// The adapter is set only after the reply arrives, so the test waits for it.
		waitFor(() -> rows.getAdapter() != null);
		assertTrue(rows.getItemAtPosition(0).toString().endsWith("回拨 10086"));
	}

	@Test
	public void askEachTimeOffersTheThreeMethods() throws Exception {
		account("13800000003", "888888");
		MainActivity main = dial("10086");
		press(main, "c");
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertDialerCalled("10086");
		assertEquals("", text(main, R.id.et_haoma));

		press(main, "10086c");
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals(SipNetCallStart.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("10086", pref("callPhoneNum"));

		press(main, "10086c");
		assertEquals("回拨请求已受理，请注意接听来电", dialogAfter(() -> shadowOf(dialog()).clickOnItem(0)));
	}

	@Test
	public void emptyNumberToastsAndNoNetworkShowsDialog() throws Exception {
		// An empty number only shows a toast; with no active network, the call key shows a dialog
		// instead of sending a request.
		MainActivity main = dial("c");
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		noNetwork();
		assertEquals("没有检测到网络", dialogAfter(() -> press(main, "10086c")));
	}

	/**
	 * The button gives way to a progress bar while the server is asked, then shows the reply and
	 * stores it under "myBalance". Without a network, a dialog appears and the button stays
	 * visible.
	 */
	@Test
	public void balanceButtonRefreshesFromServer() throws Exception {
		account("13800000003", "888888");
		MainActivity main = main();
		main.findViewById(R.id.button_balance_reload).performClick();
		assertTrue(main.findViewById(R.id.progressbar_balance_reload).isShown());
		waitFor(() -> main.findViewById(R.id.button_balance_reload).isShown());
		assertEquals("10.00元", text(main, R.id.button_balance_reload));
		assertEquals("10.00元", pref("myBalance"));
		assertTrue(!main.findViewById(R.id.progressbar_balance_reload).isShown());

		noNetwork();
		assertEquals("没有检测到网络", dialogAfter(() -> main.findViewById(R.id.button_balance_reload).performClick()));
		assertTrue(main.findViewById(R.id.button_balance_reload).isShown());
		assertTrue(!main.findViewById(R.id.progressbar_balance_reload).isShown());
	}
}
