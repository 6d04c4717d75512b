/*
 * Lets a user set a new password, either on first login or from the personal center, and sends it
 * to the server. The isComeFromPersonal flag decides whether the old-password field is shown and
 * checked, and where the screen goes afterwards. reset_password checks the fields and hashes the
 * passwords with MD5 before requestResetpasswordData posts them. On success the returned cookie is
 * stored and the first-login preference is cleared. The title button follows the same routing:
 * flag 0 opens MainActivity and flag 1 just closes.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.activity.base.Parameter;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.CommonPreference;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.PreferenceUtils;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.model.v4.ResetPassword;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private DialogUtil dialogUtil = new DialogUtil();
	private Context context;
	private static final String IS_COME_FROM_PERSONAL = "IS_COME_FROM_PERSONAL"; // 是否是从个人中心进入
	private ImageButton title_left_btn;
	private TextView reset_new_password;
	private TextView reset_confirm_password;
	private TextView reset_old_password;
	private ImageView reset_old_divider;
	/**
	 * Stays 0 unless a value arrives under IS_COME_FROM_PERSONAL, the key that createIntent
	 * writes. Only 0 and 1 are handled by the routing branches, so any other value leaves the
	 * title button and a successful reset without navigation.
	 */
	@Parameter(name = IS_COME_FROM_PERSONAL)
	private int isComeFromPersonal = 0; // 1为从个人中心进入

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		reset_old_password = (TextView) findViewById(R.id.reset_old_password);
		reset_new_password = (TextView) findViewById(R.id.reset_new_password);
		reset_confirm_password = (TextView) findViewById(R.id.reset_confirm_password);
		reset_old_divider = (ImageView) findViewById(R.id.reset_old_divider);
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_left_btn.setOnClickListener(this);
		// The old-password row is revealed only for the personal-center entry; otherwise its
		// visibility is whatever the layout defines, and its text is still read below.
		if (isComeFromPersonal == 1) {
			reset_old_password.setVisibility(View.VISIBLE);
			reset_old_divider.setVisibility(View.VISIBLE);
		}
		context = this;
	}

	/**
	 * 确认修改新密码
	 */
	public void reset_password(View view) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
				new long[] { 0, 10 }, -1); // 震动反馈
		// Checks run in order and stop at the first failure: old-password length (only for flag
		// 1), new length of at least 6, new different from old, then a matching confirmation. For
		// example, old "abcdef" with new "abcdef" passes the length checks and fails the third.
		String newPasswordStr = reset_new_password.getText().toString();
		String confirmPasswordStr = reset_confirm_password.getText().toString();
		String oldPasswordStr = reset_old_password.getText().toString();
		if (isComeFromPersonal == 1 && oldPasswordStr.length() < 6) { // 从个人中心进入且密码不能小于6位
			DialogUtil.shortToast("密码不能小于6位");
		} else if (newPasswordStr.length() < 6) {
			DialogUtil.shortToast("密码不能小于6位");
		} else if (newPasswordStr.equals(oldPasswordStr)) {
			DialogUtil.shortToast("新密码不能与旧密码一样");
		} else if (!confirmPasswordStr.equals(newPasswordStr)) {
			DialogUtil.shortToast("两次输入密码不一致");
		} else {
			// A non-empty old password is sent as its MD5 hash. An empty one, as on the
			// first-login path, is sent as an empty string rather than a hash.
			if (oldPasswordStr != null && oldPasswordStr.length() > 0) {
				oldPasswordStr = Utils.getMD5(oldPasswordStr);
			} else {
				oldPasswordStr="";
			}
			requestResetpasswordData(oldPasswordStr,
					Utils.getMD5(confirmPasswordStr));
		}
		// Logged on every tap, whether or not validation passed.
		StatService.onEvent(context, "password_change", "点击确认修改", 1);
	}

	public void requestResetpasswordData(String oldPassword, String password) {
		dialogUtil.showWaiting(context, true);
		ResetPassword.Input input = ResetPassword.Input.buildInput(oldPassword,
				password);
		API.post(input, ResetPassword.class,
				new API.SuccessListener<ResetPassword>() {
					@Override
					public void onResponse(ResetPassword response) {
						// The new cookie replaces the stored session. Setting IS_FIRST_LOGIN to
						// false makes the splash screen route to MainActivity next time.
						if (null != response) {
							// 请求成功，保存新的cookie
							UserController.getInstance().setCookie(
									TextUtil.encode(response.cookie));
							DialogUtil.shortToast("修改密码成功");
							PreferenceUtils.getPreference(context).setBoolean(
									CommonPreference.IS_FIRST_LOGIN, false);
							dialogUtil.hideWaiting(context);
							if (isComeFromPersonal == 0) {
								Intent intent = new Intent();
								intent.setClass(context, MainActivity.class);
								startActivity(intent);
								finish();
							} else if (isComeFromPersonal == 1) {
								finish();
							}
						}
					}
				}, new API.ErrorListener() {

					@Override
					public void onErrorResponse(APIError e) {
						dialogUtil.hideWaiting(context);
						// A logged-out session sends the user to login; any other error is shown
						// as its text.
						if (e.getErrorCode() == ErrorCode.USER_NOT_LOGIN) {
							DialogUtil.shortToast("您已退出登录，请重新登录");
							UserController.login(context);
						} else {
							DialogUtil.longToast(e.toString());
						}
					}
				});
	}

	/**
	 * Intent to open the reset password screen
	 */
	public static Intent createIntent(Context ctx, int isComeFromPersonal) {
		Intent it = new Intent(ctx, ResetPasswordActivity.class);
		it.putExtra(IS_COME_FROM_PERSONAL, isComeFromPersonal);
		return it;
	}

	@Override
	public void onClick(View view) {
		// Same routing as after a successful reset. The personal-center path also hides the soft
		// keyboard of the focused window before closing.
		if (isComeFromPersonal == 0) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
			finish();
		} else if (isComeFromPersonal == 1) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatService.onEvent(context, "password_change_back", "点击返回按钮(返回物理键)",
				1);
	}
}
