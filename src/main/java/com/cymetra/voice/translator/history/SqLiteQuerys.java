/*
 * SQLite helper for the translator.db file, holding one writable connection that every method
 * shares until CloseBD. The tables are created the first time the file is opened. Callers build
 * one instance per operation, run their queries or inserts, close any cursor, then call CloseBD.
 */
package com.cymetra.voice.translator.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the History of translations and the recently picked languages
 * (LangRecent). Each instance opens the database; CloseBD closes it.
 */
public class SqLiteQuerys extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "translator.db";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private final SQLiteDatabase db;

    public SqLiteQuerys(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase runs onCreate when the file doesn't exist yet, so both tables exist
        // before any method here is called.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id increasing, which the newest-first ordering in MainActivity
        // relies on.
        db.execSQL("CREATE TABLE History (_id INTEGER PRIMARY KEY AUTOINCREMENT, Source TEXT, Dist TEXT, "
                + "LangSource TEXT, LangDist TEXT, Times TEXT, Active INTEGER)");
        db.execSQL("CREATE TABLE LangRecent (_id INTEGER PRIMARY KEY AUTOINCREMENT, Code TEXT, Name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor SELECTSQL(String sql) {
        // The SQL runs as given with no bound arguments; the returned cursor reads through db, so
        // it must be closed before CloseBD.
        return db.rawQuery(sql, null);
    }

    public void INSERT_HISTORY(History history) {
        ContentValues values = new ContentValues();
        values.put("Source", history.getSource());
        values.put("Dist", history.getDist());
        values.put("LangSource", history.getLangSource());
        values.put("LangDist", history.getLangDist());
        values.put("Times", history.getTimes());
        values.put("Active", history.getActive());
        db.insert("History", null, values);
    }

    public void INSERT_LANG(History history) {
        ContentValues values = new ContentValues();
        values.put("Code", history.getCode());
        values.put("Name", history.getName());
        db.insert("LangRecent", null, values);
    }

    public void DELETE_ROW(String times) {
        // Removes every History row whose Times text matches exactly, so two rows saved within the
        // same second are deleted together.
        db.delete("History", "Times = ?", new String[]{times});
    }

    public void CloseBD() {
        close();
    }
}
