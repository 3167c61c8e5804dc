package cn.zytec.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): one table of a SQLite database
 * file that all subclasses share. The file is opened lazily on the first call (subclasses are static
 * singletons built before a Context exists), and each table is created from fillColumns on its
 * first use. endTransaction commits.
 */
public abstract class SQLiteStorageManager {

	private static Context openedFor;
	private static SQLiteDatabase database;
	private static final Set<String> createdTables = new HashSet<String>();

	protected final String tableName;
	private final String dbName;

	protected SQLiteStorageManager(String dbName, String tableName) {
		this.dbName = dbName;
		this.tableName = tableName;
	}

	/** The context the database file belongs to. */
	protected abstract Context getContext();

	/** Adds the row id; subclasses add their columns after calling super. */
	protected void fillColumns(List<Column> list) {
		list.add(new Column("_id", "INTEGER", true, false, null));
	}

	private SQLiteDatabase getDatabase() {
		Context context = getContext().getApplicationContext();
		SQLiteDatabase db;
		synchronized (SQLiteStorageManager.class) {
			// a new application (e.g. the next test) gets its own file
			if (database == null || openedFor != context || !database.isOpen()) {
				database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
				openedFor = context;
				createdTables.clear();
			}
			db = database;
			if (createdTables.contains(tableName)) {
				return db;
			}
		}
		// created outside the lock: a thread in a transaction of another table may be waiting for it
		List<Column> columns = new ArrayList<Column>();
		fillColumns(columns);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(columns.get(i).getDefinition());
		}
		db.execSQL(sql.append(')').toString());
		synchronized (SQLiteStorageManager.class) {
			if (db == database) {
				createdTables.add(tableName);
			}
		}
		return db;
	}

	public long insert(ContentValues cv) {
		return getDatabase().insert(tableName, null, cv);
	}

	public int update(ContentValues cv, String where, String[] args) {
		return getDatabase().update(tableName, cv, where, args);
	}

	public int delete(String where, String[] args) {
		return getDatabase().delete(tableName, where, args);
	}

	public Cursor query(String where, String[] args, String orderBy) {
		return query(where, args, orderBy, null);
	}

	public Cursor query(String where, String[] args, String orderBy, String limit) {
		return query(tableName, null, where, args, null, null, orderBy, limit);
	}

	public Cursor query(String table, String[] columns, String where, String[] args, String groupBy,
			String having, String orderBy, String limit) {
		return getDatabase().query(table, columns, where, args, groupBy, having, orderBy, limit);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getDatabase().rawQuery(sql, args);
	}

	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	/** Commits what was written since beginTransaction. */
	public void endTransaction() {
		SQLiteDatabase db = getDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** One column of the table: {@code name type [PRIMARY KEY] [NOT NULL] [DEFAULT value]}. */
	public static class Column {
		private final String name;
		private final String type;
		private final boolean primaryKey;
		private final boolean notNull;
		private final String defaultValue;

		public Column(String name, String type) {
			this(name, type, false, false, null);
		}

		public Column(String name, String type, boolean primaryKey, boolean notNull, String defaultValue) {
			this.name = name;
			this.type = type;
			this.primaryKey = primaryKey;
			this.notNull = notNull;
			this.defaultValue = defaultValue;
		}

		public String getDefinition() {
			return name + " " + type + (primaryKey ? " PRIMARY KEY" : "") + (notNull ? " NOT NULL" : "")
					+ (defaultValue != null ? " DEFAULT " + defaultValue : "");
		}
	}
}
