/*
 * A dialog without a title, built from the custom_dialog layout, with one message and two buttons.
 * Builder stores the message, the button texts and the listeners, and turns resource ids into
 * strings at once. create() inflates the layout, fills it in and wires each button through
 * setButton, so the setters must be called before create().
 */
package com.galvovex.liaoshen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

/**
 * 自定义样式的提示框：提示文字、确定和取消两个按钮。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource text is turned into a plain String, which drops any styling.
		 */
		public Builder setMessage(int message) {
			this.message = context.getText(message).toString();
			return this;
		}

		/** listener 为 null 时按钮只关闭对话框 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText).toString();
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This call must come before setContentView, because window features can't be
			// requested once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private static void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			// The listener, if there is one, gets the dialog and BUTTON_POSITIVE or
			// BUTTON_NEGATIVE, and the dialog is dismissed after it in either case.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
