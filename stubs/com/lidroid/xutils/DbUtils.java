/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * a small object store over android.database.sqlite. One database file per DaoConfig name ("xUtils.db" when made
 * from a Context), one table per entity class named after the class's full name with '.' replaced by '_', one
 * column per non-static, non-transient field of the types the app's entities have (String as TEXT, int as
 * INTEGER; fields of other types are not stored), superclass fields included. The field named "id" is the
 * primary key: INTEGER AUTOINCREMENT when it is an int (save() then writes the new id back into the object),
 * else a String key that the caller fills. Tables are made on the first save (or createTableIfNotExist);
 * reading a class whose table does not exist yet gives null, and update/delete on it do nothing.
 * Values are always bound as parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private DaoConfig daoConfig;
	private SQLiteDatabase database;
	/** Tables known to exist in this database. */
	private final Set<String> existingTables = new HashSet<String>();

	private DbUtils(DaoConfig daoConfig) {
		this.daoConfig = daoConfig;
	}

	public static DbUtils create(Context context) {
		return getInstance(new DaoConfig(context));
	}

	public static DbUtils create(DaoConfig daoConfig) {
		return getInstance(daoConfig);
	}

	private static synchronized DbUtils getInstance(DaoConfig daoConfig) {
		DbUtils dao = DAO_MAP.get(daoConfig.dbName);
		if (dao == null) {
			dao = new DbUtils(daoConfig);
			DAO_MAP.put(daoConfig.dbName, dao);
		} else {
			dao.daoConfig = daoConfig;
		}
		synchronized (dao) {
			dao.open();
		}
		return dao;
	}

	/**
	 * Opens the database file, again if it was closed or deleted since, or if the app's data folder
	 * is another one now (a new install: under Robolectric each test has its own).
	 */
	private void open() {
		String path = daoConfig.context.getDatabasePath(daoConfig.dbName).getPath();
		if (database != null && database.isOpen() && database.getPath().equals(path) && new File(path).exists()) {
			return;
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = daoConfig.context.openOrCreateDatabase(daoConfig.dbName, Context.MODE_PRIVATE, null);
		existingTables.clear();
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		TableInfo table = tableInfo(entityType);
		if (tableExists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(WhereBuilder.quote(table.name))
				.append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Field f = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(WhereBuilder.quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f == table.id) {
				sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		try {
			database.execSQL(sql.toString());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		existingTables.add(table.name);
	}

	/** Drops every table of this database. */
	public synchronized void dropDb() throws DbException {
		open();
		List<String> names = new ArrayList<String>();
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name <> ? AND name <> ?",
					new String[] { "table", "sqlite_sequence", "android_metadata" });
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
			c.close();
			c = null;
			for (String name : names) {
				database.execSQL("DROP TABLE IF EXISTS " + WhereBuilder.quote(name));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
			existingTables.clear();
		}
	}

	/** Inserts the entity as a new row; an int/long id made by the database is set on the entity. */
	public synchronized void save(Object entity) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		createTableIfNotExist(entity.getClass());
		List<Field> fields = new ArrayList<Field>();
		for (Field f : table.columns) {
			if (!(f == table.id && table.autoIncrement)) {
				fields.add(f);
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(WhereBuilder.quote(table.name));
		if (fields.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (int i = 0; i < fields.size(); i++) {
				sql.append(i > 0 ? ", " : "").append(WhereBuilder.quote(fields.get(i).getName()));
				marks.append(i > 0 ? ", ?" : "?");
			}
			sql.append(") VALUES (").append(marks).append(")");
		}
		SQLiteStatement st = null;
		try {
			st = database.compileStatement(sql.toString());
			for (int i = 0; i < fields.size(); i++) {
				bind(st, i + 1, value(fields.get(i), entity));
			}
			long rowId = st.executeInsert();
			if (rowId == -1) {
				throw new DbException("insert into " + table.name + " failed");
			}
			if (table.autoIncrement) {
				table.id.set(entity, (int) rowId);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}

	/** Writes every column of the entity into the row with its id. */
	public synchronized void update(Object entity) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		if (!tableExists(table)) {
			return;
		}
		Object id = idValue(table, entity);
		List<Field> fields = new ArrayList<Field>();
		for (Field f : table.columns) {
			if (f != table.id) {
				fields.add(f);
			}
		}
		if (fields.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(WhereBuilder.quote(table.name)).append(" SET ");
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(WhereBuilder.quote(fields.get(i).getName())).append(" = ?");
		}
		sql.append(" WHERE ").append(WhereBuilder.quote(table.id.getName())).append(" = ?");
		SQLiteStatement st = null;
		try {
			st = database.compileStatement(sql.toString());
			for (int i = 0; i < fields.size(); i++) {
				bind(st, i + 1, value(fields.get(i), entity));
			}
			bind(st, fields.size() + 1, id);
			st.executeUpdateDelete();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}

	/** Deletes the row with the entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		if (!tableExists(table)) {
			return;
		}
		Object id = idValue(table, entity);
		SQLiteStatement st = null;
		try {
			st = database.compileStatement("DELETE FROM " + WhereBuilder.quote(table.name) + " WHERE "
					+ WhereBuilder.quote(table.id.getName()) + " = ?");
			bind(st, 1, id);
			st.executeUpdateDelete();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}

	/** Deletes the rows of entityType that match whereBuilder. */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = tableInfo(entityType);
		if (!tableExists(table)) {
			return;
		}
		String sql = "DELETE FROM " + WhereBuilder.quote(table.name) + " WHERE " + whereBuilder.getWhereClause();
		try {
			database.execSQL(sql, whereBuilder.getWhereArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Every stored entityType, in insertion order; null when nothing of the kind was ever stored. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The entities that the selector picks; null when nothing of the kind was ever stored. */
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	/** The first entity that the selector picks, or null. */
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean firstOnly) throws DbException {
		TableInfo table = tableInfo(selector.getEntityType());
		if (!tableExists(table)) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(WhereBuilder.quote(table.name));
		String[] args = new String[0];
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null) {
			sql.append(" WHERE ").append(where.getWhereClause());
			args = where.getWhereArgs();
		}
		sql.append(selector.getOrderByClause());
		if (firstOnly) {
			sql.append(" LIMIT 1");
		}
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.rawQuery(sql.toString(), args);
			while (c.moveToNext()) {
				result.add((T) toEntity(table, c));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	private boolean tableExists(TableInfo table) throws DbException {
		open();
		if (existingTables.contains(table.name)) {
			return true;
		}
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
					new String[] { "table", table.name });
			if (c.moveToFirst() && c.getInt(0) > 0) {
				existingTables.add(table.name);
				return true;
			}
			return false;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ---- entities ----

	private static final class TableInfo {
		final Class<?> type;
		final String name;
		final List<Field> columns;
		final Field id;
		final boolean autoIncrement;

		TableInfo(Class<?> type, List<Field> columns, Field id) {
			this.type = type;
			this.name = type.getName().replace('.', '_').replace('$', '_');
			this.columns = Collections.unmodifiableList(columns);
			this.id = id;
			this.autoIncrement = id != null && id.getType() == int.class;
		}
	}

	private static TableInfo tableInfo(Class<?> type) {
		synchronized (TABLES) {
			TableInfo table = TABLES.get(type);
			if (table == null) {
				List<Field> columns = new ArrayList<Field>();
				Set<String> names = new HashSet<String>();
				Field id = null;
				for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						int mod = f.getModifiers();
						if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
								|| sqlType(f.getType()) == null || !names.add(f.getName())) {
							continue;
						}
						f.setAccessible(true);
						columns.add(f);
						if (f.getName().equals("id")) {
							id = f;
						}
					}
				}
				table = new TableInfo(type, columns, id);
				TABLES.put(type, table);
			}
			return table;
		}
	}

	/** The SQLite type a field is stored as, or null when the field is not stored. */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		return t == int.class ? "INTEGER" : null;
	}

	private static Object idValue(TableInfo table, Object entity) throws DbException {
		if (table.id == null) {
			throw new DbException(table.type.getName() + " has no id field");
		}
		Object id = value(table.id, entity);
		if (id == null) {
			throw new DbException("this entity[" + table.type.getName() + "]'s id value is null");
		}
		return id;
	}

	/** A field's value as it is bound: String, Long or null. */
	private static Object value(Field f, Object entity) throws DbException {
		Object v;
		try {
			v = f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		if (v == null || v instanceof String) {
			return v;
		}
		return ((Number) v).longValue();
	}

	private static void bind(SQLiteStatement st, int index, Object v) {
		if (v == null) {
			st.bindNull(index);
		} else if (v instanceof Long) {
			st.bindLong(index, (Long) v);
		} else {
			st.bindString(index, v.toString());
		}
	}

	private static Object toEntity(TableInfo table, Cursor c) throws DbException {
		try {
			Constructor<?> constructor = table.type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (Field f : table.columns) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0) {
					continue;
				}
				if (f.getType() == int.class) {
					f.set(entity, c.getInt(i));
				} else {
					f.set(entity, c.getString(i));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new DbException("cannot make a " + table.type.getName() + " from its row", e);
		}
	}

	/** Where DbUtils keeps its data: the database file's name (one version here: nothing to upgrade). */
	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";

		public DaoConfig(Context context) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}

		public void setDbName(String dbName) {
			if (dbName != null && dbName.length() > 0) {
				this.dbName = dbName;
			}
		}

		public void setDbVersion(int dbVersion) {
		}
	}
}
