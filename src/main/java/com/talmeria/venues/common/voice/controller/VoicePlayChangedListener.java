/*
 * Callback contract for voice playback: a listener is told when playback is prepared, when it
 * finishes and when it fails with an ErrorType, and integer message codes for playback outcomes
 * are defined alongside.
 */
package com.talmeria.venues.common.voice.controller;

/**
 * 语音播放状态回调
 */
public interface VoicePlayChangedListener {
	// 播放开始
	public void onPrepared();
	// 播放结束
	public void onSucceed();
	// 失败
	public void onError(ErrorType mErrType);
	
	/**
	 * Reasons a failure can carry; VoicePlayController's handler always reports OTHER.
	 */
	public static enum ErrorType{
		FILE_NOT_EXIST,
		IS_PLAYING,
		TOO_FREQUENCY,
		OTHER
	}
	// 播放进度
	public static final int MSG_PLAY_ELAPSE = 0x1;
	// 播放成功
	public static final int MSG_SUCC = 0x2;
	// 文件不存在
	public static final int MSG_FILE_NOT_EXIST = 0x3;
	// 未初始化
	public static final int MSG_UNINITIALIZED = 0x4;
	// 播放失败
	public static final int MSG_PLAY_FAILED = 0x5;
	// 关闭文件失败
	public static final int MSG_CLOSE_FILE_FAILED = 0x6;
	// 创建文件失败
	public static final int MSG_NEW_AMR_FAILED = 0x0;
	
}
