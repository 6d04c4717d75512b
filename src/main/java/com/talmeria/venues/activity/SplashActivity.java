/*
 * Shows the splash layout for one second, then picks the next screen from the stored session and
 * finishes itself, so Back does not return here.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.common.utils.CommonPreference;
import com.talmeria.venues.common.utils.PreferenceUtils;
import com.talmeria.venues.controller.UserController;

public class SplashActivity extends BaseActivity {
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		mContext = this;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// A non-null, non-empty cookie counts as logged in. With IS_FIRST_LOGIN set, the
				// user goes to ResetPasswordActivity without the personal-center extra; otherwise
				// to MainActivity. With no cookie, the login screen opens.
				if (UserController.getInstance().getCookie() != null
						&& !UserController.getInstance().getCookie().equals("")) {// 如果存在cookie，自动登录；否则进入登录界面
					boolean isfirstLogin = PreferenceUtils.getPreference(mContext)
							.getBoolean(CommonPreference.IS_FIRST_LOGIN);
					if (isfirstLogin) {
						Intent intent = new Intent();
						intent.setClass(mContext, ResetPasswordActivity.class);
						startActivity(intent);
						// The flag is written true here; ResetPasswordActivity writes it false
						// after a successful change.
						PreferenceUtils.getPreference(mContext).setBoolean(
								CommonPreference.IS_FIRST_LOGIN, true);
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				SplashActivity.this.finish();
				
			}
		},1000);
		
	}
}
