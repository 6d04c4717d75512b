/*
 * Keeps User records in a LongSparseArray cache, keyed by uid, in front of an ORMLite DAO from a
 * per-user database. init must run before any query, and login or logout points the DAO at that
 * user's database or at uid 0. The cache is not cleared when the database changes, so users loaded
 * earlier stay in it.
 */
package com.talmeria.venues.cotents;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.cotents.helper.UserDatabaseHelper;
import com.talmeria.venues.cotents.table.user.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 用户信息数据管理类，和用户不一定要匹配，只是在用户信息维护数据的情况。
 */
public class UserDataManager extends BaseDataManager {
    private static final CommonLog log = CommonLog.getLog("userDataManager");
    private Context mContext;
    private Dao<User, Long> mUserDao;
    private LongSparseArray<User> mUserCache;

    public UserDataManager() {
        mUserCache = new LongSparseArray<User>();
    }

    @Override
    void init(Context context, long currentUid) {
        this.mContext = context;
        resetDatabase(currentUid);
    }

    private void resetDatabase(long uid) {
        UserDatabaseHelper helper;
        try {
            helper = UserDatabaseHelper.getHelper(mContext, uid);
            this.mUserDao = helper.getUserDao();
        } catch (SQLException e) {
            log.e(e, "user database init error");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }

    }

    /**
     * 获取某个人的用户信息
     */
    public User getUserInfo(long uid) {
        // Cache first; on a miss the DAO is queried by id. A null query result is cached too, but
        // LongSparseArray.get returns null again, so a missing user is re-queried on each call.
        User user = mUserCache.get(uid);

        if (user == null) {
            try {
                user = mUserDao.queryForId(uid);
                mUserCache.put(uid, user);
            } catch (SQLException e) {
                log.e(e, "query user info, [uid:%s]", uid);
            } catch (IllegalStateException e) {
                log.w(e, "database swap error!");
            }
        }
        return user;
    }

    //创建或更新用户信息，不写入缓存
    public void createOrUpdate(User user){
        // Any copy of this user already in mUserCache is left as it was, so getUserInfo can keep
        // returning that older object.
        try {
            mUserDao.createOrUpdate(user);
        } catch (SQLException e) {
            log.e(e, "user info save error!");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(User user) {
        // The cache is keyed by user.bid and updated before the write, so the new object is served
        // even if the database save fails.
        mUserCache.put(user.bid, user);

        try {
            mUserDao.createOrUpdate(user);
        } catch (SQLException e) {
            log.e(e, "user info save error!");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
    }

    @Override
    void onLogin(long loginUid) {
        resetDatabase(loginUid);
    }

    @Override
    void onLogout(long logoutUid) {
        // Always switches to the uid 0 database, whatever logoutUid is.
        resetDatabase(0);
    }

    public void cleanUserQuestion() {
    }
}
