/*
 * Caches fetched content in the "cacheData" table, one row per key holding the url, the content
 * text and a time stamp. queryByKey reads a single cached entry back. The conversion pair stores
 * the time as text in the yyyy-MM-dd HH:mm:ss pattern and parses it on the way out.
 */
package com.renrelin.frame.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.models.LocalDataModel;
import com.renrelin.frame.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 本地数据缓存
 */
public class LocalDataDBManage extends BaseDBManage  {
    private final String TAG="LocalDataDBManage";
    private final String datePattern="yyyy-MM-dd HH:mm:ss";
    public LocalDataDBManage(Context context, String helperName) {
        super(context, helperName);
        tableName="cacheData";
    }

    /**
     * 根据缓存主键查询缓存数据
     * @param key
     * @return
     */
    public LocalDataModel queryByKey(String key){
        // Stays null when no row has this key, so callers must treat null as a cache miss.
        LocalDataModel model=null;
        if (db == null) {
            getReadableDatabase();
        }
        Cursor c = db.rawQuery("select * from "+ tableName +" where key=?",new String[]{String.valueOf(key)});
        int l=c.getCount();
        if(l!=0){
            // If several rows share the key, only the first one returned is read.
            c.moveToFirst();
            model=cursorToModel(c);
        }
        c.close();
        return model;
    }
    @Override
    public List<LocalDataModel> query() {
        return null;
    }

    @Override
    protected ContentValues modelToContentValues(BaseModel model) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        LocalDataModel lm=(LocalDataModel) model;
        ContentValues cv = new ContentValues();
        cv.put("key",lm.getKey());
        cv.put("url",lm.getUrl());
        cv.put("content",lm.getContent());
        // The pattern keeps whole seconds only, so any milliseconds in the time are lost when an
        // entry is stored and read back.
        cv.put("time",dateFormat.format(lm.getTime()));
        return cv;
    }

    @Override
    protected LocalDataModel cursorToModel(Cursor cursor) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        LocalDataModel mode = new LocalDataModel();
        mode.setKey(cursor.getString(cursor.getColumnIndex("key")));
        mode.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        mode.setContent(cursor.getString(cursor.getColumnIndex("content")));
        try {
            mode.setTime(dateFormat.parse(cursor.getString(cursor.getColumnIndex("time"))));
        } catch (ParseException e) {
            // A time string that fails to parse is only logged, and this method leaves the model's
            // time unset.
            LogUtil.e(TAG,e.getMessage());
        }
        return mode;
    }
}
