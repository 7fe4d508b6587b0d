/*
 * Opens its own SQLite file, lgort.db, which holds one lgort table with factory, local and
 * describe text columns.
 */
package com.example.com.yhscan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LgortDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "lgort.db";
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "lgort";
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (factory text," +
            "local text," +
            "describe text);";
    public LgortDao(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when lgort.db does not exist yet; this helper has no onOpen that runs the
        // create statement again.
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
