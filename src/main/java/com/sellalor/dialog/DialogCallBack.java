/*
 * Callback that receives the index of a dialog's chosen button or item.
 */
package com.sellalor.dialog;

public interface DialogCallBack {
	public void dialogCallBackDo(int which);
}
