/*
 * Stores analytics records in a SQLite file that it opens itself with
 * Context.openOrCreateDatabase. The one-argument constructor opens the file and runs onCreate on
 * it at once, so the eight tables from Config exist before any other call. The other constructors
 * leave opening to getDB. Insert, query, update and existence checks all go through getDB and
 * build their SQL text from the table names, column names and conditions the caller passes.
 */
package com.torrono.analytics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "LTAnalysis.db";

	public enum UploadingLaunch {

		Never, Need
	}

	public enum FIRST {
		YES, NO
	}

	/**
	 * Stores the context but opens nothing; getDB opens the file on first use without running
	 * onCreate.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	private static final int VERSION = 1;

	/**
	 * Opens the file and creates the tables here, because SQLiteOpenHelper would call onCreate
	 * only for a database it opened itself.
	 */
	public DBHelper(Context cxt) {
		this(cxt, DATABASE_NAME, null, VERSION);
		this.context = cxt;
		this.init();
		this.onCreate(db);

	}

	public DBHelper(Context cxt, int versionNumber) {
		this(cxt, DATABASE_NAME, null, versionNumber);
	}

	private Context context = null;
	private SQLiteDatabase db;

	private void init() {
		// Gives the app's files directory followed by /.LT/LTAnalysis.db.
		String DataBasePath = String.format("%s%s.LT/%s", context.getFilesDir(), File.separator, DBHelper.DATABASE_NAME);
		db = context.openOrCreateDatabase(DataBasePath, Context.MODE_PRIVATE, null);

	}

	public SQLiteDatabase getDB() {
		if (db == null) {
			this.init();
		}
		return db;
	}

	/**
	 * Keys become column names written into the SQL, and values are bound as ? arguments in the
	 * same loop, so column i always pairs with obj[i]. For example, {ts=5, eventName=x} gives
	 * INSERT INTO event(ts,eventName) VALUES(?,?) with the args [5, x]. An empty map produces
	 * empty parentheses, which SQLite rejects.
	 */
	public void insertBySQL(Map<String, Object> param, String tablename) {
		StringBuffer columnName = new StringBuffer();
		StringBuffer columnValue = new StringBuffer();
		Object[] obj = new Object[param.size()];
		int count = 0;
		int max = param.size();
		for (String key : param.keySet()) {
			columnName.append(key);
			columnValue.append("?");
			// The comma goes after every item except the last.
			if (count < max - 1) {
				columnName.append(",");
				columnValue.append(",");
			}
			obj[count] = param.get(key);
			count++;

		}
		String SQL = String.format("INSERT INTO %s(%s) VALUES(%s)", tablename, columnName, columnValue);

		this.getDB().execSQL(SQL, obj);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Config.CREATE_ACTIVE_SQL);

		db.execSQL(Config.CREATE_ERROR_SQL);
		
		db.execSQL(Config.CREATE_EVENT_SQL);

		db.execSQL(Config.CREATE_GKV_SQL);

		
		
		db.execSQL(Config.CREATE_LEVEL_SQL);

		db.execSQL(Config.CREATE_PAGES_SQL);

		db.execSQL(Config.CREATE_PURCHASE_SQL);

		db.execSQL(Config.CREATE_PLAYERLEVEL_SQL);


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Empties all eight tables one statement at a time with no transaction, so a failure part way
	 * leaves the earlier tables already cleared.
	 */
	public void clearTableData() {
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_ACTIVE));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_ERROR));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_EVENT));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_GKV));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_LEVEL));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_PAGES));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_PLAYERLEVEL));
		this.getDB().execSQL(String.format(Config.DELETE_TABLE_SQL, Config.TABLE_NAME_PURCHASE));

	}

	/************************** 数据库操作的通用方法封装 **************************/

	@SuppressLint("NewApi")
	public List<ContentValues> query(String sql, String[] selectionArgs, String[] columnName) {
		Cursor cursor = this.getDB().rawQuery(sql, selectionArgs);
		List<ContentValues> list = new ArrayList<ContentValues>();
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columnName.length; i++) {
				int columnIndex = cursor.getColumnIndex(columnName[i]);

				int type = cursor.getType(columnIndex);
				String key = columnName[i];
				if (type == Cursor.FIELD_TYPE_STRING) {
					String value = cursor.getString(columnIndex);
					values.put(key, value);
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					float value = cursor.getFloat(columnIndex);
					values.put(key, value);
				} else if (type == Cursor.FIELD_TYPE_INTEGER) {
					long value = cursor.getLong(columnIndex);
					values.put(key, value);
				} else if (type == Cursor.FIELD_TYPE_BLOB) {
					byte[] value = cursor.getBlob(columnIndex);
					values.put(key, value);
				}

			}

			list.add(values);
		}
		cursor.close();
		return list;
	}

	/**
	 * Values go into the SQL through their string form and are not bound, so each must already be
	 * a valid SQL literal; {duration=5} with the condition id=3 gives UPDATE t SET duration=5
	 * WHERE id=3.
	 */
	public void update(ContentValues values, String tableName, String condition) {
		StringBuffer columnName = new StringBuffer();

		int count = 0;
		int max = values.size();
		for (String key : values.keySet()) {

			columnName.append(String.format("%s=%s", key, values.get(key)));
			if (count < max - 1) {
				columnName.append(",");
			}
			count++;
		}

		String sql = String.format("UPDATE %s SET %s WHERE %s", tableName, columnName.toString(), condition);
		this.getDB().execSQL(sql);

	}

	/**
	 * True when the condition, spliced in as raw SQL, matches at least one row of the table.
	 */
	public boolean isExistAccount(String table, String condition) {
		String sql = String.format("SELECT * FROM %s WHERE %s;", table, condition);

		Cursor cursor = this.getDB().rawQuery(sql, null);
		boolean hasNext = cursor.moveToNext();
		cursor.close();
		return hasNext;

	}

	/**
	 * Closes the database that init opened.
	 */
	public void close() {
		if (db != null) {
			this.db.close();
		}
	}
}
