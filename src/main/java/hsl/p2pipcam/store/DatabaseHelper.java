/*
 * Opens the app's SQLite database through one shared helper per process. When the file is first
 * created, it makes the device table read by DeviceDao and the message table.
 */
package hsl.p2pipcam.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the stored devices and the message table that MessageDao writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "p2pipcam.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized, so two threads asking first still share one helper. It keeps the application
     * context, so an Activity passed in is not held by the singleton.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // did is unique, which lets DeviceDao.saveDevice's CONFLICT_REPLACE replace the row of an
        // already stored device instead of adding a second one.
        db.execSQL("create table device (_id integer primary key autoincrement, did text unique, name text,"
                + " username text, password text, device_type integer)");
        db.execSQL("create table message (_id integer primary key autoincrement, did text, message text,"
                + " msg_type integer, path text, time integer, alarm_type integer, device_name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
