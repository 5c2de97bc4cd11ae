/*
 * Holds one process-wide DeviceInfoDbHelper for "deviceInfo.db" at schema version 1. getInstance
 * creates it on first use, and peekInstance returns null until then. The message and uuid paths
 * delegate to the helper, which opens its own handles. countEntries and insertRow instead open a
 * handle through openDatabase, store it in the database field and use it directly.
 */
package com.velsavio.ldcc.wave.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DeviceInfoManager {

    static private DeviceInfoManager       instance 	= null;
    static private String 	        TAG 		= "WaveDB";

    private DeviceInfoDbHelper dbHelper;
    private SQLiteDatabase 	database		= null;

    private DeviceInfoManager(Context context) {
        dbHelper = new DeviceInfoDbHelper(context, "deviceInfo.db", null, 1);
    }

    /**
     * Mode 0 requests a writable handle and any other value a readable one. Each call reassigns
     * the field, and the result is false only when the helper hands back null.
     */
    private boolean openDatabase(int iOpenMode){

        if (database != null) {
            Log.i(TAG, "already open!!  - close and reopen");
        }

        if(iOpenMode == 0) {
            database = dbHelper.getWritableDatabase();
        }else {
            database = dbHelper.getReadableDatabase();
        }

        return (database == null) ? false : true;
    }

    static synchronized public DeviceInfoManager peekInstance() {
        return instance;
    }

    /**
     * Being synchronized stops two threads that call first at the same time from building two
     * helpers. The context passed on that first call is the only one used. Later contexts are
     * ignored.
     */
    static synchronized public DeviceInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoManager(context);
        }
        return instance;
    }

    public long countEntries(String tableName) {
        if (openDatabase(1)) {
            return DatabaseUtils.queryNumEntries(database, tableName);
        }
        return 0;
    }

    public int getMessageState(String docId){
        return dbHelper.getMessageStateById(docId);
    }

    public synchronized DeviceInfoDbHelper getHelper() {
        return dbHelper;
    }

    /**
     * Runs the insert inside a transaction. If insertOrThrow fails, for example on a duplicate
     * MESSAGE_INFO doc_id, the SQLException is logged and rethrown. The finally block then ends
     * the transaction without success, which rolls it back, so true is returned only after a
     * committed insert.
     */
    public boolean insertRow(String tableName, ContentValues contentValues){
        try {
            openDatabase(0);
            database.beginTransaction();
            database.insertOrThrow(tableName, null, contentValues);
            database.setTransactionSuccessful();
            Log.d(TAG, "insertOne with contentvalues success.");
        } catch (SQLException e) {
            Log.e(TAG, "SQLException "+e);
            throw e;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Takes the state first and the doc_id second, the reverse of
     * DeviceInfoDbHelper.setMessageState, and swaps them when delegating.
     */
    public void updateMessageState(int messageState, String docId) {
        dbHelper.setMessageState(docId,messageState);
    }
}
