/*
 * On a connectivity broadcast, sets the HTTP layer's proxy from NetUtil's current proxy while a
 * network is connected. It then calls NetUtil.isWifiConnected and discards the result.
 */
package com.talmeria.venues.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmeria.venues.common.net.core.HttpUtils;
import com.talmeria.venues.common.utils.NetUtil;

/**
 * <p>
 * 功能：网络切换的广播接收器
 * <p/>
 */
public class ProxySwitchReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (NetUtil.isNetworkConnected()) {

			HttpUtils.setProxy(NetUtil.getProxy());
		}

		NetUtil.isWifiConnected();
	}
}
