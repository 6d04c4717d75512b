/*
 * Tests, against real SQLite under Robolectric, that DatabaseManager opens the app database and
 * that DatabaseCreator builds and upgrades tables from TableSchema subclasses. The public fields
 * of those subclasses become columns, as the checks on price, seats and host show. Each upgrade
 * test first builds an older table by hand with raw SQL, then runs the upgrade, then reads rows
 * back to prove they survived. The database is closed after each test, so the next init opens it
 * again.
 */
package com.talmeria.venues.db.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.venues.db.model.EnvironmentModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@After
	public void close() {
		DatabaseManager.close();
	}

	/** A table as a later version declares it: price and seats are new. */
	@DatabaseCreator.Version(2)
	public static class Court extends TableSchema {
		@DatabaseCreator.Default(floatValue = 2.5f)
		public float price;
		public String name;
		public int seats;
	}

	/** "order" is an SQL keyword, so SQLite refuses this table's DDL. */
	public static class Booking extends TableSchema {
		public int order;
	}

	/**
	 * Returns the CREATE statement that sqlite_master stores for the table, or null if the table
	 * does not exist. Tests search this text for column definitions.
	 */
	private static String ddl(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select sql from sqlite_master where type='table' and tbl_name=?", new String[] { table });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void initOpensTheAppDatabaseAndCreatorBuildsATable() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		assertTrue(db.getPath().endsWith("TalmeRia.db"));
		assertTrue(ddl(db, "MasterTable").contains("tableName TEXT NOT NULL"));

		DatabaseCreator.createTable(db, EnvironmentModel.class, null);
		ContentValues cv = new ContentValues();
		cv.put("host", "localhost:8080");
		// insertOrThrow returns the new row id. An id of 1 shows the table accepts a host column
		// and held no rows before.
		assertEquals(1, db.insertOrThrow("EnvironmentModel", null, cv));
	}

	@Test
	public void initCreatesTheAppTables() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		assertNotNull(ddl(db, "EnvironmentModel"));
		// init must have written a MasterTable row with a version for EnvironmentModel.
		Cursor c = db.rawQuery("select version from MasterTable where tableName='EnvironmentModel'", null);
		assertTrue(c.moveToFirst());
		c.close();
	}

	@Test
	public void createTableFailureReachesTheCallerWithTheDatabaseOpen() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		try {
			DatabaseCreator.createTable(db, Booking.class, null);
			fail();
		} catch (SQLException expected) {
		}
		assertTrue(db.isOpen());
	}

	/** An older table without the host column gains it in place; its rows stay. */
	@Test
	public void upgradeAddsANewColumnKeepingRows() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		db.execSQL("DROP TABLE IF EXISTS EnvironmentModel");
		// This rebuilds the table in an older shape with only the id column, so upgrade has a host
		// column to add.
		db.execSQL("CREATE TABLE EnvironmentModel(id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 0)");
		db.execSQL("INSERT INTO EnvironmentModel(id) VALUES (7)");

		new EnvironmentModel().upgrade(db, 1, 2);

		ContentValues cv = new ContentValues();
		cv.put("host", "localhost:8080");
		// update returns the number of rows it changed. A count of 1 shows that row 7 survived and
		// that host now exists.
		assertEquals(1, db.update("EnvironmentModel", cv, "id=?", new String[] { "7" }));
	}

	/** Every new column is added in place, each with its declared default; the rows stay. */
	@Test
	public void upgradeAddsEveryNewColumnWithItsDefault() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		// Court is created by hand with only its name column, so price and seats are both new to
		// the upgrade.
		db.execSQL("CREATE TABLE Court(name TEXT)");
		db.execSQL("INSERT INTO Court(name) VALUES ('A')");

		DatabaseCreator.upgradeTable(db, Court.class);

		Cursor c = db.rawQuery("select price, seats from Court where name='A'", null);
		assertTrue(c.moveToFirst());
		// 2.5 is exactly representable as a float and as a double, so a delta of 0 is enough.
		assertEquals(2.5, c.getDouble(0), 0);
		c.close();
	}

	/** A column dropped from the schema is dropped from the table by copying the rest. */
	@Test
	public void upgradeCopiesRowsWhenAColumnIsGone() {
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getDatabase();
		db.execSQL("DROP TABLE IF EXISTS EnvironmentModel");
		// port is absent from the model, so upgradeTable has to remove it.
		db.execSQL("CREATE TABLE EnvironmentModel(host TEXT,id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 0,port INTEGER)");
		db.execSQL("INSERT INTO EnvironmentModel(id, host, port) VALUES (3, 'localhost', 80)");

		DatabaseCreator.upgradeTable(db, EnvironmentModel.class);

		// The stored DDL must no longer mention port, and row 3 must still have its host value
		// after the copy.
		assertTrue(!ddl(db, "EnvironmentModel").contains("port"));
		Cursor c = db.rawQuery("select host from EnvironmentModel where id=3", null);
		assertTrue(c.moveToFirst());
		assertEquals("localhost", c.getString(0));
		c.close();
	}
}
