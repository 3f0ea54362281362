/*
 * Robolectric tests of DBHelper, working in the app's private files directory. Opening a helper
 * creates the database file under .LT with eight tables. Rows written through insertBySQL come
 * back from query as ContentValues. update and isExistAccount take raw WHERE text, and
 * clearTableData empties every table. Each test builds several helpers on the same context, so a
 * later helper sees rows an earlier one wrote.
 */
package com.torrono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The creation and clearing checks loop over this list, so a table is only covered once it is
	 * listed here.
	 */
	private static final String[] TABLES = { Config.TABLE_NAME_ACTIVE, Config.TABLE_NAME_ERROR, Config.TABLE_NAME_EVENT,
			Config.TABLE_NAME_GKV, Config.TABLE_NAME_LEVEL, Config.TABLE_NAME_PAGES, Config.TABLE_NAME_PLAYERLEVEL,
			Config.TABLE_NAME_PURCHASE };

	/**
	 * Builds one event row with an Integer and a Long, so the read-back can check that both come
	 * back as numbers. The row sets no eventId, so that column stays NULL.
	 */
	private static void insertEvent(DBHelper helper, String name) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("eventName", name);
		row.put("quantity", 2);
		row.put("ts", 1000L);
		helper.insertBySQL(row, Config.TABLE_NAME_EVENT);
	}

	/**
	 * Asks for eventId as well, so the test can check that a NULL column is absent from the
	 * ContentValues. Rows are ordered by the id column.
	 */
	private static List<ContentValues> events(DBHelper helper) {
		return helper.query("SELECT * FROM event ORDER BY id", null,
				new String[] { "eventName", "quantity", "ts", "eventId" });
	}

	@Test
	public void openCreatesTheEightTablesAndReopeningKeepsRows() {
		DBHelper helper = new DBHelper(context);
		assertTrue(new File(context.getFilesDir(), ".LT/" + DBHelper.DATABASE_NAME).isFile());
		for (String table : TABLES) {
			// query takes the SQL, its bind arguments and the columns to read. Exactly one
			// sqlite_master row for a name means that table exists.
			assertEquals(table, 1, helper.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { table }, new String[] { "name" }).size());
		}
		insertEvent(helper, "start");
		helper.close();

		// A new helper on the same file must still see the row after the first helper closed.
		assertEquals(1, events(new DBHelper(context)).size());
	}

	@Test
	public void insertedRowIsReadBackWithItsTypes() {
		DBHelper helper = new DBHelper(context);
		insertEvent(helper, "start");

		List<ContentValues> rows = events(helper);
		assertEquals(1, rows.size());
		assertEquals("start", rows.get(0).getAsString("eventName"));
		assertEquals(Long.valueOf(2), rows.get(0).getAsLong("quantity"));
		assertEquals(Long.valueOf(1000), rows.get(0).getAsLong("ts"));
		// A NULL column is left out of the row.
		assertFalse(rows.get(0).containsKey("eventId"));
	}

	@Test
	public void updateChangesMatchingRowsAndIsExistAccountFindsThem() {
		DBHelper helper = new DBHelper(context);
		insertEvent(helper, "start");
		insertEvent(helper, "stop");
		// isExistAccount takes a table and a WHERE clause as plain text; no row has quantity 5
		// yet.
		assertFalse(helper.isExistAccount(Config.TABLE_NAME_EVENT, "quantity=5"));

		ContentValues values = new ContentValues();
		values.put("quantity", 5);
		helper.update(values, Config.TABLE_NAME_EVENT, "eventName='stop'");

		assertTrue(helper.isExistAccount(Config.TABLE_NAME_EVENT, "quantity=5 AND eventName='stop'"));
		assertFalse(helper.isExistAccount(Config.TABLE_NAME_EVENT, "quantity=5 AND eventName='start'"));
	}

	@Test
	public void clearTableDataEmptiesEveryTableAndCloseClosesTheDatabase() {
		DBHelper helper = new DBHelper(context);
		for (String table : TABLES) {
			// DEFAULT VALUES inserts a row without naming any columns, so one loop can fill all
			// eight tables whatever their columns.
			helper.getDB().execSQL("INSERT INTO `" + table + "` DEFAULT VALUES");
		}
		helper.clearTableData();
		for (String table : TABLES) {
			// WHERE 1 matches any row, so false means the table is empty. The backticks go into
			// the SQL as they are, quoting the name.
			assertFalse(table, helper.isExistAccount("`" + table + "`", "1"));
		}
		helper.close();
		// getDB still returns the handle after close, and that handle must report that it is
		// closed.
		assertFalse(helper.getDB().isOpen());
	}

	@Test
	public void versionConstructorOpensTheSameDatabaseOnFirstUse() {
		// Closing a helper that never opened its database does nothing.
		new DBHelper(context, 1).close();
		insertEvent(new DBHelper(context), "start");

		// The version constructor opens the database at its first query, and it must find the file
		// that the plain constructor wrote.
		DBHelper lazy = new DBHelper(context, 1);
		assertEquals("start", events(lazy).get(0).getAsString("eventName"));
		insertEvent(lazy, "stop");
		assertEquals(2, events(new DBHelper(context)).size());
	}
}
