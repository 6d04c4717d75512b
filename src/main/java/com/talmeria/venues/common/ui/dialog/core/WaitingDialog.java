/*
 * Shows a waiting message in an AlertDialog with a custom layout, anchored at the bottom centre of
 * the screen. The message is kept in a field and copied into the text view in onStart, each time
 * the dialog is shown. Every create overload resolves resource IDs to strings and ends in the
 * four-argument create. That overload sets the message and cancel listener but leaves
 * cancelability at the default. Only the three-argument constructor sets it.
 */
package com.talmeria.venues.common.ui.dialog.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.talmeria.venues.R;

/**
 * 点击提交后等待的对话框，可选择是否可以响应Back事件
 */
public class WaitingDialog extends AlertDialog implements DialogInterface {

	private String message;
	/**
	 * Assigned in onCreate and null before it.
	 */
	TextView mMessageView;

	public WaitingDialog(Context context) {
		super(context, R.style.common_alert_dialog_theme);
	}

	public WaitingDialog(Context context, boolean canCancel, OnCancelListener onCancelListener) {
		this(context);
		setCancelable(canCancel);
		setOnCancelListener(onCancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_waiting);
		mMessageView = (TextView) findViewById(R.id.waiting_message);
		// Places the window at the bottom, centred horizontally.
		getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, so the text reflects the message held at that moment. A null message
		// shows as empty text.
		mMessageView.setText(message);
	}

	/**
	 * 创建一个等待对话框
	 * 
	 * @param context
	 *            必须为一个Activity的Context，否则会抛出异常
	 */
	public static WaitingDialog create(Context context) {
		return create(context, null, null);
	}

	/**
	 * 创建一个等待对话框
	 * 
	 * @param context
	 *            必须为一个Activity的Context，否则会抛出异常
	 * @param message
	 *            要显示的文本
	 */
	public static WaitingDialog create(Context context, String message) {
		return create(context, message, null);
	}

	/**
	 * 创建一个等待对话框
	 * 
	 * @param context
	 *            必须为一个Activity的Context，否则会抛出异常
	 * @param messageId
	 *            传入资源ID，并且会自动在本函数中获取到文本
	 */
	public static WaitingDialog create(Context context, int messageId) {
		return create(context, context.getString(messageId), null);
	}

	/**
	 * 创建一个等待对话框
	 * 
	 * @param context
	 *            必须为一个Activity的Context，否则会抛出异常
	 * @param message
	 *            传入资源ID，并且会自动在本函数中获取到文本
	 * @param onCancelListener
	 *            在对话框取消后的回调，如果不需要请置为空
	 */
	public static WaitingDialog create(Context context, int message, OnCancelListener onCancelListener) {
		return create(context, context.getString(message), onCancelListener);
	}

	/**
	 * 取消对话框，如果对话框不存在或甚至有层叠，会报异常，这里会将异常捕获，保证程序不会异常
	 */
	@Override
	public void dismiss() {
		// Only IllegalArgumentException is swallowed, and other exceptions still propagate.
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * 设置等待对话框要显示的消息，此方法必须在显示对话框前调用
	 */
	public void setMessage(int message) {
		this.message = getContext().getString(message);
	}

	/**
	 * 设置等待对话框要显示的消息，此方法必须在显示对话框前调用
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public static WaitingDialog create(Context context, String message, OnCancelListener onCancelListener) {
		WaitingDialog dialog = new WaitingDialog(context);
		dialog.message = message;
		// The listener may be null, and cancelability is left unchanged.
		dialog.setOnCancelListener(onCancelListener);
		return dialog;
	}
}
