/*
 * Builds and shows AlertDialogs for choosing a call method, changing settings, entering a password
 * or area code, showing notices and confirming exits. Instance dialogs report the user's input
 * through a callback interface stored by one of five constructors. Each constructor sets only its
 * own field, so an instance must be built with the callback type its dialog method uses. The
 * static radio dialogs read a numeric setting from SharePreferenceXml, preselect it, track taps in
 * the shared static mSingleChoiceIndex and write the chosen index back on confirm. The exit
 * dialogs either finish the given activity, only when the context has the expected type, or end
 * the process.
 */
package com.sellalor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.netcall.FeedbackActivity;
import com.sellalor.netcall.MainActivity;
import com.sellalor.netcall.R;
import com.sellalor.netcall.RechargeCardActivity;
import com.sellalor.netcall.RechargeMethodActivity;

public class DialogUtil {

	/**
	 * Every dialog builder and layout inflater here needs this context; all five constructors set
	 * it.
	 */
	Context context;
	/**
	 * Only one of these callback fields is set per instance: the one matching the constructor that
	 * was used.
	 */
	private DialogCallBackCallMethodSel dialogCallBackCallMethodSel;
	private DialogCallBackPswdSet dialogCallBackPswdSet;
	private DialogCallBack dialogCallBack;
	private DialogCallBackRegBackToLogin dialogCallBackRegBackToLogin;
	private DialogCallBackAreaCodeSet dialogCallBackAreaCodeSet;

	public DialogUtil(Context context, DialogCallBack callBack) {
		this.context = context;
		dialogCallBack = callBack;
	}

	/**
	 * Offers the same three items as DialogSelectCallMethod, but reports through the
	 * DialogCallBack from the first constructor, and its cancel button ends the whole process
	 * instead of just closing the dialog.
	 */
	public void DialogSelectCallMethod2(String titleString) {

		String[] ItemStrings = { "使用365回拨呼叫", "使用365直拨呼叫", "使用手机直接呼出" };

		new AlertDialog.Builder(context).setTitle(titleString).setItems(ItemStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's position: 0 for 365 callback, 1 for 365 direct dial,
				// 2 for the phone's own dialer.
				dialogCallBack.dialogCallBackDo(which);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// System.exit(0) runs right after dismiss, so cancelling here terminates the app's
				// process.
				System.exit(0);
			}
		}).show();

	}

	public DialogUtil(Context context, DialogCallBackRegBackToLogin callBack) {
		this.context = context;
		dialogCallBackRegBackToLogin = callBack;
	}

	/**
	 * The dialog has only a confirm button; confirming calls the registration callback with no
	 * arguments.
	 */
	public void DialogInfoShowRegSuccess(String strMsg) {
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(strMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialogCallBackRegBackToLogin.dialogCallBackDo();
			}
		}).show();
	}

	public DialogUtil(Context context, DialogCallBackCallMethodSel callBack) {
		this.context = context;
		dialogCallBackCallMethodSel = callBack;
	}

	/**
	 * Cancel only dismisses the dialog; choosing an item passes its index, 0–2, to the call-method
	 * callback.
	 */
	public void DialogSelectCallMethod(String titleString) {

		String[] ItemStrings = { "使用365回拨呼叫", "使用365直拨呼叫", "使用手机直接呼出" };

		new AlertDialog.Builder(context).setTitle(titleString).setItems(ItemStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogCallBackCallMethodSel.dialogCallBackDo(which);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * All five static radio dialogs share this field; each one overwrites it from the stored
	 * setting when it opens, so a value left behind by a cancelled dialog never carries over.
	 */
	private static int mSingleChoiceIndex = -1;

	/**
	 * Sets the dial-pad binding: index 0 unbinds and 1 binds, and the stored default "1"
	 * preselects binding.
	 */
	public static void DialogSelectRadioButton0(final Context context, String titleString) {
		final String[] m_Items = { "取消绑定拨号键盘", "默认绑定拨号键盘" };
		// The stored value must parse as an int; a non-numeric string such as "" would throw
		// NumberFormatException here.
		mSingleChoiceIndex = Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyBangDingJianPan));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleString);
		dialog.setSingleChoiceItems(m_Items, mSingleChoiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// A tap only records the index; nothing is stored until the user confirms.
				mSingleChoiceIndex = whichButton;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only a non-negative index is written, so if the dialog opened with -1 (no item
				// checked) and nothing was tapped, the setting stays as it is.
				if (mSingleChoiceIndex >= 0) {
					// The index is stored as a string under the same key it was read from; for
					// example, index 1 becomes "1".
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyBangDingJianPan + "", mSingleChoiceIndex + "");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Sets auto-login: index 0 is off and 1 is on; the stored default "0" preselects off.
	 */
	public static void DialogSelectRadioButton1(final Context context, String titleString) {
		final String[] m_Items = { "取消自动登录", "默认自动登录" };
		mSingleChoiceIndex = Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyAutoLogin));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleString);
		dialog.setSingleChoiceItems(m_Items, mSingleChoiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSingleChoiceIndex = whichButton;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mSingleChoiceIndex >= 0) {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyAutoLogin + "", mSingleChoiceIndex + "");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Sets the call method with four items; the default "3" preselects asking every time, and the
	 * index is stored as "0" to "3".
	 */
	public static void DialogSelectRadioButton3(final Context context, String titleString) {
		final String[] m_Items = { "默认使用回拨呼叫", "默认使用直拨呼叫", "默认使用手机呼叫", "每次呼叫询问提示" };
		mSingleChoiceIndex = Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyHuJiaoFangShi));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleString);
		dialog.setSingleChoiceItems(m_Items, mSingleChoiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSingleChoiceIndex = whichButton;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mSingleChoiceIndex >= 0) {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyHuJiaoFangShi + "", mSingleChoiceIndex + "");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Sets whether the phone's own number is shown: index 0 hides it and 1 shows it; the default
	 * is "0".
	 */
	public static void DialogSelectRadioButton4(final Context context, String titleString) {
		final String[] m_Items = { "不显本机号码", "显示本机号码" };
		mSingleChoiceIndex = Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyTouChuanHaoMa));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleString);
		dialog.setSingleChoiceItems(m_Items, mSingleChoiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSingleChoiceIndex = whichButton;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mSingleChoiceIndex >= 0) {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyTouChuanHaoMa + "", mSingleChoiceIndex + "");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Sets auto-answer for callback calls: index 0 is off and 1 is on; the default is "1".
	 */
	public static void DialogSelectRadioButton5(final Context context, String titleString) {
		final String[] m_Items = { "回拨来电不自动接听", "回拨来电自动接听" };
		mSingleChoiceIndex = Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyZiDongJieTing));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleString);
		dialog.setSingleChoiceItems(m_Items, mSingleChoiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSingleChoiceIndex = whichButton;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mSingleChoiceIndex >= 0) {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyZiDongJieTing + "", mSingleChoiceIndex + "");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	public DialogUtil(Context context, DialogCallBackAreaCodeSet callBack) {
		this.context = context;
		dialogCallBackAreaCodeSet = callBack;
	}

	/**
	 * The edit box starts with the stored area code (default ""), and confirm passes the trimmed
	 * text to the area-code callback; this method does not store the value itself.
	 */
	public void DialogAreaCodeSet(String titleString) {
		final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_areacode_set, null);
		final EditText edt1 = (EditText) layout.findViewById(R.id.dialog_areacode_editText);
		edt1.setText(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyBenDiQuHao));
		new AlertDialog.Builder(context).setTitle(titleString).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogCallBackAreaCodeSet.dialogCallBackDo(edt1.getText().toString().trim());
			}
		}).setNegativeButton("取消", null).show();
	}

	public DialogUtil(Context context, DialogCallBackPswdSet callBack) {
		this.context = context;
		dialogCallBackPswdSet = callBack;
	}

	/**
	 * On confirm, passes the trimmed texts of the three fields, in editText1, 2, 3 order, to the
	 * password callback; it does no comparison or checks of its own.
	 */
	public void DialogPswdSet(String titleString) {

		final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_set_pswd, null);
		final EditText edt1 = (EditText) layout.findViewById(R.id.dialog_set_password_editText1);
		final EditText edt2 = (EditText) layout.findViewById(R.id.dialog_set_password_editText2);
		final EditText edt3 = (EditText) layout.findViewById(R.id.dialog_set_password_editText3);

		new AlertDialog.Builder(context).setTitle(titleString).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogCallBackPswdSet.dialogCallBackDo(edt1.getText().toString().trim(), edt2.getText().toString().trim(), edt3.getText().toString().trim());
			}
		}).setNegativeButton("取消", null).show();

	}

	/**
	 * Confirm finishes the context only if it is a RechargeMethodActivity; for any other context
	 * the dialog just closes. The title is set empty.
	 */
	public static void DialogInfoShowExitActivity(final Context context, String msgString) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("").setMessage(msgString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (context instanceof RechargeMethodActivity) {
					((RechargeMethodActivity) context).finish();
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Follows the same pattern, but finishes only a FeedbackActivity.
	 */
	public static void DialogInfoShowExitFeedbackActivity(final Context context, String msgString) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("").setMessage(msgString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (context instanceof FeedbackActivity) {
					((FeedbackActivity) context).finish();
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Follows the same pattern, but finishes only a RechargeCardActivity.
	 */
	public static void DialogInfoShowExitRecharegeCardActivity(final Context context, String msgString) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("").setMessage(msgString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (context instanceof RechargeCardActivity) {
					((RechargeCardActivity) context).finish();
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Asks for confirmation before finishing a MainActivity context; the empty cancel listener
	 * still closes the dialog and leaves the activity running.
	 */
	public static void DialogInfoShowExitSysem(final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("系统提示").setMessage("您确定要退出本系统么 ？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (context instanceof MainActivity) {
					((MainActivity) context).finish();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Shows a plain notice with one confirm button, whose null listener only dismisses the dialog.
	 */
	public static void DialogInfoShow(Context context, String strTitle, String strMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsg).setPositiveButton("确定", null);
		dialog.show();
	}

	/**
	 * Uses "温馨提示" as the default title.
	 */
	public static void DialogInfoShow(Context context, String strMsg) {
		DialogInfoShow(context, "温馨提示", strMsg);
	}

	/**
	 * Unlike the one-argument overload, confirm here calls System.exit(0), which ends the process
	 * instead of finishing an activity; this dialog has no cancel button.
	 */
	public static void DialogInfoShowExitSysem(final Context context, final String strMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("系统提示").setMessage(strMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		dialog.show();
	}
}
