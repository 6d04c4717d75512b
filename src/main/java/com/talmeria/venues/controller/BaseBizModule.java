/*
 * Base for business controllers that bundles shared services: a worker-thread executor, data
 * manager creation through DataManagerFactory, event posting through EventCenter and typed
 * settings access. The constructor fetches the ConcurrentManager and builds a SettingDataManager.
 * Every get and set helper forwards its enum key to that manager, so subclasses read and write
 * settings without holding it themselves.
 */
package com.talmeria.venues.controller;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.common.event.EventCenter;
import com.talmeria.venues.common.thread.ConcurrentManager;
import com.talmeria.venues.cotents.BaseDataManager;
import com.talmeria.venues.cotents.DataManagerFactory;
import com.talmeria.venues.cotents.SettingDataManager;

import java.util.Collection;
import java.util.Set;

public abstract class BaseBizModule {

	private ConcurrentManager concurrentManager ;
	private SettingDataManager mSettingDataManager;

	protected BaseBizModule() {
		concurrentManager = ConcurrentManager.getInstance();
		// Built in the superclass constructor, so the setting helpers below already work inside a
		// subclass constructor.
		mSettingDataManager = createDataManager(SettingDataManager.class);
	}

	protected void runOnWorkingThread(Runnable r) {
		concurrentManager.execute(r);
	}

	protected <T extends BaseDataManager> T createDataManager(Class<T> clazz) {
		return DataManagerFactory.getInstance().createDataManager(clazz);
	}

	/**
	 * notifyEvent goes through EventCenter.notifyAll and notifyTail through
	 * EventCenter.notifyTail; how the two differ in delivery is decided in EventCenter.
	 */
	protected void notifyEvent(Class<? extends Event> eventClass, Object... args) {
		EventCenter.getInstance().notifyAll(eventClass, args);
	}

	protected void notifyTail(Class<? extends Event> eventClass, Object... args) {
		EventCenter.getInstance().notifyTail(eventClass, args);
	}

	/**
	 * Keys are bound as raw Enum, so any enum constant is accepted; how a key maps to storage is
	 * left to SettingDataManager.
	 */
	protected <T extends Enum> void setString(T settingKey, String value) {
		mSettingDataManager.setString(settingKey, value);
	}

	protected <T extends Enum> String getString(T settingKey) {
		return mSettingDataManager.getString(settingKey);
	}

	protected <T extends Enum> float getFloat(T settingKey) {
		return mSettingDataManager.getFloat(settingKey);
	}

	protected <T extends Enum> void setFloat(T settingKey, float value) {
		mSettingDataManager.setFloat(settingKey, value);
	}

	protected <T extends Enum> void setInt(T settingKey, int value) {
		mSettingDataManager.setInt(settingKey, value);
	}

	protected <T extends Enum> int getInt(T settingKey) {
		return mSettingDataManager.getInt(settingKey);
	}

	protected <T extends Enum> void setLong(T settingKey, long value) {
		mSettingDataManager.setLong(settingKey, value);
	}

	protected <T extends Enum> long getLong(T settingKey) {
		return mSettingDataManager.getLong(settingKey);
	}

	protected <T extends Enum> boolean getBoolean(T settingKey) {
		return mSettingDataManager.getBoolean(settingKey);
	}

	protected <T extends Enum> void setBoolean(T settingKey, boolean value) {
		mSettingDataManager.setBoolean(settingKey, value);
	}

	protected <T extends Enum> void setObject(T settingKey, Object value) {
		mSettingDataManager.setObject(settingKey, value);
	}

	/**
	 * Unlike the other helpers, the key is typed as Enum<T>, and the caller passes clazz so the
	 * stored value comes back as E.
	 */
	protected <E, T extends Enum<T>> E getObject(T settingKey, Class<E> clazz) {
		return mSettingDataManager.getObject(settingKey, clazz);
	}
	
	protected <T extends Enum> void setStringSet(T settingKey, Collection<String> values) {
		mSettingDataManager.setStringSet(settingKey, values);
	}
	
	protected <T extends Enum> Set<String> getStringSet(T settingKey) {
		return mSettingDataManager.getStringSet(settingKey);
	}
}
