/*
 * Builds SQLite tables from TableSchema subclasses by reflecting over their declared fields, and
 * brings an existing table in line with a changed class. generateCreateTableSQL turns each field
 * into a column, using resolveSQLType for the type and the nested annotations for constraints, a
 * composite primary key clause and CREATE INDEX statements; createTable splits that script on
 * STATEMENT_END and runs each piece. upgradeTable reads the stored DDL from sqlite_master, parses
 * old and new columns with extractColumDefFromSQL, and then adds columns with ALTER TABLE, copies
 * kept columns into a rebuilt table through doTransformData, or throws.
 */
package com.talmeria.venues.db.core;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DatabaseCreator {

	private static final String COLUMN_TYPE_TEXT = "TEXT";
	private static final String COLUMN_TYPE_INTEGER = "INTEGER";
	private static final String COLUMN_TYPE_BLOB = "BLOB";
	private static final String COLUMN_TYPE_REAL = "REAL";

	/**
	 * Maps a field's Java type to a SQLite storage class by exact class match: String to TEXT;
	 * boolean, byte, short, int, long, their wrappers and enums to INTEGER; float and double to
	 * REAL; ArrayList, HashMap and arrays to BLOB. Anything else, such as a field declared as
	 * List, returns null, which both callers turn into a RuntimeException.
	 */
	private static String resolveSQLType(@SuppressWarnings("rawtypes") Class type) {
		if (type == String.class) {
			return COLUMN_TYPE_TEXT;
		} else if (type == boolean.class || type == Boolean.class
				|| type == byte.class || type == Byte.class
				|| type == short.class || type == Short.class
				|| type == int.class || type == Integer.class
				|| type == long.class || type == Long.class || type.isEnum()) {
			return COLUMN_TYPE_INTEGER;
		} else if (type == double.class || type == Double.class
				|| type == float.class || type == Float.class) {
			return COLUMN_TYPE_REAL;
		} else if (type == ArrayList.class || type == HashMap.class
				|| type.isArray()) {
			return COLUMN_TYPE_BLOB;
		} else if (type.isEnum()) {
			return COLUMN_TYPE_INTEGER;
		} else {
			return null;
		}
	}

	/**
	 * Rank list read by getColumnPriority; its order is PrimaryKey, Unique, NotNull, Default.
	 */
	private static final ArrayList<Type> COLUMN_PRIORITY = new ArrayList<Type>();

	/**
	 * Returns the position of the annotation object's runtime class in COLUMN_PRIORITY, or -1 when
	 * that class is not in the list.
	 */
	private static int getColumnPriority(Annotation annotation) {
		return COLUMN_PRIORITY.indexOf(annotation.getClass());
	}

	static {
		COLUMN_PRIORITY.add(PrimaryKey.class);
		COLUMN_PRIORITY.add(Unique.class);
		COLUMN_PRIORITY.add(NotNull.class);
		COLUMN_PRIORITY.add(Default.class);
	}

	private static String generateCreateTableSQL(
			Class<? extends TableSchema> schema, String forceTableName) {
		ArrayList<String> primaryKeys = new ArrayList<String>();
		HashMap<String, ArrayList<String>> indexs = new HashMap<String, ArrayList<String>>();

		StringBuilder tableSQL = new StringBuilder("CREATE TABLE if not exists ");
		final String tableName;
		if (forceTableName == null) {
			tableName = schema.getSimpleName();
		} else {
			tableName = forceTableName;
		}
		tableSQL.append(tableName);
		tableSQL.append("(");

		Field[] fields = schema.getDeclaredFields();
		// Sorting by name gives a fixed column order, because getDeclaredFields returns fields in
		// no guaranteed order.
		Arrays.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field lhs, Field rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		for (Field field : fields) {
			StringBuilder columnSQL = new StringBuilder();
			String fieldName = field.getName();
			columnSQL.append(fieldName);
			String sqlType = resolveSQLType(field.getType());
			// A field whose type has no mapping stops the build with an exception that names the
			// field and its type.
			if (sqlType == null) {
				throw new RuntimeException("不支持该类型的字段："
						+ field.getName() + " " + field.getType().getName());
			}
			columnSQL.append(" ").append(sqlType);
			Annotation[] annotations = field.getDeclaredAnnotations();
			// Orders the field's annotations by getColumnPriority before their clauses are
			// appended.
			Arrays.sort(annotations, new Comparator<Annotation>() {
				@Override
				public int compare(Annotation lhs, Annotation rhs) {
					return getColumnPriority(lhs) - getColumnPriority(rhs);
				}
			});

			for (Annotation annotation : annotations) {
				// An autoincrement key is declared inline; any other key field is collected for a
				// table-level PRIMARY KEY clause, so several such fields form one composite key.
				if (annotation instanceof PrimaryKey) {
					if (((PrimaryKey) annotation).autoIncrement()) {
						columnSQL.append(" PRIMARY KEY AUTOINCREMENT");
					} else {
						primaryKeys.add(fieldName);
					}
				} else if (annotation instanceof Index) {
					String indexName = ((Index) annotation).value();
					ArrayList<String> index = indexs.get(indexName);
					if (index == null) {
						index = new ArrayList<String>();
						indexs.put(indexName, index);
					}
					index.add(fieldName);
				} else if (annotation instanceof Unique) {
					columnSQL.append(" UNIQUE");
				} else if (annotation instanceof NotNull) {
					columnSQL.append(" NOT NULL");
				} else if (annotation instanceof Default) {
					columnSQL.append(generateDefault(field, (Default) annotation));
				}
			}
			tableSQL.append(columnSQL);
			tableSQL.append(",");
		}
		// Drops the comma left after the last column.
		tableSQL.deleteCharAt(tableSQL.length() - 1);
		if (!primaryKeys.isEmpty()) {
			tableSQL.append(", PRIMARY KEY (");
			tableSQL.append(TextUtils.join(",", primaryKeys));
			tableSQL.append(")");
		}
		tableSQL.append(");"); // create table

		// Index statements follow the table statement in the same string, each ending in ';'.
		if (!indexs.isEmpty()) {
			StringBuilder indexSQL = new StringBuilder();
			for (Map.Entry<String, ArrayList<String>> entry : indexs.entrySet()) {
				indexSQL.append("CREATE INDEX ");
				indexSQL.append(entry.getKey());
				indexSQL.append(" on ");
				indexSQL.append(tableName);
				indexSQL.append("(");
				indexSQL.append(TextUtils.join(",", entry.getValue()));
				indexSQL.append(");");
			}

			tableSQL.append(indexSQL);
		}

		return tableSQL.toString();
	}

	/**
	 * Builds the DEFAULT clause. Float and double fields use floatValue and doubleValue. Single
	 * quotes in strings are doubled, for example it's becomes 'it''s'.
	 */
	private static String generateDefault(Field field, Default value) {
		StringBuilder sb = new StringBuilder();
		String columnSQLType = resolveSQLType(field.getType());
		if (columnSQLType == null) {
			throw new RuntimeException("暂时不支持"
					+ field.getType().getSimpleName() + "类型的列");
		}
		if (COLUMN_TYPE_BLOB.equals(columnSQLType)) {
			throw new RuntimeException("不支持对ArrayList,HashMap,数组类型设置默认值");
		}
		sb.append(" DEFAULT ");
		if (field.getType() == boolean.class || field.getType() == Boolean.class) {
			if (value.booleanValue()) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		} else if (field.getType().isEnum()) {
			sb.append(value.intValue());
		} else if (field.getType() == byte.class || field.getType() == Byte.class) {
			sb.append(value.byteValue());
		} else if (field.getType() == short.class || field.getType() == Short.class) {
			sb.append(value.shortValue());
		} else if (field.getType() == int.class || field.getType() == Integer.class) {
			sb.append(value.intValue());
		} else if (field.getType() == long.class || field.getType() == Long.class) {
			sb.append(value.longValue());
		} else if (field.getType() == float.class || field.getType() == Float.class) {
			sb.append(value.floatValue());
		} else if (field.getType() == double.class || field.getType() == Double.class) {
			sb.append(value.doubleValue());
		} else if (field.getType() == String.class) {
			sb.append("'")
			  .append(value.stringValue().replaceAll("'", "''"))
			  .append("'");  // 过滤单引号
		}
		return sb.toString();
	}

	/**
	 * Runs each statement on its own, since execSQL runs only the first. A failure reaches the
	 * caller, whose database stays open.
	 */
	public static void createTable(SQLiteDatabase db,
			Class<? extends TableSchema> schema, String forceTableName) {
		// String.split drops the empty piece after the final ';', so no blank statement reaches
		// execSQL.
		for (String sql : generateCreateTableSQL(schema, forceTableName).split(STATEMENT_END)) {
			db.execSQL(sql);
		}
	}

	/**
	 * Splits the column list of a CREATE TABLE statement into [name, definition] pairs. Example:
	 * "CREATE TABLE T(a INTEGER,b TEXT NOT NULL, PRIMARY KEY (a))" gives ["a","INTEGER"] and
	 * ["b","TEXT NOT NULL"].
	 */
	private static ArrayList<String[]> extractColumDefFromSQL(String sql) {
		// CREATE TABLE XXXX(column1 TEXT, column2 TEXT, column3 INTEGER, primary
		// key(column1))
		int begin = sql.indexOf("(");
		int end = sql.lastIndexOf(")");
		// The table-level key clause is removed before splitting on commas; otherwise "PRIMARY KEY
		// (a,b)" would be parsed as broken columns.
		String[] columDefs = sql.substring(begin + 1, end)
				.replaceAll(",\\s*PRIMARY KEY\\s*(.*)", "").split(",");
		ArrayList<String[]> columnDefs = new ArrayList<String[]>();
		for (String columDef : columDefs) {
			columDef = columDef.trim();
			columnDefs.add(new String[] {
					columDef.substring(0, columDef.indexOf(" ")).trim(),
					columDef.substring(columDef.indexOf(" ")).trim() });
		}
		return columnDefs;
	}

	/**
	 * Upgrades the table named after the schema's simple name. If no such table exists it returns
	 * without creating one. Same-named columns must keep identical definitions. A change that only
	 * adds columns is done in place, and a change that only removes columns copies the data into a
	 * rebuilt table; any other change throws, including a call where the column names are
	 * unchanged.
	 */
	public static void upgradeTable(SQLiteDatabase db,
			Class<? extends TableSchema> schema) {
		String tableName = schema.getSimpleName();
		Cursor cursor = null;
		try {
			cursor = db.query("sqlite_master", new String[] { "sql" },
					"tbl_name = ? and type = ?", new String[] { tableName,
							"table" }, null, null, null);
		} catch (SQLException e) {
			db.close();
		}
		// A missing table gives no row, so the method returns here with nothing changed.
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		String oldDDL = cursor.getString(cursor.getColumnIndex("sql"));
		cursor.close();
		// Keeps only the CREATE TABLE statement and leaves out the index statements that follow
		// it.
		String newDDL = generateCreateTableSQL(schema, null).split(";")[0];

		ArrayList<String[]> oldColumnDefs = extractColumDefFromSQL(oldDDL);
		ArrayList<String[]> newColumnDefs = extractColumDefFromSQL(newDDL);

		// Check Type Match .. 如果列名相同定义不同，抛出异常
		for (String[] oldColumnDef : oldColumnDefs) {
			for (String[] newColumnDef : newColumnDefs) {
				if (oldColumnDef[0].equals(newColumnDef[0])) { // 列名相同
					if (!oldColumnDef[1].equals(newColumnDef[1])) { // 但列定义不同
						throw new RuntimeException(
								String.format(
										"表[%s]升级时列定义冲突,需要自行处理升级方法 %s %s => %s %s",
										tableName, oldColumnDef[0],
										oldColumnDef[1], newColumnDef[0],
										newColumnDef[1]));
					}
				}
			}
		}

		ArrayList<String> oldColumnNames = new ArrayList<String>();
		for (String[] columnDef : oldColumnDefs) {
			oldColumnNames.add(columnDef[0]);
		}

		Field[] fields = schema.getDeclaredFields();
		ArrayList<String> newColumnNames = new ArrayList<String>(fields.length);
		for (Field f : fields) {
			newColumnNames.add(f.getName());
		}
		boolean isOldContainNew = oldColumnNames.containsAll(newColumnNames);
		// Pure addition: the new fields include every old column and at least one more.
		if (newColumnNames.containsAll(oldColumnNames)
				&& newColumnNames.size() > oldColumnNames.size()) {

			// 1.1 尝试使用 Alter Table Add Column 来解
			// 2.2 如果不能用增加字段解决，直接解吧

			ArrayList<Field> newFields = null;
			boolean isAddColumnWorks = true; // 添加的新字段不能为主键、唯一约束或没有默认值的非空约束

			// newColumnNames now holds only the added columns.
			newColumnNames.removeAll(oldColumnNames);
			newFields = new ArrayList<Field>();
			for (String fieldName : newColumnNames) {
				for (Field f : fields) {
					if (f.getName().equals(fieldName)) {
						// SQLite 的 AddColumn
						// 功能太弱了，不能弄什么主键，唯一约束
						if (f.isAnnotationPresent(PrimaryKey.class)
								|| f.isAnnotationPresent(Unique.class)
								|| (f.isAnnotationPresent(NotNull.class) && !f
										.isAnnotationPresent(Default.class))) {
							isAddColumnWorks = false;
						} else {
							newFields.add(f);
						}
						break;
					}
				}

				// One unaddable column ends the scan, and no column is added at all.
				if (!isAddColumnWorks) {
					newFields = null;
					break;
				}
			}
			if (isAddColumnWorks) {

				StringBuilder alterTableSQL = new StringBuilder();
				// One ALTER statement per added field. Example: int field count with
				// @Default(intValue = 3) gives "ALTER TABLE T ADD COLUMN count INTEGER DEFAULT
				// 3;".
				for (Field newField : newFields) {
					alterTableSQL.append("ALTER TABLE ").append(tableName)
							.append(" ADD COLUMN ").append(newField.getName())
							.append(" ")
							.append(resolveSQLType(newField.getType()));
					if (newField.isAnnotationPresent(NotNull.class)) {
						alterTableSQL.append(" NOT NULL");
					}
					if (newField.isAnnotationPresent(Default.class)) {
						alterTableSQL
								.append(generateDefault(
										newField,
										newField.getAnnotation(Default.class)));
					}
					alterTableSQL.append(";");
				}
				try {
					// Android's execSQL runs only the first statement, so each new column gets its
					// own call.
					for (String sql : alterTableSQL.toString().split(STATEMENT_END)) {
						db.execSQL(sql);
					}
				} catch (SQLException e) {
					Log.e("试图通过增加字段升级数据库失败，生成的SQL语句为:%s",
							alterTableSQL.toString());
					throw e;
				}
				return;
			} else {
				// Restores the old names, so newColumnNames again holds names that the old table
				// lacks; isOldContainNew is false, and the check below throws.
				newColumnNames.addAll(oldColumnNames);
			}
		}

		// Migration happens only when every new column already exists and the old table has
		// strictly more columns; equal sets and mixed add-and-remove changes throw.
		if (!isOldContainNew || oldColumnNames.size() <= newColumnNames.size()) {
			throw new RuntimeException("表结构变化太多，无法自动处理，或者误升级了表版本号，请覆盖"
					+ tableName + ".upgrade方法进行升级或者检查版本号");
		} else {
			Log.d("", "新表中删除了部分字段，试图进行数据迁移");
			doTransformData(db, schema, oldColumnNames, newColumnNames);
		}
	}

	/**
	 * Rebuilds the table with only the kept columns: it creates the new layout under tableName +
	 * TMP_SUFFIX, copies the shared columns, drops the old table and renames the copy. Example:
	 * old (a,b,c), new (a,b) copies a and b, and c's data is lost.
	 */
	private static void doTransformData(SQLiteDatabase db,
			Class<? extends TableSchema> schema,
			ArrayList<String> oldColumnNames, ArrayList<String> newColumnNames) {
		String tableName = schema.getSimpleName();
		// Narrows the copied columns to names present in both layouts, so the INSERT names no
		// column that the new table lacks.
		oldColumnNames.retainAll(newColumnNames);
		createTable(db, schema, tableName + TMP_SUFFIX);
		db.execSQL("INSERT INTO " + tableName + TMP_SUFFIX + "("
				+ TextUtils.join(",", oldColumnNames) + ") select "
				+ TextUtils.join(",", oldColumnNames) + " from " + tableName);
		db.execSQL("DROP TABLE " + tableName);
		db.execSQL("ALTER TABLE " + tableName + TMP_SUFFIX + " RENAME TO "
				+ tableName);
	}

	/**
	 * Suffix for the temporary table that doTransformData builds before renaming it.
	 */
	private static final String TMP_SUFFIX = "_tmp";

	/**
	 * A ';' outside quotes, where one generated statement ends; a quoted default may hold ';'.
	 */
	private static final String STATEMENT_END = ";(?=(?:[^']*'[^']*')*[^']*$)";

	/**
	 * Type-level annotation carrying an integer version, kept for reading at runtime.
	 */
	@Target(value = ElementType.TYPE)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface Version {
		public int value();
	}

	/**
	 * With autoIncrement true the column becomes an inline INTEGER PRIMARY KEY AUTOINCREMENT; with
	 * false it joins the table's composite key. Either way it blocks adding the field by ALTER
	 * TABLE.
	 */
	@Target(value = ElementType.FIELD)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface PrimaryKey {
		boolean autoIncrement();
	}

	/**
	 * Its value is the index name; every field with the same value joins that one index.
	 */
	@Target(value = ElementType.FIELD)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface Index {
		String value();
	}

	/**
	 * Adds UNIQUE to the column and blocks adding the field by ALTER TABLE during upgrade.
	 */
	@Target(value = ElementType.FIELD)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface Unique {
	}

	/**
	 * Adds NOT NULL; a new field with this and no Default cannot be added by ALTER TABLE.
	 */
	@Target(value = ElementType.FIELD)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface NotNull {
	}

	/**
	 * Only the member that matches the field's type is read: intValue for int and enum fields,
	 * stringValue for String fields, and so on.
	 */
	@Target(value = ElementType.FIELD)
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface Default {
		String stringValue() default "";

		boolean booleanValue() default false;

		byte byteValue() default 0;

		short shortValue() default 0;

		int intValue() default 0;

		long longValue() default 0;

		float floatValue() default 0;

		double doubleValue() default 0;
	}
}
