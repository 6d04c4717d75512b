/*
 * Lazily created singleton that hands out voice players; each call builds a new
 * MediaPlayerController, so the caller owns it and must prepare and release it.
 */
package com.talmeria.venues.common.voice.controller;

import com.talmeria.venues.common.voice.controller.impl.MediaPlayerController;

public class VoicePlayManager {
	private static VoicePlayManager sVoicePlayManager = null;
	
	// amr播放
	public static final int PLAY_TYPE_AMR = 0;
	
	// MediaPlayer播放
	public static final int PLAY_TYPE_MEDIAPLAYER = 1;
	
	private VoicePlayManager(){}
	
	public static synchronized VoicePlayManager getInstance() {
		if (sVoicePlayManager == null) {
			sVoicePlayManager = new VoicePlayManager();
		}
		return sVoicePlayManager;
	}
	
	public VoicePlayController getVoicePlayController() {
		return getVoicePlayController(PLAY_TYPE_MEDIAPLAYER);
	}

	/**
	 * Both branches create a MediaPlayerController, so the requested type does not change the
	 * result.
	 */
	private VoicePlayController getVoicePlayController(int type) {
		VoicePlayController controller = null;
		if (type == PLAY_TYPE_MEDIAPLAYER) {
			controller = new MediaPlayerController();
		} else {
			controller = new MediaPlayerController();
		}
		return controller;
	}
}
