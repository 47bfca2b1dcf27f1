/*
 * Process-wide SQLite helper. getInstance creates it once, open must be called before db is used,
 * and onCreate builds the accesses table the first time the file is opened.
 */
package dk.beldelin.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one database; the table accesses keeps one account row per site.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;
    public SQLiteDatabase db;

    private DatabaseHelper(Context context) {
        super(context, "beldelin.db", null, 1);
    }

    /**
     * The application context keeps the singleton from holding on to an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void open() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // siteId is UNIQUE, so the table holds at most one access row per site.
        database.execSQL("CREATE TABLE accesses (_id INTEGER PRIMARY KEY AUTOINCREMENT, siteId INTEGER UNIQUE, token TEXT, "
                + "tokenExpires INTEGER, status INTEGER, nickname TEXT, userId INTEGER, email TEXT, picturePath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
