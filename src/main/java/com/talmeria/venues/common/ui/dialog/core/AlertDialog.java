/*
 * A themed dialog is built through a fluent Builder, which copies the title, message, button
 * labels, listeners, cancelability and cancel listener into a new dialog. onCreate then inflates
 * the layout and shows only the parts that were set. Both buttons share one click handler, which
 * calls the matching listener and then dismisses. onCreate reads the fields, so they must be set
 * before the first show, which create() does.
 */
package com.talmeria.venues.common.ui.dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.venues.R;

/**
 * 应用风格的提示对话框，用法同系统的AlertDialog.Builder
 */
public class AlertDialog extends Dialog {

	private CharSequence title;
	private CharSequence message;
	private CharSequence positiveLabel, negativeLabel;
	private DialogInterface.OnClickListener positiveClickListener, negativeClickListener;

	private Button positiveButton;
	private Button negativeButton;

	protected AlertDialog(Context context) {
		super(context, R.style.cgt_dialog_transparent_bg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgt_alert_dialog_custom);

		// The title bar is shown only when a title was given.
		findViewById(R.id.cgt_alert_dialog_title_template).setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.cgt_alert_dialog_title_text)).setText(title);
		((TextView) findViewById(R.id.cgt_alert_dialog_content_message)).setText(message);

		positiveButton = (Button) findViewById(R.id.cgt_alert_dialog_button1);
		negativeButton = (Button) findViewById(R.id.cgt_alert_dialog_button2);
		// A button is shown whenever its label is non-null, even an empty one, while the title
		// above is hidden when it is empty.
		setupButton(positiveButton, positiveLabel);
		setupButton(negativeButton, negativeLabel);
		// The panel is hidden only when neither label was set.
		findViewById(R.id.cgt_alert_dialog_button_panel).setVisibility(
				positiveLabel == null && negativeLabel == null ? View.GONE : View.VISIBLE);
	}

	private void setupButton(Button button, CharSequence label) {
		if (label != null) {
			button.setText(label);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(onClickListener);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * A button reports BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener, then closes the dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than the negative button counts as positive, so only the two dialog
			// buttons should use this handler.
			if (v == negativeButton) {
				if (negativeClickListener != null) {
					negativeClickListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			} else if (positiveClickListener != null) {
				positiveClickListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
			// Dismissal follows the listener call in both branches, even when no listener was set.
			dismiss();
		}
	};

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private boolean cancelable = true;
		private CharSequence positiveLabel, negativeLabel;
		private DialogInterface.OnClickListener positiveClickListener, negativeClickListener;
		private DialogInterface.OnCancelListener onCancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			// The label is resolved from the resource id at once, through the builder's context.
			positiveLabel = context.getText(textId);
			positiveClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeLabel = context.getText(textId);
			negativeClickListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context);
			dialog.title = title;
			dialog.message = message;
			dialog.positiveLabel = positiveLabel;
			dialog.positiveClickListener = positiveClickListener;
			dialog.negativeLabel = negativeLabel;
			dialog.negativeClickListener = negativeClickListener;
			// Cancelability and the cancel listener go straight onto the Dialog, unlike the other
			// fields, which wait for onCreate.
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(onCancelListener);
			return dialog;
		}

		public AlertDialog show() {
			// Each call builds a new dialog, so calling show() twice on one builder opens two
			// dialogs.
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
