package com.talmeria.venues.db.core;

/**
 * 记录每张表的版本，保证在第一次升级数据库时，不会出现表不存在的情况
 * 因为每次升级数据库时，需要首先根据版本 号判断需要升级哪些表，那首先需要查询版本，如果第一次升级，不要查询该表，就不能保证。
 * 
 */
public class MasterTable extends TableSchema {
    /***
     * 表名
     */
    @DatabaseCreator.NotNull
    public String tableName;

    /***
     * 表版本号
     */
    @DatabaseCreator.NotNull
    @DatabaseCreator.Default(intValue = 1)
    public int version;
}
