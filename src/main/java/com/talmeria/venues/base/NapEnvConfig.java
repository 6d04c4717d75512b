/*
 * Lazily created singleton that holds the environment type read from saved preferences. It also
 * serves the server address and push credentials from system properties, with built-in fallbacks.
 */
package com.talmeria.venues.base;

import com.talmeria.venues.common.utils.UserUtil;

/**
 * 当前运行环境的配置：环境类型（保存在SharedPreferences的apk_env_mode中），业务服务器地址，百度推送的key和appid。
 * 服务器地址取系统属性venues.baseUrl，没有设置时为本机的后台；推送的key和appid取系统属性venues.pushKey、venues.pushAppId，
 * 没有设置时为本安装包的默认值。
 * 需在AppUtil.init之后使用。
 */
public class NapEnvConfig {
	private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8098";
	private static final String DEFAULT_PUSH_KEY = "talmeria-venues";
	private static final String DEFAULT_PUSH_APP_ID = "talmeria-venues-android";

	private static volatile NapEnvConfig sInstance;

	private NapEnvType mType;

	private NapEnvConfig() {
		// The type is read only once, so a later change to the stored mode takes effect only in a
		// new process.
		mType = NapEnvType.valueOf(UserUtil.getApkEnvMode());
	}

	public static NapEnvConfig getInstance() {
		if (sInstance == null) {
			// Double-checked locking; the volatile field makes the constructed instance visible to
			// other threads.
			synchronized (NapEnvConfig.class) {
				if (sInstance == null) {
					sInstance = new NapEnvConfig();
				}
			}
		}
		return sInstance;
	}

	public NapEnvType getType() {
		return mType;
	}

	/**
	 * 业务服务器的地址，结尾没有"/"
	 */
	public String getBaseUrl() {
		// Properties are read on every call rather than cached, unlike the type.
		return System.getProperty("venues.baseUrl", DEFAULT_BASE_URL);
	}

	public String getPushKey() {
		return System.getProperty("venues.pushKey", DEFAULT_PUSH_KEY);
	}

	public String getPushAppId() {
		return System.getProperty("venues.pushAppId", DEFAULT_PUSH_APP_ID);
	}
}
