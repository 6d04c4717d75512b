/*
 * Builds and caches one instance of each data manager class, initialises it with the current login
 * uid and keeps every cached manager in step with user changes. create must run before
 * getInstance, which otherwise throws. On each EventSystemReset call the new user's bid is
 * compared with the stored uid, every cached manager gets onLogin or onLogout, and
 * EventUserStateChange is then broadcast.
 */
package com.talmeria.venues.cotents;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.talmeria.venues.common.event.EventCenter;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.event.EventSystemReset;
import com.talmeria.venues.common.event.EventUserStateChange;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataManagerFactory extends EventHandler implements
		EventSystemReset {
	private static DataManagerFactory instance = null;

	private Context mContext;
	private Map<Class<? extends BaseDataManager>, BaseDataManager> instanceCache = new HashMap<Class<? extends BaseDataManager>, BaseDataManager>();
	// 当前登录的用户id
	private long mCurrentLoginUid = 0;

	private DataManagerFactory(Context context, long uid) {
		super(context, Looper.getMainLooper());
		this.mContext = context;
		this.mCurrentLoginUid = uid;
	}

	public static void create(Context context) {
		instance = new DataManagerFactory(context, UserUtil.getCurrentUid());
		instance.onStart();
	}

	public static DataManagerFactory getInstance() {
		if (instance == null) {
			throw new RuntimeException(
					"call Create(Context context) before getInstance()");
		}
		return instance;
	}

	public synchronized <T extends BaseDataManager> T createDataManager(
			Class<T> clazz) {
		// Needs a public no-argument constructor. If reflection fails, nothing is cached and null
		// is returned, so the next call tries again; managers created after a user change start
		// with the new uid.
		BaseDataManager instance = instanceCache.get(clazz);
		if (instance == null) {
			try {
				instance = clazz.newInstance();
				instance.init(mContext, mCurrentLoginUid);
				instanceCache.put(clazz, instance);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return (T) instance;
	}

	/**
	 * Synchronized like createDataManager, so the cache does not change while it is walked.
	 */
	@Override
	public synchronized void onAppUserChanged(User user) {
		// A null user counts as uid 0 with an empty cookie, which takes the logout branch when a
		// user is logged in.
		int newUid = 0;
		String cookie = "";
		if (user != null) {
			newUid = user.bid;
			cookie = user.cookie;
		}
		if (mCurrentLoginUid != newUid) {
			Set<Class<? extends BaseDataManager>> sets = instanceCache.keySet();
			// 说明有新用户登录
			if (!TextUtils.isEmpty(cookie)) {
				for (Class<? extends BaseDataManager> key : sets) {
					BaseDataManager instance = instanceCache.get(key);
					instance.onLogin(newUid);
				}
				// 更新当前登录用户的id
				mCurrentLoginUid = newUid;
				UserController.getInstance().updateUserInfo(user);
			} else {
				for (Class<? extends BaseDataManager> key : sets) {
					BaseDataManager instance = instanceCache.get(key);
					instance.onLogout(mCurrentLoginUid);
				}
				mCurrentLoginUid = 0;
			}
		}
		// Sent on every call, even when the uid did not change.
		EventCenter.getInstance().notifyAll(EventUserStateChange.class, newUid,
				cookie);
	}
}
