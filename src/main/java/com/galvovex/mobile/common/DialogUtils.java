package com.galvovex.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Confirmation dialogs.
 */
public class DialogUtils {

	/** What a confirmed dialog runs. */
	public interface DialogCallBack {
		public void callBack();
	}

	/**
	 * Shows a dialog with title and message; "确定" runs callBack, "取消" only closes it.
	 */
	public static AlertDialog dialogBuilder(Activity activity, String title, String message,
			final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before callBack runs.
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
