/*
 * Callback that receives a dialog's result as one string.
 */
package com.sellalor.dialog;

public interface DialogCallBackAreaCodeSet {
	public void dialogCallBackDo(String str);
}
