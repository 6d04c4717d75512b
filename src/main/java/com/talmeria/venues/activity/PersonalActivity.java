/*
 * Shows the user's profile page: the username, the app version on the update button, and actions
 * to check for updates, reset the password and log out. Each action gives a short vibration and
 * logs a stats event. onResume closes the page if no user is logged in. Logout clears the local
 * session at once and opens the login screen, and the server logout request runs in the background
 * with its result ignored.
 */
package com.talmeria.venues.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.UpdateHelper;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.model.v4.Logout;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView personal_title;
	private Button personal_update_btn;
	private ImageButton user_card_back_button;
	private DialogUtil dialogUtil = new DialogUtil();
	private View reminderText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		personal_title = (TextView) findViewById(R.id.personal_title);
		personal_title.setText(UserController.getInstance().getUsername());

		personal_update_btn = (Button) findViewById(R.id.personal_update_btn);

		// The button label includes the version name, e.g. "1.2" gives "检查新版本 (V1.2)".
		personal_update_btn.setText("检查新版本 (V" + getVersion(this) + ")");

		user_card_back_button = (ImageButton) findViewById(R.id.user_card_back_button);
		user_card_back_button.setOnClickListener(this);

		reminderText = findViewById(R.id.reminder_text);
		reminderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(PersonalActivity.this, "index_on_phone",
						"点击客服电话", 1);
			}

		});

		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserController.getInstance().getUid() == 0) {
			this.finish(); // 退出当前页面
		}
	}

	public void update(View v) {
		// Passes false as the second argument, while MainActivity.onResume passes true.
		UpdateHelper.getInstance().checkUpdate((Activity) context, false);
		StatService.onEvent(context, "profile_version", "点击检查新版本", 1);
	}

	public void resetPassword(View v) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 0, 10 }, -1);

		// Opens the reset screen with mode 1.
		Intent intent = ResetPasswordActivity.createIntent(this, 1);
		startActivity(intent);

		StatService.onEvent(context, "profile_password", "点击修改密码", 1);
	}

	/**
	 * The server request is only started, not awaited; the local user id and controller session
	 * are cleared right away.
	 */
	public void logout(View v) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 0, 10 }, -1);

		// 退出销毁ＳＥＳＳＩＯＮ
		requestLogout();

		// 将登录的用户的ＩＤ为０
		UserUtil.setCurrentUserId(0);
		UserController.getInstance().logout();
		dialogUtil.hideWaiting(context);

		Intent i = new Intent(context, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task, and finish
		// closes this page as well.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();

		StatService.onEvent(context, "profile_logout", "点击退出登录", 1);
	}

	/**
	 * 退出销毁ＳＥＳＳＩＯＮ
	 * */
	private void requestLogout() {
		// 生成请求的输入参数
		Logout.Input input = Logout.Input.buildInput();
		// 发起退出请求
		API.post(input, String.class, new API.SuccessListener<String>() {
			public void onResponse(String response) {

			}
		}, new API.ErrorListener() {
			public void onErrorResponse(APIError e) {

			}
		});
	}

	/*
	 * 获取当前程序的版本号
	 */
	public String getVersion(Context context) {
		// 获取packagemanager的实例
		String version = "9.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			// 按当前包名查询包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 0, 10 }, -1);

		// Only the back image button is registered with this listener, so any click here closes
		// the page after the vibration.
		if (v.getId() == R.id.user_card_back_button) {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Logged after super.onBackPressed, which finishes the page.
		StatService.onEvent(context, "profile_back", "点击返回按钮(返回物理键)", 1);
	}

}
