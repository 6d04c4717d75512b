/*
 * Builds Voice records. createVoice points at the app's voice directory, creating it if missing,
 * names the file with the current millisecond time plus .amr, and returns null when the directory
 * cannot be made. getVoiceById returns a fixed record on external storage whatever id is passed.
 */
package com.talmeria.venues.common.voice.resource;

import android.os.Environment;

import com.talmeria.venues.base.DirectoryManager;

import java.io.File;

/**
 * 语音资源管理
 *
 */
public class VoiceResourceManager {
	private static final String VOICE_FORMAT = ".amr";
	
	private static final String BASE_CACHE_PATH = "/tmp/";
	
	/**
	 * 创建语音对象
	 * @return
	 */
	public Voice createVoice() {
		Voice voice = new Voice();
		// VID为唯一标识
		voice.vid = "tmp";
		
		File voiceDir = DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE);
		
		// 文件路径
		if (voiceDir.exists() || voiceDir.mkdirs()) {
			voice.filePath = voiceDir.getAbsolutePath();
			// 文件名
			voice.fileName = System.currentTimeMillis() + VOICE_FORMAT;
		} else {
			// Callers must handle a null Voice when the directory neither exists nor can be
			// created.
			voice = null;
		}
		
		return voice;
	}
	/**
	 * 获取语音对象（测试数据）
	 * @param id
	 * @return
	 */
	public Voice getVoiceById(int id) {
		Voice voice = new Voice();
		voice.vid = "asdfasd";
		// 文件路径
		voice.filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// 文件名
		voice.fileName = "amr_test.amr";
		
		return voice;
	}
}
