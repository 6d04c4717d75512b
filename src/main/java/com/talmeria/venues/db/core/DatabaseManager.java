/*
 * Opens the app's SQLite database through SQLiteOpenHelper and keeps each registered table's
 * schema in step with the version in its DatabaseCreator.Version annotation. Every method shares
 * the static database field, so init must run before getDatabase or close. A change of the
 * file-level VERSION in either direction makes init delete the whole file and start again.
 * Otherwise init compares each class's annotated version with the row kept for it in the
 * MasterTable table, then creates, upgrades, or drops and recreates the table inside one
 * transaction. In the ONLINE environment a failed pass deletes the file and retries once; in other
 * environments the failure is rethrown.
 */
package com.talmeria.venues.db.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.base.NapEnvType;
import com.talmeria.venues.db.model.EnvironmentModel;

import java.util.ArrayList;

/**
 * 数据库管理类，管理数据库相关操作
 *
 */
public class DatabaseManager {
    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "TalmeRia.db";
    /**
     * 数据库版本号
     */
    private static final int VERSION = 2;
    /**
     * 数据库
     */
    private static SQLiteDatabase database;
    /**
     * 记录数据库中所有的表
     */
    private static ArrayList<Class<? extends TableSchema>> tables = new ArrayList<>();
    /**
     * 记录是否已经重试
     */
    private static boolean isRetrying = false;
    /**
     * 数据库版本是否发生变化
     */
    private static boolean isDbVersionChanged = false;

    /**
     * Joins column names into a placeholder clause with the logic word between them. For {"a","b"}
     * and "and", the loop gives "a=? and b=? ", where the trailing space does SQLite no harm. For
     * {"a"} it gives "a=?". For null or an empty array it returns null, which Android's query,
     * update and delete calls treat as no WHERE clause. The caller must pass one selection
     * argument per column, in the same order.
     */
    private static String getSelection(String logic, String... columnNames) {
        String selection = null;
        if (columnNames != null && columnNames.length != 0) {
            if (columnNames.length == 1) {
                selection = columnNames[0] + "=?";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = columnNames.length; i < len; i++) {
                    sb.append(columnNames[i]).append("=? ");
                    if (i < len - 1) {
                        sb.append(logic + " ");
                    }
                }
                selection = sb.toString();
            }
        }
        return selection;
    }

    /**
     * 返回逻辑or的多条件
     *
     * @param columnNames
     * @return
     */
    public static String getOrSelection(String... columnNames) {
        return getSelection("or", columnNames);
    }

    /**
     * 返回逻辑and的多条件
     *
     * @param columnNames
     * @return
     */
    public static String getAndSelection(String... columnNames) {
        return getSelection("and", columnNames);
    }

    /**
     * 初始化数据库
     *
     * @param context
     */
    public static void init(Context context) {
        // Clears the table list on every call, including the recursive retries, and registers
        // every application table again for the loop below.
        tables.clear();
        tables.add(EnvironmentModel.class);

        // MasterTable 单独创建，这里获取其表名
        String masterTableName = MasterTable.class.getSimpleName();
        // 获取数据库实例
        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(context,
                DATABASE_NAME, null, VERSION) {
            // Runs only when the file does not exist yet and creates just the version table. Every
            // application table is then created by the loop below, because no MasterTable row
            // exists for it.
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 创建记录表结构信息的对象
                DatabaseCreator.createTable(db, MasterTable.class, null);
            }

            // Only records the change; SQLiteOpenHelper calls this during getWritableDatabase, and
            // init then deletes the whole file instead of migrating, so raising VERSION discards
            // all stored data.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
                isDbVersionChanged = true;
            }

            // A VERSION lower than the file's is handled the same way; without this override
            // SQLiteOpenHelper would throw on a downgrade.
            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {
                isDbVersionChanged = true;
            }
        };
        // Opening the database is what triggers onCreate, onUpgrade or onDowngrade above, so
        // isDbVersionChanged is only meaningful after this call.
        database = openHelper.getWritableDatabase();
        assert database != null;
        // 重试需要重新获取一次数据库
        if (isDbVersionChanged) {
            // 关闭数据库，并且删除该数据库
            database.close();
            // 删除该数据库
            context.deleteDatabase(DATABASE_NAME);
            // 重置标识，重试获取数据库
            isDbVersionChanged = false;
            // The re-entered call finds no file, so onCreate runs, the flag stays false and the
            // table loop runs on the fresh database; tables is cleared again there, so no class is
            // registered twice.
            init(context);
        } else {
            // One transaction covers every table, so a failure on any table rolls back the
            // creates, upgrades and MasterTable rows of all of them.
            database.beginTransaction();
            try {
                for (Class<? extends TableSchema> table : tables) {
                    // Every class in tables must carry DatabaseCreator.Version, because
                    // getAnnotation returns null without it and value() then throws, which the
                    // outer catch handles like any other failure.
                    int newTableVersion = table.getAnnotation(DatabaseCreator.Version.class)
                            .value();
                    String tableName = table.getSimpleName();

                    // The simple class name is the key here and also the table name used by the
                    // DROP below and by the MasterTable row.
                    Cursor cursor = database.query(masterTableName,
                            new String[]{"version"}, "tableName=?",
                            new String[]{tableName}, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        // A stored version equal to or above the annotated one, for example 1
                        // against 1, leaves the table and its row untouched.
                        int oldTableVersion = cursor.getInt(0);
                        if (newTableVersion > oldTableVersion) {// 新创建的表结构版本号大于之前创建的表结构版本号，就执行升级操作
                            try {
                                // newInstance needs a no-argument constructor; the base
                                // TableSchema.upgrade rebuilds the table through
                                // DatabaseCreator.upgradeTable and ignores both version numbers.
                                table.newInstance().upgrade(database, oldTableVersion,
                                        newTableVersion);
                            } catch (SQLException e) {
                                // 非线上环境抛异常，方便调试
                                if (NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
                                    // This RuntimeException is itself caught by the outer catch,
                                    // which ends the transaction without success and, outside
                                    // ONLINE, wraps it again.
                                    throw new RuntimeException("升级表失败:" + tableName, e);
                                }
                                // In ONLINE the table's rows are given up: it is dropped and
                                // created afresh from the current class.
                                database.execSQL("DROP TABLE " + tableName);
                                table.newInstance().create(database);
                            } finally {
                                // Runs even when the upgrade threw, so the row is set to the new
                                // version; if an exception propagates, the outer catch rolls this
                                // update back with the rest of the transaction.
                                ContentValues cv = new ContentValues();
                                cv.put("version", newTableVersion);
                                database.update(masterTableName, cv, "tableName=?",
                                        new String[]{tableName});
                            }
                        }
                    } else {
                        // With no row, the table has never been registered, so it is created and
                        // its row is inserted at the current version. insertOrThrow turns a failed
                        // insert into an exception that the catch below handles.
                        table.newInstance().create(database);
                        ContentValues cv = new ContentValues();
                        cv.put("version", newTableVersion);
                        cv.put("tableName", tableName);
                        database.insertOrThrow(masterTableName, null, cv);
                    }
                    cursor.close();
                }
                // Success is marked only after every table has passed, so the endTransaction at
                // the end commits all of the work at once.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("", "更新表结构失败");
                // Ending the transaction without setTransactionSuccessful rolls back everything
                // done in this pass.
                database.endTransaction();
                // 非线上环境抛异常，方便调试
                if (NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
                    throw new RuntimeException("升级数据库失败", e);
                }
                // 对于在线版本，需要删除该数据库，然后进行重试
                else {
                    // 1.关闭该数据库
                    database.close();
                    // 2.删除该数据库
                    context.deleteDatabase(DATABASE_NAME);
                    // 3.退出第一次升级的尝试
                    if (isRetrying) {// 已经重试，抛异常
                        // isRetrying is never reset, so once one retry has happened any later
                        // failure of init in the same process throws here straight away.
                        throw new RuntimeException("初始化数据库失败");
                    } else {// 重试
                        isRetrying = true;
                    }
                    // 4.再次尝试操作
                    init(context);
                    // Returning keeps the endTransaction below from running on the database just
                    // closed; the retried init has already opened and finished its own.
                    return;
                }
            }
            database.endTransaction();
        }
    }

    /**
     * 获取数据库实例
     *
     * @return
     */
    public static SQLiteDatabase getDatabase() {
        // Null until init has run.
        return database;
    }

    /**
     * 关闭数据库
     */
    public static void close() {
        // Requires init to have run first, since database is null before that; a second call does
        // nothing because of the isOpen check.
        if (database.isOpen()) {
            database.close();
        }
    }
}
