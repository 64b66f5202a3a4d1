/*
 * Keeps one process-wide SQLite helper over a local database with user, device and mappingid
 * tables, and wraps inserts, deletes, updates and a per-user device query around it. The single
 * instance opens a writable and a readable handle in its constructor, and every data method reuses
 * them, so getInstance must be called before any of them. The first open runs onCreate to build
 * the schema, and the constructor then adds a default user row. Device rows are keyed by the
 * autoincrement d_id that the delete and update methods take.
 */
package com.renmenix.easyringv3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.DateUtil;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    /**
     * Version 1 with no cursor factory; getWritableDatabase creates the file and runs onCreate on
     * first open, so the tables exist before the insert below. The user row is inserted each time
     * this constructor runs, which is once for each process that builds the singleton.
     */
    private DatabaseHelper(Context context) {
        super(context, "EasyringV3.db", null, 1);
        writableDb = this.getWritableDatabase();
        readableDb = this.getReadableDatabase();
        insertUser("admin", "12345678", "0");
    }

    /**
     * Builds the helper lazily under a class lock, with a second null check so that concurrent
     * first calls create one instance; later calls return that instance and ignore the context
     * passed in.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }



    
    /**
     * Stores a device row for userid and stamps d_reg_time with DateUtil.currentDateTime(). It
     * returns the new d_id, or -1 when SQLite rejects the insert. isSaread is kept as text, and
     * queryDevices reads it back with Boolean.parseBoolean.
     */
    public long insertDevice(String devtype, String name, String pwd, String number, int userid, String isSaread) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("d_dev_type", devtype);
        contentValues.put("d_is_share_device", isSaread);
        contentValues.put("d_name", name);
        contentValues.put("d_pwd", pwd);
        contentValues.put("d_devid", number);
        contentValues.put("d_userid", userid);
        contentValues.put("d_reg_time", DateUtil.currentDateTime());
        return writableDb.insert("device", null, contentValues);
    }

    /**
     * u_logined starts as "0" and u_is_remeber_pwd takes its '0' column default; the return is the
     * new u_id, or -1 on failure.
     */
    public long insertUser(String name, String pwd, String role) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("u_name", name);
        contentValues.put("u_pwd", pwd);
        contentValues.put("u_role", role);
        contentValues.put("u_logined", "0");
        contentValues.put("u_reg_time", DateUtil.currentDateTime());
        return writableDb.insert("user", null, contentValues);
    }
    
    /**
     * Removes every device row of every user and returns how many rows were deleted.
     */
    public int deleteAllDevices() {
        return writableDb.delete("device", null, null);
    }
    
    public int deleteDevice(long id) {
        return writableDb.delete("device", "d_id=?", new String[]{String.valueOf(id)});
    }
    
    /**
     * mid is a TEXT column, so the int is matched as its decimal string, for example 42 against
     * "42".
     */
    public int deleteMapping(int id) {
        return writableDb.delete("mappingid", "mid=?", new String[]{String.valueOf(id)});
    }

    /**
     * Each update method returns the number of rows changed, which is 0 when no device has that
     * d_id.
     */
    public long updateShareDevice(String issharedevice, long id) {
        ContentValues values = new ContentValues();
        values.put("d_is_share_device", issharedevice);
        return writableDb.update("device", values, "d_id=?", new String[]{String.valueOf(id)});
    }
    
    public long updateDeviceName(String name, long id) {
        ContentValues values = new ContentValues();
        values.put("d_name", name);
        return writableDb.update("device", values, "d_id=?", new String[]{String.valueOf(id)});
    }
    
    public long updateDevicePwd(String pwd, long id) {
        ContentValues values = new ContentValues();
        values.put("d_pwd", pwd);
        return writableDb.update("device", values, "d_id=?", new String[]{String.valueOf(id)});
    }

    
    /**
     * Builds one HostDevBean for each device row of userid. The query has no ORDER BY, and the
     * list is empty when no rows match.
     */
    public ArrayList<HostDevBean> queryDevices(int userid) {
        Cursor cursor = readableDb.query("device",
                new String[]{"d_id", "d_dev_type", "d_devid", "d_name", "d_pwd","d_is_share_device"}, "d_userid=?", new String[]{String.valueOf(userid)}, null, null, null);
        ArrayList<HostDevBean> cl =new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("d_id"));
            String name = cursor.getString(cursor.getColumnIndex("d_name"));
            String number = cursor.getString(cursor.getColumnIndex("d_devid"));
            String pwd = cursor.getString(cursor.getColumnIndex("d_pwd"));
            String type = cursor.getString(cursor.getColumnIndex("d_dev_type"));
            String isshare = cursor.getString(cursor.getColumnIndex("d_is_share_device"));
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "1"
            // or a null comes back false.
            HostDevBean cameraData=new HostDevBean(id, number, pwd, name, type, Boolean.parseBoolean(isshare));
            // Every returned device is marked online=1 here; this query reads no live status.
            cameraData.online=1;
            cl.add(cameraData);
        }

        // The cursor is closed before returning so that its resources are released.
        cursor.close();
        return cl;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE user (u_id INTEGER PRIMARY KEY AUTOINCREMENT, u_name TEXT, u_pwd TEXT, u_is_remeber_pwd TEXT DEFAULT '0', u_reg_time TEXT, u_logined TEXT, u_role TEXT )");

        db.execSQL("CREATE TABLE device (d_id INTEGER PRIMARY KEY AUTOINCREMENT, d_userid INTEGER, d_name TEXT, d_dev_type TEXT, d_is_share_device TEXT, d_devid TEXT, d_pwd TEXT, d_reg_time TEXT )");

        // mappingid reuses d_id as its key name; deleteMapping removes its rows by mid.
        db.execSQL("CREATE TABLE mappingid (d_id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops user and device with all their rows before onCreate rebuilds the schema, so the
        // data they hold is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS user");

        db.execSQL("DROP TABLE IF EXISTS device");

        onCreate(db);
    }
}
