package com.talmeria.venues.db.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * 表结构基类，所有自动升级数据库的表必须继承自该类，否则不能创建为数据库表。
 * 
 */
public abstract class TableSchema {

    /**
     * 升级表通用方法。<br/>
     * <br/>
     * 注意：执行该方法的时候，会使用无参构造方法反射创建该表中数据，因此所有数据库中的表都必须有无参构造方法，否则不能创建为数据库表。
     * 
     * @param db
     * @param oldVersion
     *            表的旧版本
     * @param newVersion
     *            表的新版本
     */
    protected void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are ignored here. The default upgrade only passes the class to
        // DatabaseCreator, and subclasses can override it for per-version steps.
        DatabaseCreator.upgradeTable(db, getClass());
    }

    /**
     * 创建表通用方法。
     * 
     */
    protected final void create(SQLiteDatabase db) {
        // Final so every table is created the same way from its class fields.
        DatabaseCreator.createTable(db, getClass(), null);
    }
}
