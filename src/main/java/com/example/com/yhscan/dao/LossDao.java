/*
 * Opens loss.db and makes sure its loss table, with material_number, factory and loss_rate text
 * columns, exists on first creation and on every later open.
 */
package com.example.com.yhscan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LossDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "loss.db";
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "loss";
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (material_number text," +
            "factory text," +
            "loss_rate text);";

    public LossDao(Context context){
        super(context, DB_NAME, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Example: if InspectLotDao opens loss.db first, its onCreate makes only inspect_lot and
        // the file is then at version 1. This method then never runs for loss.db, so the loss
        // table comes from onOpen instead.
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // loss.db is shared with InspectLotDao, so onCreate may have run only for the other table
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
