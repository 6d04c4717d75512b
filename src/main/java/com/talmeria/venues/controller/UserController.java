/*
 * Exposes the signed-in user's profile, cookie and login state by reading and writing a User
 * record keyed by the current uid, through a UserDataManager obtained from createDataManager. Each
 * getter looks the record up on every call, so a uid change takes effect at once, and most getters
 * return an empty string or zero when no record exists. Login and logout are announced as events
 * rather than handled here: successLogin and logout send EventSystemReset, and the cookie and name
 * setters send EventUserInfo after saving.
 */
package com.talmeria.venues.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.talmeria.venues.activity.KickOutActivity;
import com.talmeria.venues.common.event.EventLogout;
import com.talmeria.venues.common.event.EventSystemReset;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.cotents.UserDataManager;
import com.talmeria.venues.cotents.preference.UserPreference;
import com.talmeria.venues.cotents.table.user.User;
import com.talmeria.venues.event.user.EventUserInfo;
import com.talmeria.venues.model.v4.BdPushRegister;
import com.talmeria.venues.model.v4.InputBase;

import java.util.List;

public class UserController extends BaseBizModule {
	/**
	 * Volatile so that the double-checked lazy creation in getInstance gives other threads a fully
	 * built instance.
	 */
	private static volatile UserController sInstance;
	private static CommonLog log = CommonLog.getLog("UserModel");
	private UserDataManager mUserDataManager;

	private UserController() {
		super();
		this.mUserDataManager = createDataManager(UserDataManager.class);
	}

	/**
	 * 
	 * @return 用户名
	 */
	public String getUsername() {
		User mUser = mUserDataManager.getUserInfo(getUid());
		return mUser == null ? "" : mUser.stadium;
	}

	/**
	 * 
	 * @return 当前用户id
	 */
	public int getUid() {
		return UserUtil.getCurrentUid();
	}

	/**
	 * 
	 * @param uid 当前用户id
	 */
	public void setUid(int uid) {
		setInt(UserPreference.CURRENT_LOGIN_USER_ID, uid);
	}

	/**
	 * 设置用户上一次登录时间
	 * 
	 * @param lastTime
	 */
	public void setLastTime(long lastTime) {
		// Does nothing when no record exists for the current uid.
		User mUser = mUserDataManager.getUserInfo(getUid());
		if (null != mUser) {
			mUser.lastTime = lastTime;
			if (null != mUserDataManager) {
				mUserDataManager.saveUserInfo(mUser);
			}
		}
	}

	public long getLastTime() {
		User mUser = mUserDataManager.getUserInfo(getUid());
		return mUser == null ? 0 : mUser.lastTime;
	}

	public void setCookie(String cookie) {
		User mUser = mUserDataManager.getUserInfo(getUid());
		mUser.cookie = cookie;
		mUserDataManager.saveUserInfo(mUser);
		// Listeners receive the user and its bid only after the store already holds the new
		// cookie.
		notifyEvent(EventUserInfo.class, ErrorCode.SUCCESS, mUser.bid, mUser);
	}

	public String getCookie() {
		User mUser = mUserDataManager.getUserInfo(getUid());
		return mUser == null ? "" : mUser.cookie;
	}

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public String getAvatar() {
		User mUser = mUserDataManager.getUserInfo(getUid());
		return mUser == null ? "" : mUser.photo;
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param name
	 */
	public void setUsername(String name) {
		User mUser = mUserDataManager.getUserInfo(getUid());
		mUser.stadium = name;
		mUserDataManager.saveUserInfo(mUser);
		notifyEvent(EventUserInfo.class, ErrorCode.SUCCESS, mUser.bid, mUser);
	}

	public static UserController getInstance() {
		if (sInstance == null) {
			synchronized (UserController.class) {
				if (sInstance == null) {
					sInstance = new UserController();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		log.d("logout");
		// EventSystemReset goes first with a null user, which DataManagerFactory.onAppUserChanged
		// reads as uid 0 with an empty cookie, so its managers switch to logout before EventLogout
		// is sent.
		notifyEvent(EventSystemReset.class, (User) null);
		notifyEvent(EventLogout.class, (User) null);
	}

	/**
	 * 成功登录后
	 * 
	 * @param info
	 */
	public void successLogin(final User info) {
		// With a non-empty cookie and a changed bid, DataManagerFactory switches its managers to
		// this user and then stores it through updateUserInfo.
		notifyEvent(EventSystemReset.class, info);
	}

	/**
	 * 登录成功后保存用户信息
	 * 
	 * @param info
	 */
	public void updateUserInfo(final User info) {
		mUserDataManager.saveUserInfo(info);
	}

	public boolean isLogin() {
		// Logged in means a stored record exists for the current uid, whether or not its cookie is
		// set.
		User mUser = mUserDataManager.getUserInfo(getUid());
		return null != mUser;
	}

	public User getCurrentLoginUserInfo() {
		return mUserDataManager.getUserInfo(getUid());
	}

	public static void login(Context from) {
		// The uid is cleared before logout so that later lookups find no user;
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start KickOutActivity.
		UserUtil.setCurrentUserId(0);
		UserController.getInstance().logout();
		Intent intent = new Intent(from, KickOutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent);
	}

	public static void register(Activity from) {

	}

	public static final int[] TYPE = { 320, 480, 720 };

	public static String getThemeImageUrl(String url) {
		Context context = AppUtil.getApplication();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int pic_type = 0;
		// Picks the first size wider than the screen, or the last size if none is. Example: a
		// width of 480 skips 320 and 480, since neither is greater, and gives 720; 300 gives 320;
		// 1080 runs past the end and keeps 720.
		for (int i = 0; i < TYPE.length; i++) {
			pic_type = TYPE[i];
			if (pic_type > metrics.widthPixels) {
				break;
			}
		}
		// url must contain one integer format specifier, which receives the chosen width.
		return String.format(url, pic_type);
	}

	public void insertUserList(List<User> users) {
		if (null != users && !users.isEmpty()) {
			for (User u : users) {
				mUserDataManager.createOrUpdate(u);
			}
		}
	}

	public User getUserInfoByUid(int uid) {
		User mUser = null;
		// Uid 0 is not looked up: a new, unsaved User with bid 0 and a fixed display name is
		// returned instead.
		if (uid == 0) {
			User newUser = new User();
			newUser.bid = 0;
			newUser.stadium = "系统用户";
			mUser = newUser;
		} else {
			mUser = mUserDataManager.getUserInfo(uid);
		}
		return mUser;
	}

	public void registerBaiduPushService() {
		// API.postSync blocks, so the request runs on a worker thread; it is skipped when either
		// push id is empty or there is no network, and a failure is only logged.
		runOnWorkingThread(new Runnable() {
			public void run() {
				String channelId = AppUtil.getPushChannelId();
				String userId = AppUtil.getPushUserId();

				if (!TextUtil.isEmpty(channelId) && !TextUtil.isEmpty(userId)
						&& NetUtil.isNetworkConnected()) {
					InputBase input = BdPushRegister.Input.buildInput();
					try {
						log.d("update push service info to server");
						API.postSync(input, String.class);
						log.d("push service info successfully updated");
					} catch (APIError e) {
						log.e(e, "register bd push service failed");
					}
				}
			}
		});
	}
}
