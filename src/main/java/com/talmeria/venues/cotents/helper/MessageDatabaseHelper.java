/*
 * Opens one SQLite database per user id through ORMLite and hands out the DAO for its
 * order-message table. getHelper keeps a single shared helper tied to the last uid it was given.
 * The same uid reuses that helper, while a new uid closes it and opens a file named from the uid,
 * e.g. uid 42 gives user_message_42.db. The table is built in onCreate, and a schema version
 * change drops it, rebuilds it and resets the user controller's last time.
 */
package com.talmeria.venues.cotents.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 用户消息数据库
 */
public class MessageDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final CommonLog log = CommonLog.getLog("UserMessageDatabase");
	private static final String DATABASE_NAME ="user_message_%s.db";
	private static final int DATABASE_VERSION = 3;
	private static MessageDatabaseHelper sHelper = null;
	/**
	 * Starts at 0, so a first call with uid 0 takes the reuse branch and is still served by the
	 * lazy null check.
	 */
	private static long sCurrentLoginUid = 0;
	private Dao<OrderMessage, Integer> mMessageDao = null;
	
	private MessageDatabaseHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	public synchronized static MessageDatabaseHelper getHelper(Context context,long uid) {
		if(sCurrentLoginUid == uid){
			if (sHelper == null) {
				String databaseName = String.format(DATABASE_NAME, uid);
				sHelper = new MessageDatabaseHelper(context, databaseName, DATABASE_VERSION);
			}
		} else{
			sCurrentLoginUid = uid;
			if(sHelper!=null)
				sHelper.close();
			
			String databaseName = String.format(DATABASE_NAME, uid);
			sHelper = new MessageDatabaseHelper(context, databaseName, DATABASE_VERSION);
		}
		return sHelper;
	}
	
	public synchronized Dao<OrderMessage, Integer> getOrderMessageDao() throws SQLException {
		if (mMessageDao == null) {
			// Reads this instance, not the static helper, so an instance kept after a uid switch
			// still points at its own user's file.
			mMessageDao = getDao(OrderMessage.class);
		}
		return mMessageDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, OrderMessage.class);
		} catch (SQLException e) {
			log.e(e, "message table create failed");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, OrderMessage.class, true);
			onCreate(database, connectionSource);
			// Runs only if dropTable returns; onCreate logs its own failure instead of throwing,
			// so even a failed create still resets the time to 0.
			UserController.getInstance().setLastTime(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
