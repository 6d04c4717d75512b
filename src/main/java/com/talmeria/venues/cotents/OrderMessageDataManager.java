/*
 * Stores OrderMessage rows through an ORMLite Dao taken from a per-uid MessageDatabaseHelper
 * database. init, onLogin and onLogout swap the Dao when the uid changes, and logout falls back to
 * the uid 0 database. Each read and write catches SQLException and IllegalStateException, logs
 * them and returns null, false or an empty list instead of throwing.
 */
package com.talmeria.venues.cotents;

import android.content.Context;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.cotents.helper.MessageDatabaseHelper;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderMessageDataManager extends BaseDataManager {
	private static final CommonLog log = CommonLog
			.getLog("MessageDataManager");
	private long mCurrentUid = 0;
	private Context mContext;
	/**
	 * Stays null until resetDatabase succeeds; a failed swap leaves the previous Dao in place.
	 */
	private Dao<OrderMessage, Integer> mMessageDao;

	public OrderMessageDataManager() {
		mMessageDao = null;
	}

	@Override
	void init(Context context, long uid) {
		mContext = context;
		mCurrentUid = uid;
		resetDatabase(context, uid);
	}

	private void resetDatabase(Context context, long uid) {
		MessageDatabaseHelper helper = MessageDatabaseHelper
				.getHelper(context, uid);
		try {
			mMessageDao = helper.getOrderMessageDao();
		} catch (SQLException e) {
			log.e(e, "消息数据库创建失败！");
		} catch (IllegalStateException e) {
			log.w(e, "database swap error!");
		}
	}

	@Override
	void onLogin(long loginUid) {
		// A repeated login for the same uid keeps the open Dao.
		if (mCurrentUid != loginUid) {
			mCurrentUid = loginUid;
			resetDatabase(mContext, loginUid);
		}
	}

	@Override
	void onLogout(long logoutUid) {
		// Resets to uid 0 when the current user logs out.
		if (mCurrentUid == logoutUid) {
			mCurrentUid = 0L;
			resetDatabase(mContext, 0L);
		}
	}

	public OrderMessage getMessageByMessageId(int messageId) {
		try {
			// Returns null when no row has this id, and also on error.
			return mMessageDao.queryForId(messageId);
		} catch (SQLException e) {
			log.w(e, "获取我的消息失败,id:%s", messageId);
		} catch (IllegalStateException e) {
			log.w(e, "database swap error!");
		}
		return null;
	}

	public boolean saveMessage(OrderMessage message) {
		boolean result = false;
		try {
			Dao.CreateOrUpdateStatus status = mMessageDao.createOrUpdate(message);
			// True whether the row was inserted or an existing row was updated.
			result = status.isCreated() || status.isUpdated();
		} catch (SQLException e) {
			log.e(e, "save question message error");
		} catch (IllegalStateException e) {
			log.w(e, "database swap error!");
		}
		return result;
	}

	public List<OrderMessage> getMessageList(int state) {
			List<OrderMessage> temps = null;
			QueryBuilder<OrderMessage, Integer> queryBuilder = mMessageDao.queryBuilder();
		    try {
				// State -1 returns every row with the newest id first; any other value returns
				// rows whose order_state equals it, with the newest insertTime first.
				if(state==-1){
					queryBuilder.orderBy("id", false);	
				}else{
					queryBuilder.orderBy("insertTime", false).where().eq("order_state", state);
				}
				temps = queryBuilder.query();
			} catch (SQLException e){
				log.e(e, "get question message list error");
				temps = new ArrayList<OrderMessage>();
			}catch(IllegalStateException e){
				log.w(e,"database swap error!");
				temps = new ArrayList<OrderMessage>();
			}
			return temps;
	}

	public boolean cleanMessageBadgeByTopic(int qid) {
		boolean result = false;
		UpdateBuilder<OrderMessage, Integer> updateBuilder = mMessageDao
				.updateBuilder();
		try {
			// Sets badgeCount to zero on every row with this qid, and returns true even when no
			// row matched.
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

	public void saveMessageList(final List<OrderMessage> messages) {
		try {
			// callBatchTasks runs the whole loop as one batch; a failure is logged and nothing is
			// reported back to the caller.
			mMessageDao.callBatchTasks(
					new Callable<Void>() {
						public Void call() throws Exception {
							for (OrderMessage message : messages) {
								// Each row is stamped with the save time, replacing any earlier
								// insertTime, which getMessageList sorts by.
								message.insertTime = System.currentTimeMillis();
								mMessageDao.createOrUpdate(message);
							}
							return null;
						}
					});
		} catch (Exception e) {
			log.w(e, "批量插入失败！");
		}
	}

	/**
	 * 保存订单消息列表
	 * 
	 * @param orderMessages
	 */
	public void saveOrderMessageList(final List<OrderMessage> orderMessages) {
		try {
			mMessageDao.callBatchTasks(
					new Callable<Void>() {
						public Void call() throws Exception {
							for (OrderMessage item : orderMessages) {
								// Uses the same stamping and batching as saveMessageList, so a
								// message saved again moves to the newest insertTime.
								item.insertTime = System.currentTimeMillis();
								mMessageDao.createOrUpdate(item);
							}
							return null;
						}
					});
		} catch (Exception e) {
			log.w(e, "批量插入失败！");
		}
	}

	/**
	 * 查询订单消息列表
	 * 
	 * @param sn
	 * @param ln
	 * @return
	 */
	public List<OrderMessage> getOrderMessageList(long sn, long ln) {
		List<OrderMessage> temps = null;
		QueryBuilder<OrderMessage, Integer> queryBuilder = mMessageDao
				.queryBuilder();
		try {
			queryBuilder.orderBy("id", false);
			// Skips sn rows and returns at most ln, newest id first: sn 20 and ln 10 give the 21st
			// to 30th newest rows.
			queryBuilder.offset(sn);
			queryBuilder.limit(ln);
			temps = queryBuilder.query();
		} catch (SQLException e) {
			log.e(e, "getVerifyHistory error");
			temps = new ArrayList<OrderMessage>();
		} catch (IllegalStateException e) {
			log.w(e, "database swap error!");
			temps = new ArrayList<OrderMessage>();
		}
		return temps;

	}

}
