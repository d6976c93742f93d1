/*
 * Creates the SQLite file that holds the device list and builds its one table the first time the
 * file is opened.
 */
package com.example.xun.myapplication2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the device table on first use.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The database file is "device.db" at version 1.
        super(context, "device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT key numbers rows from 1 in insert order, which is the ID the list
        // screen shows.
        db.execSQL("CREATE TABLE " + DbConstants.TABLE_DEVICE + " (" + DbConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbConstants.NAME + " TEXT, " + DbConstants.ADDRESS + " TEXT, " + DbConstants.PORT + " INTEGER, " + DbConstants.GATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
