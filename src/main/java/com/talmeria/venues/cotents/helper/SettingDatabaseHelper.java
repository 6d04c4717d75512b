/*
 * Keeps one ORMLite helper for a per-user settings database named from the uid, e.g. setting_7.db
 * for uid 7, and serves the DAO for the Setting table from it. getHelper locks on the class and
 * reuses the shared helper while the uid is unchanged; when the uid changes it closes that helper
 * and replaces it. onCreate makes the table if it is missing.
 */
package com.talmeria.venues.cotents.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.venues.db.table.Setting;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SettingDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "setting_%s.db";
	private static final int DATABASE_VERSION = 1;
	private static SettingDatabaseHelper sHelper = null;
	private static long sCurrentLoginUid = 0;

	private Dao<Setting, Long> mSettingDao = null;

	private SettingDatabaseHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	public static SettingDatabaseHelper getHelper(Context context, long uid) {
		synchronized (SettingDatabaseHelper.class) {
			if (sCurrentLoginUid == uid) {
				if (sHelper == null) {
					String databaseName = String.format(DATABASE_NAME, uid);
					sHelper = new SettingDatabaseHelper(context, databaseName, DATABASE_VERSION);
				}
			} else {
				sCurrentLoginUid = uid;
				if (sHelper != null) {
					sHelper.close();
				}
				String databaseName = String.format(DATABASE_NAME, uid);
				sHelper = new SettingDatabaseHelper(context, databaseName, DATABASE_VERSION);
			}
			return sHelper;
		}
	}

	/**
	 * Caches the first DAO obtained on this instance, so a helper opened for another uid builds
	 * its own.
	 */
	public Dao<Setting, Long> getSettingDao() throws SQLException {
		if (mSettingDao == null) {
			mSettingDao = getDao(Setting.class);
		}
		return mSettingDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Setting.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The schema is at version 1 and this does nothing, so rows in an existing file are left as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

}
