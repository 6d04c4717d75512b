/*
 * Holds the user on a blocking off-duty screen until the server confirms a return to duty. The
 * back key is swallowed, so the only way out is the offline button, which posts state "1". A reply
 * of 1 stores the user as online and finishes this screen, so the MainActivity below it resumes
 * and syncs its switch. Any other reply keeps the screen open.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.model.v4.SetWorkState;

public class OfflineActivity  extends BaseActivity{
	private DialogUtil dialogUtil = new DialogUtil();
	private Context context;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_offline);
		 context = this;
	 }
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Consumes the back key so the user can't leave the off-duty screen without going on
		 // duty.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Button handler that asks the server for state "1" (on duty).
	 */
	public void offline(View v){
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0,10},-1);
    	setWorkState("1");
	}
	 
	 /**
	 * 上下班请求服务器
	 */
	public void setWorkState(String state) {
		dialogUtil.showWaiting(context, true);

		// 生成请求的输入参数
		SetWorkState.Input input = SetWorkState.Input
				.buildInput(state);

		// 发起上下班切换请求
		API.post(input, SetWorkState.class,
				new API.SuccessListener<SetWorkState>() {
					public void onResponse(SetWorkState response) {
						
						// Only a reply of 1 changes the stored state and closes the screen; a
						// reply of 2 keeps the screen open.
						if (response.ret == 1) { // 上班
							
							UserUtil.setIsOnline(true);
							finish();
							
						} else if (response.ret == 2) { // 下班
													
							
						}
						
						// Hidden after the reply is handled, so the dialog stays up until the
						// screen has finished or decided to stay.
						dialogUtil.hideWaiting(context);
					}
				}, new API.ErrorListener() {
					public void onErrorResponse(APIError e) {
						dialogUtil.hideWaiting(context);
						if (e.getErrorCode() == ErrorCode.USER_NOT_LOGIN) { // 标示未登录
							// 提示用户当前处于未登录状态
							DialogUtil.shortToast("您已退出登录，请重新登录");
							// 登录
							UserController.login(context);
						} else {
							DialogUtil.longToast(e.toString());
						}					
					}
				});
	}
	 
}
