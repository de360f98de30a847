/*
 * Callback without arguments that a dialog invokes to report its action.
 */
package com.sellalor.dialog;

public interface DialogCallBackRegBackToLogin {
	public void dialogCallBackDo();
}
