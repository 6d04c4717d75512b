package com.talmeria.venues.common.voice.resource;

/**
 * 语音信息定义
 *
 */
public class Voice {
	// 语音ID，唯一标识
	public String vid;
	// 语音文件路径
	public String filePath;
	// 语音文件名
	public String fileName;
	// 语音时长
	public int duration;
}
