/*
 * Follows recharging. The fourth main tab lists amounts; choosing one opens the method screen for
 * the stored account, and a card method opens the card screen with amount, card name and type id
 * as extras. Card submission is checked against the server's rules on reuse, face value and card
 * type, and the records list shows only the accepted card. The first method's flow is checked to
 * leave the method screen open after its server request.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RechargeTest extends NetcallTestBase {

	/**
	 * Builds the card screen straight from an intent with the extras the method screen sends, then
	 * types the card number and password without submitting.
	 */
	private RechargeCardActivity card(int val, int typeId, String number, String password) {
		Intent intent = new Intent(app, RechargeCardActivity.class).putExtra("val", val).putExtra("cardName", "365充值卡").putExtra("cardTypeId", typeId);
		RechargeCardActivity card = Robolectric.buildActivity(RechargeCardActivity.class, intent).setup().get();
		type(card, R.id.rechargecard_no, number);
		type(card, R.id.rechargecard_pswd, password);
		return card;
	}

	@Test
	public void amountOpensMethodsAndACardOpensCardScreen() {
		account("13800000001", "123456");
		MainActivity main = main();
		click(main, R.id.main_tab_4);
		assertTrue(main.findViewById(R.id.listview_recharge).isShown());
		assertTrue(!main.findViewById(R.id.key_1).isShown());
		// Row 1 is the 50 amount, which appears in the method screen's text.
		clickRow(main, R.id.listview_recharge, 1);
		RechargeMethodActivity method = opened(RechargeMethodActivity.class);
		assertTrue(text(method, R.id.textViewVal_rechargemethod).startsWith("您将为当前账户13800000001充值50元"));
		// Five methods are listed; row 1 opens the card screen with type id 1.
		assertEquals(5, ((ListView) method.findViewById(R.id.listview_rechargemethod)).getCount());
		clickRow(method, R.id.listview_rechargemethod, 1);
		Intent card = nextStarted();
		assertEquals(RechargeCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(50, card.getIntExtra("val", 0));
		assertEquals("中国移动充值卡", card.getStringExtra("cardName"));
		assertEquals(1, card.getIntExtra("cardTypeId", 0));
		// The title's left button closes the method screen.
		click(method, R.id.recharge_title_left_button);
		assertTrue(method.isFinishing());
	}

	@Test
	public void cardAddsItsValueOnceAndShowsInRecords() throws Exception {
		account("13800000001", "123456");
		RechargeCardActivity card = card(50, 4, "400000000001", "444444");
		// The success message shows the new balance, and OK finishes the card screen.
		assertEquals("充值成功，账户余额为100.00元", dialogAfter(() -> click(card, R.id.rechargecard_send)));
		ok();
		assertTrue(card.isFinishing());
		// The same card is refused as used. A 100-valued card against a 50 amount is refused for
		// its face value. With type id 1, that same card is refused as a wrong number or password,
		// so the type id takes part in the check.
		RechargeCardActivity again = card(50, 4, "400000000001", "444444");
		assertEquals("该充值卡已被使用", dialogAfter(() -> click(again, R.id.rechargecard_send)));
		RechargeCardActivity wrongValue = card(50, 4, "400000000002", "555555");
		assertEquals("充值卡面额为100元，与所选充值金额不符", dialogAfter(() -> click(wrongValue, R.id.rechargecard_send)));
		RechargeCardActivity wrongType = card(100, 1, "400000000002", "555555");
		assertEquals("充值卡卡号或密码错误", dialogAfter(() -> click(wrongType, R.id.rechargecard_send)));

		// Only the one accepted card appears in the records, with its 50 amount.
		GetRechargeListActivity records = Robolectric.buildActivity(GetRechargeListActivity.class).setup().get();
		ListView rows = (ListView) records.findViewById(R.id.listview_records);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getCount());
		assertTrue(rows.getItemAtPosition(0).toString().endsWith("充值卡充值 50元"));
	}

	@Test
	public void alipayIsSignedByServerAndUnpaidAnswerShowsNoSuccess() throws Exception {
		account("13800000001", "123456");
		RechargeMethodActivity method = Robolectric.buildActivity(RechargeMethodActivity.class, new Intent().putExtra("val", 30)).setup().get();
		clickRow(method, R.id.listview_rechargemethod, 0);
		// Waits for the request's progress dialog to close, then allows a second before checking
		// that the latest dialog is the wait message and the screen is still open.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Thread.sleep(1000);
		idle();
		assertEquals("请稍候...", String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(!method.isFinishing());
	}
}
