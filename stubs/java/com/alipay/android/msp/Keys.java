/* Stand-in for the Alipay sample's Keys: a trade number unique for each call. */
package com.alipay.android.msp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Keys {
	private static final AtomicInteger sequence = new AtomicInteger();

	public static String getOutTradeNo() {
		return new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + sequence.incrementAndGet();
	}
}
