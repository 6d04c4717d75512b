/*
 * Owns the per-user database holding the User and Tag tables, one file per uid such as user_5.db
 * for uid 5. getHelper, locked on the class, keeps one shared helper. A repeated uid returns it,
 * creating it if it is null, and a different uid closes it and opens the new user's file. Only a
 * User DAO is handed out; the Tag table is created alongside it in onCreate.
 */
package com.talmeria.venues.cotents.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.venues.cotents.table.user.Tag;
import com.talmeria.venues.cotents.table.user.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 用户信息数据库
 */
public class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "user_%s.db";
	private static final int DATABASE_VERSION = 1;
	private static UserDatabaseHelper helper = null;
	/**
	 * The initial 0 means uid 0 is treated as already current and needs no close on the first
	 * call.
	 */
	private static long sCurrentLoginUid = 0;
	private Dao<User, Long> userInfoDao = null;

	private UserDatabaseHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	public static UserDatabaseHelper getHelper(Context context, long uid) {
		synchronized (UserDatabaseHelper.class) {
			if (sCurrentLoginUid == uid) {
				if (helper == null) {
					String databaseName = String.format(DATABASE_NAME, uid);
					helper = new UserDatabaseHelper(context, databaseName, DATABASE_VERSION);
				}
			} else {
				sCurrentLoginUid = uid;
				if (helper != null) {
					helper.close();
				}
				String databaseName = String.format(DATABASE_NAME, uid);
				helper = new UserDatabaseHelper(context, databaseName, DATABASE_VERSION);
			}
			return helper;
		}
	}

	public synchronized Dao<User, Long> getUserDao() throws SQLException {
		if (userInfoDao == null) {
			// Uses this instance, so after a user switch a kept instance still hands out DAOs for
			// its own user's file.
			userInfoDao = getDao(User.class);
		}
		return userInfoDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Both creates share one try, so if the User table fails the Tag table is not attempted;
		// the error is only printed.
		try {
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource, Tag.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

}
