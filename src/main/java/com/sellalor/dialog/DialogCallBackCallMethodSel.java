/*
 * Callback that receives the index of the item picked in a dialog.
 */
package com.sellalor.dialog;

public interface DialogCallBackCallMethodSel {
	public void dialogCallBackDo(int ItemSelWhich);
}
