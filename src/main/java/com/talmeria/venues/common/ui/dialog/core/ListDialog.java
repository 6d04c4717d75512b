/*
 * Shows a single-choice list dialog with an optional title, an optional footer view and up to two
 * buttons. The setters only store values in fields, and onCreate reads them once while building
 * the view from the layout, so they must be called before the dialog is first shown. The static
 * create methods pick the theme and, when given strings, fill an ArrayAdapter with them. Both
 * buttons share one click listener, which forwards to the caller's DialogInterface listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The touch-outside cancel flag is also kept locally so that
 * onTouchEvent can dismiss the dialog.
 */
package com.talmeria.venues.common.ui.dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.common.utils.Utils;

/**
 * 这只一个可重用的单选列表dialog 支持多种形式的按钮，但是不支持多个列表项
 *
 */
public class ListDialog extends Dialog {
	private LinearLayout buttonBox;
	private Button positiveButton;
	private Button negativeButton;
	private ListView listView;
	private ViewGroup listFooter;

	private View titleLayout;
	private TextView titleView;
	/**
	 * Mirrors the last value passed to setCanceledOnTouchOutside so that onTouchEvent can act on
	 * it.
	 */
	private boolean isTouchCancel = false;

	private CharSequence title;
	private String[] items;

	private String positiveLabel;
	private String negativeLabel;

	/**
	 * Only create(Context, String[], boolean) sets this, so a dialog from create(Context) keeps
	 * false and hides its title.
	 */
	private boolean isTitile;

	private DialogInterface.OnClickListener positiveClickListener, negativeClickListener;

	private AdapterView.OnItemClickListener onItemClickListener;

	private ListAdapter adapter;

	protected ListDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vw_alert_dialog_select);
		listView = (ListView) findViewById(R.id.list);
		// The footer is added before the adapter is set, as older ListView versions require.
		if (listFooter != null) {
			listView.addFooterView(listFooter);
		}
		listView.setAdapter(adapter);

		titleLayout = findViewById(R.id.title);
		titleView = (TextView) findViewById(R.id.alert_dialog_title_text);
		titleView.setText(title);
		titleLayout.setVisibility(isTitile ? View.VISIBLE : View.GONE);

		buttonBox = (LinearLayout) findViewById(R.id.button_box);

		positiveButton = (Button) findViewById(R.id.positiveButton);
		negativeButton = (Button) findViewById(R.id.negativeButton);
		// The cast assumes the list sits in a RelativeLayout in vw_alert_dialog_select.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();

		// With neither label, the whole button box is hidden and the list gets a 5dp bottom
		// margin. If either label is set, the margin is 0.
		if (TextUtils.isEmpty(positiveLabel) && TextUtils.isEmpty(negativeLabel)) {
			buttonBox.setVisibility(View.GONE);
			if (lp != null) {
				lp.bottomMargin = Utils.dp2px(5);
			}
		} else {
			buttonBox.setVisibility(View.VISIBLE);
			if (lp != null) {
				lp.bottomMargin = Utils.dp2px(0);
			}
		}
		// Reapplies the params so that the margin change takes effect.
		listView.setLayoutParams(lp);
		if (!TextUtils.isEmpty(positiveLabel)) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveLabel);
			// Both buttons get the same listener, which tells them apart by comparing the clicked
			// view with negativeButton.
			positiveButton.setOnClickListener(onClickListener);
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(negativeLabel)) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeLabel);
			negativeButton.setOnClickListener(onClickListener);
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		// Item clicks go straight to the caller's listener, and nothing here dismisses the dialog.
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setListFooter(ViewGroup footer) {
		this.listFooter = footer;
	}

	/**
	 * A null or empty label hides this button when onCreate runs. A later call has no effect once
	 * the dialog is created.
	 */
	public void setPositiveButton(String label, OnClickListener clickListener) {
		this.positiveLabel = label;
		this.positiveClickListener = clickListener;

	}

	public void setNegativeButton(String label, OnClickListener clickListener) {
		this.negativeLabel = label;
		this.negativeClickListener = clickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public static ListDialog create(Context context, String[] items) {
		return create(context, items, true);
	}

	/**
	 * Fills the adapter one string at a time, so a null items array throws. Each row inflates
	 * vw_dialog_list_item and puts its text in the view with id alert_dialog_title_text.
	 */
	public static ListDialog create(Context context, String[] items, boolean isTitile) {

		ListDialog dialog = new ListDialog(context, R.style.cgt_dialog_transparent_bg);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.vw_dialog_list_item,
				R.id.alert_dialog_title_text);
		for (String item : items) {
			adapter.add(item);
		}
		dialog.setAdapter(adapter);
		dialog.isTitile = isTitile;

		return dialog;
	}

	/**
	 * Returns a dialog with no adapter, and its theme depends on the API level: HONEYCOMB and
	 * above get the transparent background.
	 */
	public static ListDialog create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new ListDialog(context, R.style.cgt_dialog_transparent_bg);
		} else {
			return new ListDialog(context, R.style.cgt_dialog_shadow_bg);
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any clicked view other than negativeButton is treated as the positive button.
			if (v == negativeButton) {
				if (negativeClickListener != null) {
					negativeClickListener.onClick(ListDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			} else {
				if (positiveClickListener != null) {
					positiveClickListener.onClick(ListDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		}

	};

	/**
	 * 设置确定按钮的状态，状态为false 时不允许点击
	 */
	public void setPositiveButtonState(boolean isClick) {
		// positiveButton is assigned in onCreate, so calling this before the dialog is created
		// throws a NullPointerException.
		if (isClick) {
			positiveButton.setEnabled(true);
		} else {
			positiveButton.setEnabled(false);
		}
	}

	/**
	 * 移除下脚点击提示菜单
	 */

	public void removeListFooter() {
		// Needs listView from onCreate. It passes the stored footer, which may be null if none was
		// set.
		listView.removeFooterView(listFooter);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		isTouchCancel = cancel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the flag is set, any touch event reaching the dialog dismisses it, and the event is
		// still passed to super.
		if (isTouchCancel) {
			dismiss();
		}
		return super.onTouchEvent(event);
	}

}
