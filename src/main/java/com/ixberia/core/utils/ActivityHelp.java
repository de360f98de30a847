package com.ixberia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHelp {

	/**
	 * Opens the screen with the text as its "data" extra; a context that is no activity starts it
	 * in a new task.
	 */
	public static void jumpToNewActivity(Context context, Class<?> cls, String data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("data", data);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
