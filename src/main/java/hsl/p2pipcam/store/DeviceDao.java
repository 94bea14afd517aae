/*
 * Maps DeviceModel objects to rows of the device table and back. queryDevices and values() use the
 * same column names, so a renamed column must change in both. Saving is an insert-or-replace keyed
 * on the unique did column. Update and delete pick rows by did as well. Each call gets its
 * database from the shared DatabaseHelper, and queryDevices closes the cursor it opens.
 */
package hsl.p2pipcam.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hsl.p2pipcam.bean.DeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the device table through the shared DatabaseHelper.
 */
public class DeviceDao {
    private DatabaseHelper helper;
    private static DeviceDao instance;

    public DeviceDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * The first context passed in builds the instance, and later ones are ignored. The helper
     * holds the application context either way.
     */
    public static DeviceDao getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDao(context);
        }
        return instance;
    }

    /**
     * All stored devices in the order they were added.
     */
    public List<DeviceModel> queryDevices() {
        List<DeviceModel> list = new ArrayList<DeviceModel>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // _id grows with each insert, so this is insertion order. A replace deletes the old row
        // and inserts a new one with a fresh _id. With A (_id 1) and B (_id 2) stored, saving A
        // again gives A _id 3, and the list reads B, A.
        Cursor cursor = db.rawQuery("select * from device order by _id", null);
        while (cursor.moveToNext()) {
            DeviceModel model = new DeviceModel();
            model.setDevID(cursor.getString(cursor.getColumnIndex("did")));
            model.setDevName(cursor.getString(cursor.getColumnIndex("name")));
            model.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            model.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            model.setDeviceType(cursor.getInt(cursor.getColumnIndex("device_type")));
            list.add(model);
        }
        cursor.close();
        return list;
    }

    public void saveDevice(DeviceModel model) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A model whose did is already stored replaces that whole row, so all five columns come
        // from the new model.
        db.insertWithOnConflict("device", null, values(model), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateDevice(DeviceModel model) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches by did; when no row has it, nothing is written, whereas saveDevice would add
        // one.
        db.update("device", values(model), "did = ?", new String[]{model.getDevID()});
    }

    public void deleteDevice(String did) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting a did that is not stored changes nothing.
        db.delete("device", "did = ?", new String[]{did});
    }

    private ContentValues values(DeviceModel model) {
        ContentValues values = new ContentValues();
        values.put("did", model.getDevID());
        values.put("name", model.getDevName());
        values.put("username", model.getUsername());
        values.put("password", model.getPassword());
        values.put("device_type", model.getDeviceType());
        return values;
    }
}
