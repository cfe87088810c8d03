/*
 * Shared SQLite access for the framework's tables. A subclass sets tableName and supplies the
 * conversions between models and rows. add, update, delete and countByKey then run against that
 * table and match rows on the key column using model.getKey(). Every table sits in one database
 * file, made by the nested helper, whose onCreate creates both the cacheData and downLoad tables.
 * Each operation opens the database through helper when db is null and keeps it in db for later
 * calls; closeDB closes it and resets db to null, so the next operation opens it again.
 */
package com.renrelin.frame.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.util.List;

/**
 * 数据库管理基类。子类在构造方法中设定tableName，并实现模型与行之间的转换。
 * 
 * 框架的表（缓存数据cacheData、下载记录downLoad）都在同一个库中，库名为helperName，
 * helperName为空时使用默认库名。每张表以key列作为模型的唯一标记（BaseModel.getKey）。
 * 数据库在第一次使用时打开，用完调用closeDB关闭。
 */
public abstract class BaseDBManage {

	private static final String TAG = "BaseDBManage";
	/** 默认数据库名 */
	private static final String DEFAULT_DB_NAME = "renrelin_frame.db";
	private static final int DB_VERSION = 1;

	/** 表名，由子类设定 */
	protected String tableName;
	/** 打开的数据库，未打开时为null */
	protected SQLiteDatabase db;

	private final DBHelper helper;

	public BaseDBManage(Context context, String helperName) {
		// A null, empty or whitespace-only name falls back to DEFAULT_DB_NAME; for example "  "
		// trims to length 0.
		String name = (helperName == null || helperName.trim().length() == 0)
				? DEFAULT_DB_NAME : helperName;
		// The helper keeps the application-wide context when there is one, and the passed context
		// only when getApplicationContext returns null.
		helper = new DBHelper(context.getApplicationContext() == null ? context
				: context.getApplicationContext(), name);
	}

	/**
	 * 以读写方式打开数据库并赋给db
	 */
	protected SQLiteDatabase getWritableDatabase() {
		db = helper.getWritableDatabase();
		return db;
	}

	/**
	 * 以只读方式打开数据库并赋给db（磁盘可写时与getWritableDatabase相同）
	 */
	protected SQLiteDatabase getReadableDatabase() {
		db = helper.getReadableDatabase();
		return db;
	}

	/**
	 * 添加一行
	 * 
	 * @return 新行的id，失败返回-1
	 */
	public long add(BaseModel model) {
		if (db == null) {
			getWritableDatabase();
		}
		return db.insert(tableName, null, modelToContentValues(model));
	}

	/**
	 * 按key更新一行
	 * 
	 * @return 更新的行数
	 */
	public int update(BaseModel model) {
		if (db == null) {
			getWritableDatabase();
		}
		// String.valueOf turns a null key into the text "null" rather than passing null as the
		// bound argument; delete and countByKey do the same.
		return db.update(tableName, modelToContentValues(model), "key=?",
				new String[] { String.valueOf(model.getKey()) });
	}

	/**
	 * 按key删除
	 * 
	 * @return 删除的行数
	 */
	public int delete(String key) {
		if (db == null) {
			getWritableDatabase();
		}
		return db.delete(tableName, "key=?", new String[] { String.valueOf(key) });
	}

	/**
	 * 表中该key的行数
	 */
	public int countByKey(String key) {
		if (db == null) {
			getReadableDatabase();
		}
		int count = 0;
		// tableName is joined into the SQL text, while the key goes in as a bound argument.
		Cursor c = db.rawQuery("select count(*) from " + tableName + " where key=?",
				new String[] { String.valueOf(key) });
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * 查询表中全部数据
	 */
	public abstract List<? extends BaseModel> query();

	/**
	 * 模型转为一行的列值
	 */
	protected abstract ContentValues modelToContentValues(BaseModel model);

	/**
	 * 游标当前行转为模型
	 */
	protected abstract BaseModel cursorToModel(Cursor cursor);

	/**
	 * 关闭数据库，之后的操作会重新打开
	 */
	public void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
		// SQLiteOpenHelper.close also closes the database it opened itself, so this runs even when
		// db was already null.
		helper.close();
	}

	/**
	 * 创建框架的表
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.i(TAG, "创建数据表");
			// "if not exists" lets onCreate run again from onUpgrade without failing on tables
			// that are already there.
			db.execSQL("create table if not exists cacheData (_id integer primary key autoincrement,"
					+ " key text, url text, content text, time text)");
			db.execSQL("create table if not exists downLoad (_id integer primary key autoincrement,"
					+ " key text, url text, name text, suffix text, isDownLoad integer,"
					+ " isPause integer, currSize integer, totalSize integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
