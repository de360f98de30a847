/* Stand-in for the Alipay SDK's payment call (billing is not rebuilt here): pay() answers that
 * nothing was paid, unless a test's own call to setPaidForTest has said otherwise. */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paidForTest = false;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		String status = paidForTest ? "9000" : "6001";
		return "resultStatus={" + status + "};memo={" + (paidForTest ? "" : "用户中途取消") + "};result={" + orderInfo + "}";
	}
}
