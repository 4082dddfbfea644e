/*
 * Opens the app's local SQLite file at schema version 1. When the file is first created, it builds
 * one diary table keyed by the text column d_num, with every column stored as TEXT.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UseDatabase extends SQLiteOpenHelper {
    private static final String TAG = UseDatabase.class.getSimpleName();
    private static SharedPreferences sp;
    private Context mContext;
    private final static String PREFERENCE_NAME = "YOUKA_PRFS";

    private final static String DATABASE_NAME = "YOUKA_DB.db";


    public UseDatabase(Context context) {
        // Null selects the default cursor factory. onCreate runs only when the file does not exist
        // yet, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");

        // IF NOT EXISTS stops the statement from failing when a diary table is already present.
        // Because time and image are TEXT too, callers must pass them as strings.
        String createSql = "CREATE TABLE IF NOT EXISTS diary (" +
                "d_num TEXT PRIMARY KEY," +
                "title TEXT," +
                "detail TEXT," +
                "time TEXT," +
                "d_who TEXT," +
                "d_when TEXT," +
                "d_where TEXT," +
                "d_with TEXT," +
                "d_what TEXT," +
                "d_how TEXT," +
                "align TEXT," +
                "image TEXT)";

        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
