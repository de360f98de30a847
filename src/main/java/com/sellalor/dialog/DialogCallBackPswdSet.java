/*
 * Callback that receives the old, new and confirmation passwords from a dialog.
 */
package com.sellalor.dialog;

public interface DialogCallBackPswdSet {
	public void dialogCallBackDo(String oldPswd, String newPswd, String confirmPswd);
}
