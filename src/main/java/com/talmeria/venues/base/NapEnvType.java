/*
 * Environment types with the integer ids stored in preferences; the two static methods convert
 * between a type and its id.
 */
package com.talmeria.venues.base;

/**
 * 运行环境：线上或研发
 */
public enum NapEnvType {
	ONLINE(0), RD(1);

	private final int id;

	NapEnvType(int id) {
		this.id = id;
	}

	/**
	 * 保存到SharedPreferences中的环境id
	 */
	public static int parseEnvTypeId(NapEnvType type) {
		return type.id;
	}

	/**
	 * 由环境id取环境，未知的id取默认环境
	 */
	static NapEnvType valueOf(int id) {
		for (NapEnvType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return NapEnvDefault.ENV_TYPE;
	}
}
