package com.talmeria.venues.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.utils.CommonPreference;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.PreferenceUtils;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.User;
import com.talmeria.venues.model.v4.Login;
import com.talmeria.venues.service.HeartbeatService;

/**
 * 登录页面：started by SplashActivity without a session, by PersonalActivity after logout and by
 * KickOutActivity. The button in the layout calls login(View) through android:onClick.
 */
public class LoginActivity extends BaseActivity {
	private DialogUtil dialogUtil = new DialogUtil();
	private Context context;
	private EditText login_user_edit;
	private EditText login_passwd_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		login_user_edit.setText(UserUtil.getUserName()); // 缓存的用户名
		// Kept for the request callbacks, which run after onCreate.
		context = this;
	}

	public void login(View v) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
				new long[] { 0, 10 }, -1); // 震动反馈
		// Only the user name is trimmed. The password is sent as typed, spaces included.
		final String username = login_user_edit.getText().toString().trim();
		String password = login_passwd_edit.getText().toString();
		// Logged before the empty check, so every tap counts, including rejected ones.
		StatService.onEvent(context, "login", "点击登录", 1);
		if (username.length() == 0 || password.length() == 0) {
			DialogUtil.shortToast(R.string.toast_input_empty);
			return;
		}
		// Hidden in both callbacks, so the dialog closes on success and on failure.
		dialogUtil.showWaiting(context, true);
		API.post(Login.Input.buildInput(username, password), User.class,
				new API.SuccessListener<User>() {
					@Override
					public void onResponse(User response) {
						dialogUtil.hideWaiting(context);
						onLoginSuccess(username, response);
					}
				}, new API.ErrorListener() {
					@Override
					public void onErrorResponse(APIError e) {
						dialogUtil.hideWaiting(context);
						DialogUtil.longToast(e.toString());
					}
				});
	}

	/**
	 * The reply carries the User fields (bid, stadium, photo, pwd_mod, cookie).
	 */
	private void onLoginSuccess(String username, final User user) {
		// Inputs append the cookie raw, so it is kept URL-encoded as ResetPasswordActivity does
		user.cookie = TextUtil.encode(user.cookie);
		UserUtil.setUserName(username);
		UserController.getInstance().successLogin(user);
		boolean firstLogin = user.pwd_mod == 0; // 从未修改过初始密码
		PreferenceUtils.getPreference(context).setBoolean(
				CommonPreference.IS_FIRST_LOGIN, firstLogin);
		// successLogin saves the user on the main looper; the uid is set and the push ids are sent
		// after that, so the current user's cookie is the new one from then on
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				UserUtil.setCurrentUserId(user.bid);
				UserController.getInstance().registerBaiduPushService();
			}
		});
		// Started again now that a user is logged in. The Application also starts it at launch.
		startService(new Intent(context, HeartbeatService.class));

		// pwd_mod 0 sends the user to change the initial password before the main screen.
		Intent intent = firstLogin ? ResetPasswordActivity.createIntent(context, 0)
				: new Intent(context, MainActivity.class);
		// Clears the task, so Back from the next screen cannot return to login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
