/*
 * Persists verify-history items through an ORMLite DAO from a per-user database, with no in-memory
 * cache, so every call goes to the database. Failures are logged and turned into null, false or an
 * empty list, never thrown. mCurrentUid records which user's database is open, so login reopens
 * only for a different uid and logout only for the current one. init must run before any other
 * call.
 */
package com.talmeria.venues.cotents;

import android.content.Context;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.cotents.helper.VerifyHistoryDatabaseHelper;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 验证历史消息
 */
public class VerifyHistoryDataManager extends BaseDataManager {
    private static final CommonLog log = CommonLog.getLog("VerifyHistoryDataManager");
    private Context mContext;

    private Dao<VerifyHistoryItem, Integer> mVerifyHistoryDao = null;

    /**
     * The uid whose database mVerifyHistoryDao currently points at; 0 means the logged-out
     * database.
     */
    private long mCurrentUid = 0;

    @Override
    void init(Context context, long currentUid) {
        mContext = context;
        mCurrentUid = currentUid;
        resetDatabase(context, currentUid);
    }

    private void resetDatabase(Context context, long currentUid) {
        VerifyHistoryDatabaseHelper helper = VerifyHistoryDatabaseHelper.getHelper(context, currentUid);

        try {
            mVerifyHistoryDao = helper.getVerifyDao();
        } catch (SQLException e) {
            log.e(e, "消息数据库创建失败！");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
    }

    public VerifyHistoryItem getVerifyHistoryById(int messageId) {
        try {
            // Returns null when no row has this id or when the query fails.
            return mVerifyHistoryDao.queryForId(messageId);
        } catch (SQLException e) {
            log.w(e, "获取我的消息失败,id:%s", messageId);
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }

        return null;
    }

    public boolean saveVerifyHistory(VerifyHistoryItem message) {
        boolean result = false;
        try {
            Dao.CreateOrUpdateStatus status = mVerifyHistoryDao.createOrUpdate(message);
            // True only when ORMLite reports that the row was inserted or changed.
            if (status.isCreated() || status.isUpdated()) {
                result = true;
            }
        } catch (SQLException e) {
            log.e(e, "save question message error");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
        return result;
    }

    public boolean cleanVerifyHistoryBadgeByTopic(int qid) {
        boolean result = false;
        UpdateBuilder<VerifyHistoryItem, Integer> updateBuilder = mVerifyHistoryDao.updateBuilder();
        try {
            // Resets badgeCount to 0 on every row whose qid matches. The result is true even when
            // no row matched; only an exception gives false.
            updateBuilder.where().eq("qid", qid);
            updateBuilder.updateColumnValue("badgeCount", 0);
            updateBuilder.update();
            result = true;
        } catch (SQLException e) {
            log.e(e, "clean message error");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
        return result;
    }

    @Override
    void onLogin(long loginUid) {
        // Skips reopening when the same user logs in again.
        if (this.mCurrentUid != loginUid) {
            this.mCurrentUid = loginUid;
            resetDatabase(mContext, loginUid);
        }
    }

    @Override
    void onLogout(long logoutUid) {
        // The database switches to uid 0 when the current user logs out.
        if (this.mCurrentUid == logoutUid) {
            // A logout for a uid that is not the current one leaves the open database unchanged.
            this.mCurrentUid = 0;
            resetDatabase(mContext, 0);
        }
    }

    public void saveVerifyHistoryList(final List<VerifyHistoryItem> verifyHistoryItems){
        try {
            // All createOrUpdate calls run inside one ORMLite batch task. An exception from any
            // item ends the loop and is logged here, so later items in the list are not saved.
            mVerifyHistoryDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (VerifyHistoryItem verifyHistoryItem:verifyHistoryItems){
                        mVerifyHistoryDao.createOrUpdate(verifyHistoryItem);
                    }
                    return null;
                }
            });
        }catch (Exception e){
            log.w(e, "批量插入失败！");
        }
    }


    public List<VerifyHistoryItem> getVerifyHistoryListLimit(int skip,int limit){
        List<VerifyHistoryItem> verifyHistoryItemList;
        QueryBuilder<VerifyHistoryItem, Integer> queryBuilder = mVerifyHistoryDao.queryBuilder();

        try {
            // Sorted by date descending, so skip and limit page from newest to oldest; for example
            // skip 20 and limit 10 return the 21st to 30th newest items.
            queryBuilder.orderBy("date", false);
            queryBuilder.offset(skip);
            queryBuilder.limit(limit);
            verifyHistoryItemList = queryBuilder.query();
        } catch (SQLException e) {
            log.e(e, "getVerifyHistory error");
            // A failure gives an empty list rather than null, so callers can iterate the result
            // without a check.
            verifyHistoryItemList = new ArrayList<>();
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
            verifyHistoryItemList = new ArrayList<>();
        }
        return verifyHistoryItemList;
    }
}
