/*
 * Stores per-user verify history through ORMLite in a file named from the uid, e.g.
 * verify_history_9.db for uid 9. The synchronized getHelper keeps one shared helper. It reuses
 * that helper for the same uid, and when the uid changes it closes it before opening another
 * user's file. getVerifyDao lazily caches the DAO for VerifyHistoryItem, onCreate makes the table,
 * and onUpgrade rebuilds it.
 */
package com.talmeria.venues.cotents.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**授权验证码历史记录
 */
public class VerifyHistoryDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final CommonLog log = CommonLog.getLog("VerifyHistoryDatabaseHelper");
	private static final String DATABASE_NAME ="verify_history_%s.db";
	private static final int DATABASE_VERSION = 3;
	private static VerifyHistoryDatabaseHelper sHelper = null;
	/**
	 * Read and written only by getHelper; starting at 0 lets a first call with uid 0 create the
	 * helper in the same-uid branch.
	 */
	private static long sCurrentLoginUid = 0;
	private Dao<VerifyHistoryItem, Integer> mVerifyHistoryDao = null;
	
	private VerifyHistoryDatabaseHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	public synchronized static VerifyHistoryDatabaseHelper getHelper(Context context,long uid) {
		if(sCurrentLoginUid == uid){
			if (sHelper == null) {
				String databaseName = String.format(DATABASE_NAME, uid);
				sHelper = new VerifyHistoryDatabaseHelper(context, databaseName, DATABASE_VERSION);
			}
		} else{
			sCurrentLoginUid = uid;
			if(sHelper!=null)
				sHelper.close();
			
			String databaseName = String.format(DATABASE_NAME, uid);
			sHelper = new VerifyHistoryDatabaseHelper(context, databaseName, DATABASE_VERSION);
		}
		return sHelper;
	}
	
	public synchronized Dao<VerifyHistoryItem, Integer> getVerifyDao() throws SQLException {
		if (mVerifyHistoryDao == null) {
			// Goes through this instance, so the DAO belongs to the user this helper was opened
			// for.
			mVerifyHistoryDao = getDao(VerifyHistoryItem.class);
		}
		return mVerifyHistoryDao;
	}

	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, VerifyHistoryItem.class);
		} catch (SQLException e) {
			log.e(e, "verify table create failed");
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// DATABASE_VERSION is 3, so an install at version 1 or 2 reaches this and loses its stored
		// history when the table is dropped; any other target version leaves the table untouched.
		if (newVersion == 3){
			try {
				TableUtils.dropTable(connectionSource, VerifyHistoryItem.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
