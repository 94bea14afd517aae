/*
 * Writes and reads rows of the SQLite table message through the shared DatabaseHelper, keyed by
 * the device id column did. saveMessage inserts one row from a MessageModel. The two queryMessage
 * overloads turn rows back into models through the getString/getInt/getLong column helpers, and
 * for rows whose msg_type is not 2 they decode the file at path into a Bitmap with
 * FileHelper.decodeImage. The count methods count rows of msg_type 1 and 2, and setPicturePaht
 * rewrites the path of one row by _id.
 */
package hsl.p2pipcam.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private DatabaseHelper helper;
    private static MessageDao instance;
    private Context context;

    public MessageDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * The first Context passed in builds the shared instance; later calls ignore their argument.
     */
    public static MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }

    /**
     * Returns the new row id from insert, or -1 if the insert failed, cast to int.
     */
    public int saveMessage(MessageModel model) {
        ContentValues values = new ContentValues();
        values.put("did", model.getDid());
        values.put("message", model.getMessage());
        values.put("msg_type", model.getMsgType());
        values.put("path", model.getPath());
        values.put("time", model.getTime());
        values.put("alarm_type", model.getAlarmType());
        values.put("device_name", model.getDeviceName());
        SQLiteDatabase db = helper.getWritableDatabase();
        long ret = db.insert("message", null, values);
        return (int) ret;
    }

    /**
     * True when at least one row with that _id was removed, so an unknown id gives false.
     */
    public boolean deleteMessage(final int _id) {
        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete("message", "_id = ?", new String[]{String.valueOf(_id)}) > 0;
    }

    /**
     * Removes every row of the device, whatever its msg_type.
     */
    public void deleteDeviceMessage(final String did) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("message", "did = ?", new String[]{did});
    }


    /**
     * Returns all rows for did, or an empty list if there are none. Each row that is not type 2
     * costs a file read and decode, and its bitmap is null if the file cannot be opened.
     */
    public List<MessageModel> queryMessage(String did) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        String sql = "select * from message where did = ?";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{did});
        while (cursor.moveToNext()) {
            MessageModel model = new MessageModel();
            model.setId(getInt(cursor, "_id"));
            model.setAlarmType(getInt(cursor, "alarm_type"));
            model.setDeviceName(getString(cursor, "device_name"));
            model.setDid(getString(cursor, "did"));
            model.setTime(getLong(cursor, "time"));
            model.setMsgType(getInt(cursor, "msg_type"));
            model.setMessage(getString(cursor, "message"));
            String path = getString(cursor, "path");
            model.setPath(path);
            if (model.getMsgType() != 2) {//消息为图片或者告警信息
                Bitmap bitmap = FileHelper.decodeImage(path);
                model.setBitmap(bitmap);
            }
            list.add(model);
        }
        cursor.close();

        return list;
    }

    /**
     * Same row mapping as queryMessage(did), but filtered by msg_type and limited in row count.
     */
    public List<MessageModel> queryMessage(String did, int msg_type) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        String sql = "select * from message where did = ? and msg_type = ?";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{did, String.valueOf(msg_type)});
        int i = 0;
        while (cursor.moveToNext()) {
            MessageModel model = new MessageModel();
            model.setId(getInt(cursor, "_id"));
            model.setAlarmType(getInt(cursor, "alarm_type"));
            model.setDeviceName(getString(cursor, "device_name"));
            model.setDid(getString(cursor, "did"));
            model.setTime(getLong(cursor, "time"));
            model.setMsgType(getInt(cursor, "msg_type"));
            model.setMessage(getString(cursor, "message"));
            String path = getString(cursor, "path");
            model.setPath(path);
            if (model.getMsgType() != 2) {//消息为图片或者告警信息
                Bitmap bitmap = FileHelper.decodeImage(path);
                model.setBitmap(bitmap);
            }
            list.add(model);
            // i counts the rows already added, so the loop ends after the 151st row: adding row
            // 151 makes i 151, which exceeds 150.
            if (++i > 150) {//多于150条退出查找
                break;
            }
        }
        cursor.close();

        return list;
    }


    public int getPictureCount(String did) {
        int count = 0;
        // Fetches the full rows only to count them through the cursor's getCount.
        String sql = "select * from message where did = ? and msg_type = 1";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{did});
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Changes only the path column of the row with this _id and does nothing if no row has that
     * id.
     */
    public void setPicturePaht(final int id, final String path) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", path);
        db.update("message", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int getVideoCount(String did) {
        int count = 0;
        String sql = "select * from message where did = ? and msg_type = 2";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{did});
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * These helpers read the current cursor row by column name, so the cursor must already be on a
     * row, as it is inside the moveToNext loops.
     */
    public String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    public int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }

    public long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndex(column));
    }
}
