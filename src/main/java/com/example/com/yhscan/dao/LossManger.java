/*
 * Gives the app one shared way into the loss table. A lazily built single instance holds a LossDao
 * and converts LossRate objects to rows and back. Every call takes the helper's writable database,
 * which opens loss.db and creates the table when needed. contentValuesByObj and query both use the
 * column names material_number, factory and loss_rate from LossDao.
 */
package com.example.com.yhscan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.com.yhscan.entity.LossRate;

import java.util.ArrayList;
import java.util.List;

public class LossManger {

    private LossDao lossDao;
    private static LossManger lossManager;

    private LossManger(Context context){
        lossDao = new LossDao(context);

    }

    public LossDao getLossDao() {
        return lossDao;
    }

    /**
     * Only the first call builds the instance, with the context given then; the check repeated
     * inside the lock stops a second instance when two threads race.
     */
    public static LossManger getInstance(Context context){
        if(lossManager == null){
            synchronized (LossManger.class){
                if(lossManager == null){
                    lossManager = new LossManger(context);
                }
            }
        }
        return lossManager;
    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long insert(LossRate lossRate){
        ContentValues values = contentValuesByObj(lossRate);
        return lossDao.getWritableDatabase().insert(LossDao.TABLE_NAME,null,values);
    }

    /**
     * Returns how many rows were deleted; a null whereClause deletes every row.
     */
    public int delete(String whereClause, String...whereArgs){
        return lossDao.getWritableDatabase().delete(LossDao.TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * Overwrites all three columns of the matching rows; a null field on lossRate stores null.
     */
    public int update(LossRate lossRate,String whereClause, String...whereArgs){
        SQLiteDatabase sqLiteDatabase = lossDao.getWritableDatabase();
        ContentValues values = contentValuesByObj(lossRate);
        return sqLiteDatabase.update(LossDao.TABLE_NAME,values,whereClause, whereArgs);
    }

    public List<LossRate> queryAll(){
        return query(null,null,null,null,null,null,null);
    }

    /**
     * Maps each row to a LossRate in cursor order and closes the cursor on both paths. An empty
     * result gives null, not an empty list, so callers must guard against null.
     */
    public List<LossRate> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
        SQLiteDatabase sqLiteDatabase = lossDao.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(LossDao.TABLE_NAME,columns,selection, selectionArgs, groupBy, having, orderBy,limit);
        if(cursor!=null && cursor.moveToFirst()){
            List<LossRate> list = new ArrayList<>();
            do{
                int materialColumnIndex = cursor.getColumnIndex("material_number");
                int factoryColumnIndex = cursor.getColumnIndex("factory");
                int lossColunmIndex = cursor.getColumnIndex("loss_rate");
                String material = cursor.getString(materialColumnIndex);
                String factory = cursor.getString(factoryColumnIndex);
                String loss = cursor.getString(lossColunmIndex);
                LossRate e = new LossRate(material,factory,loss);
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
     * Keys must match LossDao's column names exactly, since insert and update write by these
     * names.
     */
    private ContentValues contentValuesByObj(LossRate lossRate){
        ContentValues values = new ContentValues();
        values.put("material_number",lossRate.getMaterial_number());
        values.put("factory",lossRate.getFactory());
        values.put("loss_rate",lossRate.getLoss_rate());
        return values;
    }
}
