/*
 * Plays a voice file through Android's MediaPlayer and forwards its prepared and completion
 * callbacks to the shared handler as MSG_PLAYER_PREPARED and MSG_PLAYER_COMPLETE. prepare must run
 * first, since setMode and startPlay use mPlayer without a null check. stopPlay resets the player
 * so it can take a new data source, and release frees it.
 */
package com.talmeria.venues.common.voice.controller.impl;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.voice.controller.VoicePlayController;

import java.io.File;
import java.io.IOException;

public class MediaPlayerController extends VoicePlayController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	MediaPlayer mPlayer = null;

	@Override
	public void prepare() {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
	}
	
	@Override
	public void setMode(int mode) {
		mPlayer.setAudioStreamType(mode);
	}

	@Override
	public boolean startPlay(File file) {
		String path = file.getAbsolutePath();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			mHandler.sendEmptyMessage(MSG_PLAYER_ERROR);
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendEmptyMessage(MSG_PLAYER_ERROR);
			e.printStackTrace();
		}
		// Reached even when setting the source or preparing failed; a failure here shows a toast
		// instead of notifying listeners, and startPlay returns true in every case.
		try {
			mPlayer.start();
		} catch (IllegalStateException e) {
			DialogUtil.shortToast("播放失败！");
		}
		return true;
	}

	@Override
	public void stopPlay() {
		try {
			mPlayer.stop();
			// reset returns the player to its idle state, so setDataSource can be called again for
			// the next file.
			mPlayer.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		try {
			mPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mHandler.sendEmptyMessage(MSG_PLAYER_PREPARED);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.sendEmptyMessage(MSG_PLAYER_COMPLETE);
	}
}
