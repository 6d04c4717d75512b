/*
 * Base for voice players. Subclasses implement prepare, startPlay, stopPlay and release, and
 * report player events by sending MSG_PLAYER_* codes to mHandler. VoicePlayHandler turns each code
 * into a call on every registered VoicePlayChangedListener, on the handler's thread. The listener
 * list is static, so a listener added through any controller instance hears events from every
 * instance.
 */
package com.talmeria.venues.common.voice.controller;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VoicePlayController {

	// 播放器状态
	class VoicePlayerState {
		// 空闲状态
		public static final int PLAY_STATE_IDLE = 0;
		// 初始化状态
		public static final int PLAY_STATE_INIT = 1;
		// 播放状态
		public static final int PLAY_STATE_PLAYING = 2;
		// 停止状态
		public static final int PLAY_STATE_STOPPED = 3;

	}

	
	// 准备完成
	protected static final int MSG_PLAYER_PREPARED = 1;
	// 播放出错
	protected static final int MSG_PLAYER_ERROR = 2;
	// 播放完成
	protected static final int MSG_PLAYER_COMPLETE = 3;
	
	/**
	 * Shared by all instances and created lazily on the first add, so every reader checks it for
	 * null first.
	 */
	private static CopyOnWriteArrayList<VoicePlayChangedListener> mListeners;
	
	public void addVoicePlayChangedListener(VoicePlayChangedListener listener) {
		if (mListeners == null) {
			mListeners = new CopyOnWriteArrayList<VoicePlayChangedListener>();
		}
		// Duplicates are ignored, so a listener is called once per event however often it is
		// added.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeVoicePlayChangedListener(VoicePlayChangedListener listener) {
		if (mListeners != null && mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
	
	public static class VoicePlayHandler extends Handler{

		/**
		 * The no-argument Handler constructor binds to the creating thread's Looper, so whichever
		 * thread constructs a controller (and with it mHandler) must have one.
		 */
		protected VoicePlayHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAYER_PREPARED:
				if (mListeners != null && mListeners.size() > 0) {
					// Each loop walks a snapshot, so a listener may remove itself from its callback.
					for (VoicePlayChangedListener listener : mListeners) {
						listener.onPrepared();
					}
				}
				break;
			case MSG_PLAYER_ERROR:
				if (mListeners != null && mListeners.size() > 0) {
					for (VoicePlayChangedListener listener : mListeners) {
						// Player errors carry no detail here, so every listener gets OTHER.
						listener.onError(VoicePlayChangedListener.ErrorType.OTHER);
					}
				}
				break;
			case MSG_PLAYER_COMPLETE:
				if (mListeners != null && mListeners.size() > 0) {
					for (VoicePlayChangedListener listener : mListeners) {
						listener.onSucceed();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 通用的handler
	protected VoicePlayHandler mHandler = new VoicePlayHandler();
	
	/**
	 * 播放之前的准备工作
	 */
	public abstract void prepare();
	
	/**
	 * 设置播放模式
	 * @param mode
	 */
	public abstract void setMode(int mode);
	
	/**
	 * 开始播放
	 * @param file
	 */
	public abstract boolean startPlay(File file);

	/**
	 * 终止播放
	 */
	public abstract void stopPlay();
	
	/**
	 * 释放
	 */
	public abstract void release();
	
}
