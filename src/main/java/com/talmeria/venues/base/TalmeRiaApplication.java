/*
 * Application entry point that sets up the app's singletons in order at process start and then
 * starts the heartbeat service.
 */
package com.talmeria.venues.base;

import android.app.Application;
import android.content.Intent;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.cotents.DataManagerFactory;
import com.talmeria.venues.service.HeartbeatService;

/**
 * 应用入口：按依赖顺序初始化工具、运行环境、目录、网络和数据管理，然后启动心跳服务。
 */
public class TalmeRiaApplication extends Application {
	private static TalmeRiaApplication sInstance;

	/**
	 * 主界面是否在前台，由MainActivity的onResume/onPause维护
	 */
	public boolean isAppOpen = false;

	public static TalmeRiaApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance works for any code called from the init steps below.
		sInstance = this;
		AppUtil.init(this);
		// Release logging is switched on only in the ONLINE environment.
		CommonLog.setIsReleased(NapEnvConfig.getInstance().getType() == NapEnvType.ONLINE);
		DirectoryManager.init(this);
		API.init(this);
		// 控制器在构造时就取数据管理，所以要在用到任何控制器之前创建
		DataManagerFactory.create(this);
		// 心跳和订单轮询服务，未登录时它不发请求
		startService(new Intent(this, HeartbeatService.class));
	}
}
