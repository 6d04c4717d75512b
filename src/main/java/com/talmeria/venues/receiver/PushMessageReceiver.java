/*
 * Receives push-service callbacks. A failed bind restarts the push client with the configured key.
 * A successful bind stores the user and channel ids and, when a login cookie exists, calls
 * registerBaiduPushService through UserController. Incoming messages are parsed as JSON and sent
 * to OrderController according to custom_content.type. The unbind, tag and notification-click
 * callbacks do nothing.
 */
package com.talmeria.venues.receiver;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.base.NapEnvType;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.controller.UserController;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度推送通知回调类.
 * 
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	public static final String SOURCE = "pushservice";

	@Override
	public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
		// 绑定失败则重新绑定
		if(errorCode != 0){
			PushManager.startWork(context, 0, NapEnvConfig.getInstance().getPushKey());

			// The retry log and toast appear only outside the ONLINE environment. The rebind
			// itself happens in every environment.
			if(!(NapEnvConfig.getInstance().getType() == NapEnvType.ONLINE)){
				Log.d("Push", "绑定失败，重试");
				DialogUtil.shortToast("绑定失败，重试");
			}
		}else{

			Log.d("testnet", "bind push ok!");

			AppUtil.setPushUserId(userId);
			AppUtil.setPushChannelId(channelId);

			String cookie = UserController.getInstance().getCookie();

			// Registration needs a login. Without a cookie, only the ids are stored.
			if(!TextUtil.isEmpty(cookie)){
				UserController.getInstance().registerBaiduPushService();
			}
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        // 设置tags的回调，errorCode等于0则说明tags设置成功，为额外用途

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        // 删除tags的回调，errorCode等于0则说明tags删除成功，为额外用途

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        // listTags的回调，errorCode等于0则说明listTag成功。 此结果也是为额外用途

	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// message 为消息的内容，customContentString 为消息的附加字段（开放平台录入）。
		//开始解析
		if(!TextUtil.isEmpty(message)){
			try {
				JSONObject msg = new JSONObject(message);
				// getJSONObject, getInt and getString throw on missing keys. A message without
				// custom_content, type or the expected id therefore lands in the catch and is
				// dropped after a stack trace.
				JSONObject custom_content = msg.getJSONObject("custom_content");
				int type = custom_content.getInt("type");
				// Type 1 passes an order_id for OrderController to fetch, and type 10 passes a
				// test_id to testPushTime. Any other type is ignored.
				if(type == 1){
					//订单消息
					String order_id = custom_content.getString("order_id");
					OrderController.getInstance().getOnePushOrderMessage(order_id);
				}else if(type == 10){
					//性能测试请求
					String test_id = custom_content.getString("test_id");
					OrderController.getInstance().testPushTime(test_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onNotificationClicked(final Context context, String title, String description, String customContentString) {
	}
}
