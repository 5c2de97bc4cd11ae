/*
 * Stores the SDK's device settings, login and permission flags, and pushed messages in one SQLite
 * database with three tables. DEVICEINFO is meant to hold exactly one row, which onCreate inserts.
 * Each DEVICEINFO setter updates with no WHERE clause, and each getter reads the whole column and
 * keeps the last row it sees, so every pair acts on that single row. WAVE holds the isAllow flag,
 * and MESSAGE_INFO holds one row per doc_id with a message_state. Each method opens its own handle
 * through getReadableDatabase or getWritableDatabase, so callers only construct the helper and
 * call methods.
 */
package com.velsavio.ldcc.wave.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceInfoDbHelper extends SQLiteOpenHelper {
    /**
     * The caller supplies the file name, cursor factory and schema version; DeviceInfoManager
     * passes "deviceInfo.db", no factory and version 1, and SQLiteOpenHelper compares that version
     * with the stored one to decide between onCreate and onUpgrade.
     */
    public DeviceInfoDbHelper (Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    /**
     * Runs once, when the database file does not yet exist. The seed INSERT gives values by column
     * position: thirteen empty strings for serverURL through package_nm, then created = 0 and
     * wave_mode = 2. The setters only UPDATE, so without this row they would change nothing, and
     * the getters would return their fallbacks ("" or 0) forever. MESSAGE_INFO gives each new
     * message a message_state of 1 unless the insert supplies one. Its doc_id is the primary key,
     * so a second insert with the same doc_id fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //wave 시작시 로그인 여부
        db.execSQL("CREATE TABLE WAVE (isLogin INT(1) default 0, uID TEXT default NULL, isAllow INT(1) default 0);");
        //사용자 DEVICE 로 읽은 정보들
        db.execSQL("CREATE TABLE DEVICEINFO (serverURL TEXT, uuid TEXT, cust_no TEXT, agent_id TEXT, fcm_token TEXT, device_type TEXT, device_model TEXT, os_type_code TEXT,os_ver TEXT,app_ver TEXT,sdk_ver TEXT,create_at TEXT,package_nm TEXT,created INT(1),wave_mode INT(1));");
        //메시지 테이블
        db.execSQL("CREATE TABLE MESSAGE_INFO (doc_id TEXT PRIMARY KEY, agent_id TEXT, create_at TEXT,cmp_nm TEXT,push_type TEXT,txt_dtl_tl TEXT,txt_dtl_cn TEXT,link TEXT,inapp_noti_image TEXT,popup_image TEXT,message_state INT(1) default 1,inapp_link TEXT);");
        //init data
        db.execSQL("INSERT INTO DEVICEINFO VALUES('','','','','','','','','','','','','',0,2);");

    }

    /**
     * Called when the requested version is higher than the stored one. It drops all three tables
     * and rebuilds them through onCreate, so the stored uuid, every setting and all messages are
     * lost, and DEVICEINFO returns to its seeded row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS MESSAGE_INFO");
        db.execSQL("DROP TABLE IF EXISTS DEVICEINFO");
        db.execSQL("DROP TABLE IF EXISTS WAVE");
        onCreate(db);
    }

    /**
     * The loop keeps the value from the last row read. With the single seeded row this is that
     * row's value, and with no rows the initial "" is returned. A column set to null through the
     * setter comes back as null, not "".
     */
    public String getServerUrl(){

        String return_value ="";
        String querryStr = "SELECT serverURL FROM DEVICEINFO";
        // rawQuery with no selection arguments, because the SQL has no placeholders and reads the
        // column from every row.
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    /**
     * getWritableDatabase sits outside the try, so a failure to open the database reaches the
     * caller. Only errors from the update itself are caught and printed, and in that case the old
     * value stays in place.
     */
    public void setServerUrl(String uSeerver) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("serverURL",uSeerver);

            // The null WHERE clause and null arguments make the update apply to every row. That is
            // the single seeded row, so no key is needed to find it.
            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * UuidUtils.getWaveUuid calls this first. The seeded "" counts as "no id yet" there, and it
     * then generates an id and stores it through setUuid.
     */
    public String getUuid(){

        String return_value ="";
        String querryStr = "SELECT uuid FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    /**
     * Writes the identifier that getUuid returns on later calls. Once it is non-empty, UuidUtils
     * reuses it instead of generating a new one.
     */
    public void setUuid(String uuid) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("uuid",uuid);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getCustNo(){

        String return_value ="";
        String querryStr = "SELECT cust_no FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setCustNo(String custNo) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("cust_no",custNo);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getAgentId(){

        String return_value ="";
        String querryStr = "SELECT agent_id FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setAgentId(String agentId) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("agent_id",agentId);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns "" until setFcmToken has stored a token, because the seed row holds an empty string
     * here.
     */
    public String getFcmToken(){

        String return_value ="";
        String querryStr = "SELECT fcm_token FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setFcmToken(String fcmToken) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("fcm_token",fcmToken);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getDeviceType(){

        String return_value ="";
        String querryStr = "SELECT device_type FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setDeviceType(String deviceType) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("device_type",deviceType);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getDeviceModel(){

        String return_value ="";
        String querryStr = "SELECT device_model FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setDeviceModel(String deviceModel) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("device_model",deviceModel);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getOsTypeCode(){

        String return_value ="";
        String querryStr = "SELECT os_type_code FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setOsTypeCode(String osTypeCode) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("os_type_code",osTypeCode);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getOsVer(){

        String return_value ="";
        String querryStr = "SELECT os_ver FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setOsVer(String osVer) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("os_ver",osVer);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getAppVer(){

        String return_value ="";
        String querryStr = "SELECT app_ver FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setAppVer(String appVer) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("app_ver",appVer);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getSdkVer(){

        String return_value ="";
        String querryStr = "SELECT sdk_ver FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setSdkVer(String sdkVer) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("sdk_ver",sdkVer);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads create_at, which setCreateAt fills; it has no link to the integer column created read
     * by getCreated.
     */
    public String getCreateAt(){

        String return_value ="";
        String querryStr = "SELECT create_at FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setCreateAt(String createdAt) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("create_at",createdAt);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the package_nm column. Its setter is setPackageName, which has no "Value" suffix.
     */
    public String getPackageNameValue(){

        String return_value ="";
        String querryStr = "SELECT package_nm FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getString(0);
        }

        cursor.close();
        return return_value;
    }

    public void setPackageName(String pk) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("package_nm",pk);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses getInt, so the seeded 0 is returned until setCreated stores another number. The initial
     * 0 is also returned if DEVICEINFO is empty.
     */
    public int getCreated(){

        int return_value =0;
        String querryStr = "SELECT created FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getInt(0);
        }

        cursor.close();
        return return_value;
    }

    public void setCreated(int created) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("created",created);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The seed row sets wave_mode to 2, so this returns 2 until setWaveMode changes it. The 0
     * fallback appears only when DEVICEINFO has no rows.
     */
    public int getWaveMode(){

        int return_value =0;
        String querryStr = "SELECT wave_mode FROM DEVICEINFO";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getInt(0);
        }

        cursor.close();
        return return_value;
    }

    /**
     * Stored as an integer through ContentValues.put(String, Integer) and, like the other setters,
     * applied to the whole table.
     */
    public void setWaveMode(int waveMode) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("wave_mode",waveMode);

            db.update("DEVICEINFO",values, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onCreate creates WAVE with no rows, so until a row is inserted (for example through
     * DeviceInfoManager.insertRow) the loop never runs and the result is 0. If several rows exist,
     * the last one read decides the result.
     */
    public int getAllowed(){

        int return_value =0;
        String querryStr = "SELECT isAllow FROM WAVE";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, null);
        while (cursor.moveToNext()) {
            return_value = cursor.getInt(0);
        }

        cursor.close();
        return return_value;
    }

    /**
     * Returns 0 when no message has this doc_id, which differs from the column default of 1 that a
     * freshly stored message gets. String.valueOf turns a null docId into the text "null", so the
     * query then matches no row instead of receiving a null bind argument.
     */
    public int getMessageStateById(String docId){

        int return_value =0;
        String querryStr = "SELECT message_state FROM MESSAGE_INFO WHERE doc_id=?";
        Cursor cursor = getReadableDatabase().rawQuery(querryStr, new String[]{String.valueOf(docId)});
        while (cursor.moveToNext()) {
            return_value = cursor.getInt(0);
        }

        cursor.close();
        return return_value;
    }

    /**
     * Changes only the row whose doc_id matches, and since doc_id is the primary key that is at
     * most one row. An unknown doc_id updates nothing and raises no error.
     */
    public void setMessageState(String docId, int messageState) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("message_state",messageState);

            db.update("MESSAGE_INFO", values, "doc_id=?", new String[]{String.valueOf(docId)});
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every message but keeps the MESSAGE_INFO table and leaves the DEVICEINFO and WAVE
     * rows untouched. Unlike the setters, it does not catch exceptions.
     */
    public void deleteAllMessages(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from MESSAGE_INFO;");
    }
}
