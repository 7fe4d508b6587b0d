/*
 * Opens the local SQLite file loss.db and makes sure its inspect_lot table, with the text columns
 * code2, PRUEFLOS and ZMESJYP, exists both when the file is first made and each time it is opened.
 */
package com.example.com.yhscan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本地数据库
public class InspectLotDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "loss.db";
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "inspect_lot";
    /**
     * IF NOT EXISTS lets this same statement run from both onCreate and onOpen without failing
     * once the table is already there.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (code2 text," +
            "PRUEFLOS text," +
            "ZMESJYP text);";


    public InspectLotDao(Context context){
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // loss.db is shared with LossDao, so onCreate may have run only for the other table
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
