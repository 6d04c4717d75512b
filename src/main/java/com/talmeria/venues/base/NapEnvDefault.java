/*
 * Fallback environment type, used when a stored environment id matches no type.
 */
package com.talmeria.venues.base;

/**
 * 安装包的默认运行环境
 */
public class NapEnvDefault {
	public static final NapEnvType ENV_TYPE = NapEnvType.ONLINE;
}
