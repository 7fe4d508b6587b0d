/*
 * Gives the app one shared way into the inspect_lot table. A lazily built single instance owns an
 * InspectLotDao and turns InspectLot objects into rows and rows back into objects. Each write or
 * read asks the helper for its writable database, and that opens loss.db and creates the table
 * when needed. Row values always come from contentValuesByObj, and query reads columns by name, so
 * both must use the same three names as the create statement in InspectLotDao.
 */
package com.example.com.yhscan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.com.yhscan.entity.InspectLot;

import java.util.ArrayList;
import java.util.List;

public class InspectLotManger {

    private InspectLotDao inspectLotDao;
    private static InspectLotManger inspectLotManager;

    private InspectLotManger(Context context){
        inspectLotDao = new InspectLotDao(context);

    }

    public InspectLotDao getInspectLotDao() {
        return inspectLotDao;
    }

    /**
     * Builds the instance on the first call only, so the context passed then is the one the helper
     * keeps and later contexts are ignored. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static InspectLotManger getInstance(Context context){
        if(inspectLotManager == null){
            synchronized (InspectLotManger.class){
                if(inspectLotManager == null){
                    inspectLotManager = new InspectLotManger(context);
                }
            }
        }
        return inspectLotManager;
    }


    /**
     * Returns the new row id from SQLite, or -1 when the insert fails.
     */
    public long insert(InspectLot inspectLot){
        ContentValues values = contentValuesByObj(inspectLot);
        return inspectLotDao.getWritableDatabase().insert(InspectLotDao.TABLE_NAME,null,values);
    }

    /**
     * Returns how many rows were removed; a null whereClause removes every row in the table.
     */
    public int delete(String whereClause, String...whereArgs){
        return inspectLotDao.getWritableDatabase().delete(InspectLotDao.TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * Writes all three columns of every matching row, so a getter that returns null stores null in
     * that column.
     */
    public int update(InspectLot inspectLot,String whereClause, String...whereArgs){
        SQLiteDatabase sqLiteDatabase = inspectLotDao.getWritableDatabase();
        ContentValues values = contentValuesByObj(inspectLot);
        return sqLiteDatabase.update(InspectLotDao.TABLE_NAME,values,whereClause, whereArgs);
    }

    public List<InspectLot> queryAll(){
        return query(null,null,null,null,null,null,null);
    }

    /**
     * Builds one InspectLot per row in cursor order and closes the cursor on both paths. When no
     * row matches, it returns null rather than an empty list, so callers must check for null.
     * queryAll passes all nulls here, which reads every row and column.
     */
    public List<InspectLot> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,String limit){
        SQLiteDatabase sqLiteDatabase = inspectLotDao.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(InspectLotDao.TABLE_NAME,columns,selection, selectionArgs, groupBy, having, orderBy,limit);
        if(cursor!=null && cursor.moveToFirst()){
            List<InspectLot> list = new ArrayList<>();
            do{
                int code2ColumnIndex = cursor.getColumnIndex("code2");
                int PRUEFLOSColumnIndex = cursor.getColumnIndex("PRUEFLOS");
                int ZMESJYPColunmIndex = cursor.getColumnIndex("ZMESJYP");
                String code2 = cursor.getString(code2ColumnIndex);
                String PRUEFLOS = cursor.getString(PRUEFLOSColumnIndex);
                String ZMESJYP = cursor.getString(ZMESJYPColunmIndex);
                InspectLot e = new InspectLot(code2,PRUEFLOS,ZMESJYP);
                list.add(e);
            } while (cursor.moveToNext());
            cursor.close();
            return list;
        }else{
            if(cursor!=null) cursor.close();
            return null;
        }
    }

    private ContentValues contentValuesByObj(InspectLot inspectLot){
        ContentValues values = new ContentValues();
        values.put("code2",inspectLot.getCode2());
        values.put("PRUEFLOS",inspectLot.getPRUEFLOS());
        values.put("ZMESJYP",inspectLot.getZMESJYP());
        return values;
    }

}
