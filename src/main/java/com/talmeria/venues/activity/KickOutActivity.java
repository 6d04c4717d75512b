package com.talmeria.venues.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;

/**
 * 登录失效提示：started by UserController.login(Context) when a request answers
 * USER_NOT_LOGIN; uid and session are already cleared then. The layout tells the session has
 * ended; its button, and Back, open the login screen in place of every screen left behind.
 */
public class KickOutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kick_out);
		findViewById(R.id.kick_out_confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// v is never read, so onBackPressed can pass null.
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. Together they drop every screen of
		// the task beneath the login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back never returns to the screen whose session ended.
		onClick(null);
	}
}
