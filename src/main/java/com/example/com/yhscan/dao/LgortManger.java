/*
 * Gives the app one shared way into the lgort table. A lazily built single instance holds a
 * LgortDao and maps Lgort objects to rows and back. Each operation opens the writable database
 * through the helper, which creates lgort.db on first use. Both contentValuesByObj and query rely
 * on the column names factory, local and describe from LgortDao.
 */
package com.example.com.yhscan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.com.yhscan.entity.Lgort;

import java.util.ArrayList;
import java.util.List;

public class LgortManger {

    private LgortDao lgortDao;
    private static LgortManger lgortManager;

    private LgortManger(Context context){
        lgortDao = new LgortDao(context);

    }

    public LgortDao getLgortDao() {
        return lgortDao;
    }

    /**
     * The first call fixes the context the helper keeps; later calls return the same instance
     * whatever context they pass. Checking again inside the lock keeps two racing threads from
     * building two instances.
     */
    public static LgortManger getInstance(Context context){
        if(lgortManager == null){
            synchronized (LgortManger.class){
                if(lgortManager == null){
                    lgortManager = new LgortManger(context);
                }
            }
        }
        return lgortManager;
    }


    /**
     * Returns the row id SQLite gives the new row, or -1 when the insert fails.
     */
    public long insert(Lgort lgort){
        ContentValues values = contentValuesByObj(lgort);
        return lgortDao.getWritableDatabase().insert(LgortDao.TABLE_NAME,null,values);
    }

    /**
     * Returns the count of deleted rows; passing null as whereClause clears the whole table.
     */
    public int delete(String whereClause, String...whereArgs){
        return lgortDao.getWritableDatabase().delete(LgortDao.TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * Replaces all three columns in each matching row with the object's values, including null
     * ones.
     */
    public int update(Lgort lgort,String whereClause, String...whereArgs){
        SQLiteDatabase sqLiteDatabase = lgortDao.getWritableDatabase();
        ContentValues values = contentValuesByObj(lgort);
        return sqLiteDatabase.update(LgortDao.TABLE_NAME,values,whereClause, whereArgs);
    }

    public List<Lgort> queryAll(){
        return query(null,null,null,null,null,null,null);
    }

    /**
     * On no rows the result is null, not an empty list, so callers must check for null before they
     * loop. Otherwise each row becomes a Lgort in cursor order, and the cursor is closed before
     * either return.
     */
    public List<Lgort> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,String limit){
        SQLiteDatabase sqLiteDatabase = lgortDao.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(LgortDao.TABLE_NAME,columns,selection, selectionArgs, groupBy, having, orderBy,limit);
        if(cursor!=null && cursor.moveToFirst()){
            List<Lgort> list = new ArrayList<>();
            do{
                int factoryColumnIndex = cursor.getColumnIndex("factory");
                int localColumnIndex = cursor.getColumnIndex("local");
                int describeColumnIndex = cursor.getColumnIndex("describe");
                String factory = cursor.getString(factoryColumnIndex);
                String local = cursor.getString(localColumnIndex);
                String describe = cursor.getString(describeColumnIndex);
                Lgort e = new Lgort(factory,local,describe);
                list.add(e);
            } while (cursor.moveToNext());
            cursor.close();
            return list;
        }else{
            if(cursor!=null) cursor.close();
            return null;
        }
    }

    /**
     * Keys must stay equal to the column names in LgortDao.CREATE_TABLE_SQL, or the insert and
     * update go to columns that do not exist.
     */
    private ContentValues contentValuesByObj(Lgort lgort){
        ContentValues values = new ContentValues();
        values.put("factory",lgort.getFactory());
        values.put("local",lgort.getLocal());
        values.put("describe",lgort.getDescribe());
        return values;
    }
}
