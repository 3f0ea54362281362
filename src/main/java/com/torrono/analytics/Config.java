/*
 * Holds the SQLite schema and the table names for the local analytics store that DBHelper creates,
 * fills and clears. Each CREATE statement uses IF NOT EXISTS, so it can run on every start without
 * touching existing data.
 */
package com.torrono.analytics;

public class Config {

    /**
     * SQLite does not enforce VARCHAR lengths, and a column declared long gets numeric affinity
     * rather than a fixed integer type.
     */
    public static final String CREATE_GKV_SQL = "CREATE TABLE IF NOT EXISTS `GKV`(`id` integer primary key autoincrement not null,`amount` integer,`goldCoin` integer,`level` integer,`consumeTime` long,`propCode` VARCHAR(100));";
    public static final String CREATE_LEVEL_SQL = "CREATE TABLE IF NOT EXISTS `level`(`id` integer primary key autoincrement not null,`startTime` long,`desc` VARCHAR(100),`level` integer,`duration` long,`endTime` long);";
    public static final String CREATE_PAGES_SQL = "CREATE TABLE IF NOT EXISTS `pages`(`id` integer primary key autoincrement not null,`duration` long,`pageName` VARCHAR(200));";
    public static final String CREATE_ERROR_SQL = "CREATE TABLE IF NOT EXISTS `error`(`id` integer primary key autoincrement not null,`sdkVersionName` VARCHAR(100),`versionName` VARCHAR(100),`ts` long,`error` TEXT);";
    public static final String CREATE_PLAYERLEVEL_SQL = "CREATE TABLE IF NOT EXISTS `playerLevel`(`id` integer primary key autoincrement not null,`playerLevel` integer);";
    public static final String CREATE_EVENT_SQL = "CREATE TABLE IF NOT EXISTS `event`(`id` integer primary key autoincrement not null,`quantity` integer,`eventName` VARCHAR(100),`ts` long,`eventId` VARCHAR(200));";
    public static final String CREATE_PURCHASE_SQL = "CREATE TABLE IF NOT EXISTS `purchase`(`id` integer primary key autoincrement not null,`price` integer,`ts` long,`source` integer,`status`  VARCHAR(50),`sourceAlias`  VARCHAR(200),`productName` VARCHAR(200));";
    public static final String CREATE_ACTIVE_SQL = "CREATE TABLE IF NOT EXISTS `active`(`id` integer primary key autoincrement not null,`ts` long);";

    /**
     * Each name must match the table in its CREATE statement, because clearTableData builds its
     * DELETE statements from these names.
     */
    public static final String TABLE_NAME_GKV = "GKV";
    public static final String TABLE_NAME_PURCHASE = "purchase";
    public static final String TABLE_NAME_LEVEL = "level";
    public static final String TABLE_NAME_PAGES = "pages";
    public static final String TABLE_NAME_ERROR = "error";
    public static final String TABLE_NAME_PLAYERLEVEL = "playerLevel";
    public static final String TABLE_NAME_EVENT = "event";
    public static final String TABLE_NAME_ACTIVE = "active";

    /**
     * Takes one table name through %s; with no WHERE clause it removes every row but keeps the
     * table, and SQLite does not reset that table's autoincrement counter.
     */
    public static final String DELETE_TABLE_SQL = "DELETE FROM %s;";
}
