/*
 * Persists download records in the "downLoad" table, mapping each DownLoadModel to a row keyed by
 * its key column and back again. add, update and delete write through the base class's db handle,
 * and ask for a writable database first when no handle is held. query asks for a readable one and
 * returns every row. modelToContentValues and cursorToModel are the matched pair that fix the
 * column layout: the two flags are stored as 1 or 0 integers and the sizes as longs.
 */
package com.renrelin.frame.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.models.DownLoadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的数据库
 */
public class DownLoadDBManage extends BaseDBManage  {
    public DownLoadDBManage(Context context, String helperName) {
        super(context, helperName);
        // Set after the super call so that every statement in this class targets this table.
        tableName="downLoad";
    }

    @Override
    public long add(BaseModel model) {
        if (db == null) {
            getWritableDatabase();
        }
        // Callers must pass a DownLoadModel; any other BaseModel subtype fails this cast with a
        // ClassCastException.
        DownLoadModel d=(DownLoadModel)model;
        return db.insert(tableName, null, modelToContentValues(d));
    }

    @Override
    public int update(BaseModel model) {
        if (db == null) {
            getWritableDatabase();
        }
        DownLoadModel d=(DownLoadModel)model;
        // Rows are matched by key, so the return value is the number of rows changed; zero means
        // no stored record has that key.
        return db.update(tableName, modelToContentValues(d), "key=?",new String[]{String.valueOf(d.getKey())});
    }

    @Override
    public int delete(String key) {
        if (db == null) {
            getWritableDatabase();
        }
        return db.delete(tableName, "key=?", new String[]{String.valueOf(key)});
    }

    @Override
    public List<DownLoadModel> query() {
        if (db == null) {
            getReadableDatabase();
        }
        List<DownLoadModel> list=new ArrayList<DownLoadModel>();
        Cursor c = db.rawQuery("select * from "+tableName,null);
        // An empty table skips the loop, so the result is an empty list, not null.
        if(c!=null&&c.getCount()>0){
            c.moveToFirst();
            while (true){
                DownLoadModel d=cursorToModel(c);
                list.add(d);
                // Checking isLast before moving on stops after the final row, so each row is read
                // exactly once.
                if(c.isLast()){
                    break;
                }
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    @Override
    protected ContentValues modelToContentValues(BaseModel model) {
        DownLoadModel d=(DownLoadModel)model;
        ContentValues cv = new ContentValues();
        cv.put("key",d.getKey());
        cv.put("url",d.getUrl());
        cv.put("name",d.getName());
        cv.put("suffix",d.getSuffix());
        cv.put("isDownLoad",d.isDownLoad()?1:0);
        cv.put("isPause",d.isPause()?1:0);
        cv.put("currSize",d.getCurrSize());
        cv.put("totalSize",d.getTotalSize());
        return cv;
    }

    @Override
    protected DownLoadModel cursorToModel(Cursor cursor) {
        DownLoadModel m=new DownLoadModel();
        m.setKey(cursor.getString(cursor.getColumnIndex("key")));
        m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        m.setName(cursor.getString(cursor.getColumnIndex("name")));
        m.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
        // The stored isDownLoad column is not read back: every record loaded here starts as not
        // downloading, while the pause flag and both sizes come from the row.
        m.setDownLoad(false);
        m.setPause(cursor.getInt(cursor.getColumnIndex("isPause"))==1);
        m.setCurrSize(cursor.getLong(cursor.getColumnIndex("currSize")));
        m.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
        return m;
    }
}
