/*
 * Runs SQL against one shared Android SQLiteDatabase handle for callers that pass SQL text and
 * JSON arguments, and answers most calls with a JSON string. The handle, the last opened name and
 * the transaction flag are static, so every instance, including the one from getInstance, sees the
 * same database. openDatabase has to run before any query or write, and the transaction calls go
 * in the order begin, writes, then commitTransaction, endTransaction or rollbackTransaction. The
 * query and write methods catch their exceptions and report them in their result, as a result flag
 * and exception_msg in the JSON methods or a false return in the boolean ones.
 */
package com.bralavio.lemp.core.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.provider.LPCLocalFileProvider;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteInterface {

    /**
     * Created when the class loads, so getInstance normally returns this object; its null check
     * builds another only if this field is null.
     */
    private static SqliteInterface instance = new SqliteInterface();
    public static SqliteInterface getInstance() {
        if ( instance == null ) {
            instance = new SqliteInterface();
        }
        return instance;
    }

    /**
     * Prefix put in front of any database name that does not contain "sdcard"; openDatabase and
     * rollbackTransaction both apply this rule, so the name "lemp" opens URI_PREFIX + "lemp".
     */
    private static String packageName     = LPCLocalFileProvider.URI_PREFIX;
    private static String defaultDbName   = "lemp";
    /**
     * Holds the name given to the last openDatabase call so rollbackTransaction can reopen the
     * same file after closing it.
     */
    private static String lastDbName = defaultDbName;
    private static SQLiteDatabase sqliteDb = null;
    /**
     * Set by beginTransaction and cleared by endTransaction, commitTransaction and
     * rollbackTransaction; while it is set, openDatabase returns false instead of closing the
     * handle that holds the open transaction.
     */
    private static boolean btransaction = false;
    /**
     * Single-thread executor handed out by getCurrentThread, so tasks submitted to it run one at a
     * time on one thread; no method here submits work to it.
     */
    private static Executor currentThread = Executors.newSingleThreadExecutor();
    private static String TAG = "SqliteInterface";

    public SqliteInterface() {
    }

    /**
     * Text placed in exception_msg when a method finds that no database is open.
     */
    public final String MSGERR1 = "데이터베이스 오픈이 필요합니다.";

    /**
     * Runs SQL that takes no arguments and returns {"result", "exception_msg",
     * "result_set":{"rows":[...]}}. Every column is read with getString, so a row with id 1 and a
     * NULL name comes back as {"id":"1","name":"null"}.
     */
    public String executeSelect( String sql ) {
        Logger.i( TAG, "executeSelect:" + sql );
        JSONObject returnObject = new JSONObject();
        JSONObject returnSetObject = new JSONObject();
        JSONArray rows = new JSONArray(); //결과값을 저장할 레코드 셋 배열 초기화

        try {
            // The rows array goes into the result before it is filled, and because the JSONObject
            // keeps that same array, rows appended in the loop below show up in the returned
            // string.
            returnSetObject.put( "rows", rows );
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
            returnObject.put( "result_set", returnSetObject );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sqliteDb == null) {
            try {
                returnObject.put("result", false);
                returnObject.put("exception_msg", MSGERR1);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        Cursor cursor = null;
        try {
            cursor = sqliteDb.rawQuery( sql, null );
            // Column positions are found once, before the loop, so rows are not searched by name.
            // Each row object is keyed by column name, so two result columns with the same name
            // leave a single key, and the later put replaces the earlier one.
            String[] fileds = cursor.getColumnNames();
            int[] fileds_index = new int[fileds.length];
            for ( int i = 0; i < fileds.length; i++ ) {
                fileds_index[ i ] = cursor.getColumnIndex( fileds[ i ] );
            }

            while ( cursor.moveToNext() ) {
                JSONObject rowObject = new JSONObject();
                for ( int i = 0; i < fileds.length; i++ ) {
                    // getString gives null for SQL NULL; that case is stored as the text "null"
                    // rather than JSON null, so a NULL column and a text value "null" look the
                    // same to the caller.
                    if ( cursor.getString( fileds_index[ i ] ) != null ) {
                        rowObject.put( fileds[ i ], cursor.getString( fileds_index[ i ] ) );
                    } else {
                        rowObject.put( fileds[ i ], "null" );
                    }
                }
                // Rows are logged one by one only when Def.LOG_LEVEL is below 3.
                if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, rowObject.toString() ); }
                rows.put( rowObject );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                returnObject.put("result", false);
                returnObject.put("exception_msg", ex.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            // The cursor is closed whether reading finished or threw, and an error from close is
            // printed and ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnObject.toString();
    }

    /**
     * Like the one-argument form, but it binds positional arguments. Each JSON value becomes its
     * toString text, so [5, true] is passed as the strings "5" and "true".
     */
    public String executeSelect( String sql, JSONArray bindArgs ) {
        JSONObject returnObject = new JSONObject();
        JSONObject returnSetObject = new JSONObject();
        JSONArray rows = new JSONArray(); //결과값을 저장할 레코드 셋 배열 초기화

        try {
            returnSetObject.put( "rows", rows );
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
            returnObject.put( "result_set", returnSetObject );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sqliteDb == null) {
            try {
                returnObject.put("result", false);
                returnObject.put("exception_msg", MSGERR1);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        Logger.i( TAG, "executeSelect:" + sql + "    " +
                                        bindArgs );
        String[] selectionArgs = null;

        try {
            // With an empty array selectionArgs stays null, which rawQuery accepts for SQL without
            // placeholders.
            if ( bindArgs.length() > 0 ) {
                selectionArgs = new String[bindArgs.length()];
                for (int i = 0; i < selectionArgs.length; i++) {
                    selectionArgs[i] = bindArgs.get(i).toString();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            try {
                returnObject.put("result", false);
                returnObject.put("exception_msg", ex.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Cursor cursor = null;
        try {
            cursor = sqliteDb.rawQuery( sql, selectionArgs );
            String[] fileds = cursor.getColumnNames();
            int[] fileds_index = new int[fileds.length];
            for ( int i = 0; i < fileds.length; i++ ) {
                fileds_index[ i ] = cursor.getColumnIndex( fileds[ i ] );
            }
            // Logs how many rows the cursor holds before they are converted.
            Logger.i( TAG, "getCount:" + cursor.getCount() );

            long loggedRowNumber = 0;
            while ( cursor.moveToNext() ) {
                JSONObject rowObject = new JSONObject();
                for ( int i = 0; i < fileds.length; i++ ) {
                    if ( cursor.getString( fileds_index[ i ] ) != null ) {
                        rowObject.put( fileds[ i ], cursor.getString( fileds_index[ i ] ) );
                    } else {
                        rowObject.put( fileds[ i ], "null" );
                    }
                }
                // loggedRowNumber only numbers the logged rows. It is incremented only when logging is on.
                if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, loggedRowNumber++ + ":" + rowObject.toString() ); }
                rows.put( rowObject );
            }
            returnObject.put("result", true);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                returnObject.put("result", false);
                returnObject.put("exception_msg", ex.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole result is logged only at low log levels, since it repeats every row.
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, returnObject.toString() ); }
        return returnObject.toString();
    }

    /**
     * Compiles the statement once, binds the arguments and executes it. affected_number is set to
     * 1 after a successful execute and to 0 after a failure; it is not a row count from the
     * database.
     */
    public String executeInsert( String sql, JSONArray bindArgs ){
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, "executeSql:" + sql + "   " + bindArgs ); }
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
            returnObject.put( "affected_number", "" );
        }catch ( Exception e ){
            e.printStackTrace();
        }
        if ( sqliteDb == null ) {
            //오픈하지않았을때는 체크
            Logger.i( TAG, "executeSelect need to open db!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", MSGERR1 );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }

        SQLiteStatement stmt = null;
        // A null argument array gives a count of 0, so nothing is bound.
        int rowCount = bindArgs != null ? bindArgs.length() : 0;

        try{

            // The statement is compiled once, and arguments bind to positions starting at 1. A
            // JSON String goes to bindString, JSONObject.NULL (whose equals(null) is true) goes to
            // bindNull, a boolean is bound as 1 or 0, an Integer or Long through bindLong, and
            // any other number through bindDouble.
            stmt = sqliteDb.compileStatement(sql);
            bind(stmt, bindArgs, rowCount);

            // A thrown exception sets result false and puts e.toString() in exception_msg, which
            // includes the exception class name, unlike executeSelect, which stores only
            // getMessage().
            stmt.execute();
            returnObject.put( "result", true );
            try {
                returnObject.put( "affected_number", 1 );
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch ( Exception e ) {
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", e.toString() );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {
                returnObject.put( "affected_number", 0 );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } finally {
            if (stmt != null ) {
                // The compiled statement is closed in finally so it is released after both success
                // and failure.
                stmt.close();
            }
        }

        return returnObject.toString();
    }

    /**
     * Same steps as executeInsert, but the reply has only result and exception_msg, with no
     * affected_number.
     */
    public String executeSql( String sql, JSONArray bindArgs ){
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, "executeSql:" + sql + "   " + bindArgs); }
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
        }catch ( Exception e ){
            e.printStackTrace();
        }
        if ( sqliteDb == null ) {
            //오픈하지않았을때는 체크
            Logger.i( TAG, "executeSelect need to open db!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", MSGERR1 );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }

        SQLiteStatement stmt = null;
        int rowCount = bindArgs != null ? bindArgs.length() : 0;
        try {
            // Binding follows the same rules as executeInsert: strings are bound as text,
            // JSONObject.NULL as NULL, booleans as 1 or 0, integers as longs and other numbers
            // as doubles.
            stmt = sqliteDb.compileStatement(sql);
            bind(stmt, bindArgs, rowCount);
            stmt.execute();

        } catch ( Exception e ) {
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", e.toString() );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        } finally {
            if (stmt != null ) {
                stmt.close();
            }
        }

        return returnObject.toString();
    }

    /**
     * Passes the SQL straight to execSQL with no arguments. execSQL returns no rows, so this form
     * suits statements such as CREATE TABLE, not queries.
     */
    public String executeSql( String sql ){
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, "executeSql:" + sql); }
        JSONObject returnObject= new JSONObject();
        try {
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
        }catch ( Exception e ){
            e.printStackTrace();
        }
        if ( sqliteDb == null ) {
            //오픈하지않았을때는 체크
            Logger.i( TAG, "executeSelect need to open db!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", MSGERR1 );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }

        try {
            sqliteDb.execSQL( sql );
        } catch ( Exception e ) {
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", e.toString() );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return returnObject.toString();
    }

    /**
     * Returns false and changes nothing while btransaction is set. Otherwise it closes any open
     * handle and opens the named file, creating it if needed. A name containing "sdcard" anywhere,
     * such as "/sdcard/app/data.db", is used as a full path, and any other name is appended to
     * packageName.
     */
    public boolean openDatabase( String dbFileName ) {
        if ( btransaction == true ){
            return false;
        }
        if ( sqliteDb != null ){
            sqliteDb.close();
            Logger.i( TAG, "already open!!  - close and reopen" );
        }

        // Recorded before the open so rollbackTransaction later reopens this same name.
        lastDbName = dbFileName;
        if ( dbFileName.contains( "sdcard" )) {
            sqliteDb = SQLiteDatabase.openDatabase( lastDbName, null, SQLiteDatabase.CREATE_IF_NECESSARY );
            Logger.i( TAG, "openDatabase (" + lastDbName + ") : " + sqliteDb.toString() );
        } else {
            sqliteDb = SQLiteDatabase.openDatabase( packageName + lastDbName, null, SQLiteDatabase.CREATE_IF_NECESSARY );
            Logger.i( TAG, "openDatabase (" + packageName + lastDbName + ") : " + sqliteDb.toString() );
        }

        if ( sqliteDb == null )
            return false;
        return true;
    }

    /**
     * Returns true whether or not a database was open. Clearing the handle makes later calls see
     * no open database, and btransaction is not reset here.
     */
    public boolean closeDatabase() {
        if ( sqliteDb == null ){
            Logger.i( TAG, "already closed!!" );
            return true;
        }
        sqliteDb.close();
        sqliteDb = null;
        Logger.i( TAG, "closeDatabase!!" );
        return true;
    }

    /**
     * If the flag shows a transaction is already open, that one is ended first, which commits it
     * only if it was marked successful and otherwise rolls it back. A new transaction then begins.
     * False means no database is open or beginning threw.
     */
    public boolean beginTransaction(){
        if ( sqliteDb == null ){
            Logger.i( TAG, "beginTransaction sqliteDb==null" );
            return false;
        }
        try {
            if ( btransaction == true ){
                Logger.i( TAG, "already started!!" );
                sqliteDb.endTransaction();
            }
            btransaction = true;
            sqliteDb.beginTransaction();
            Logger.i( TAG, "beginTransaction!!" );
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only marks the current transaction to be committed; the changes are not written until
     * endTransaction or commitTransaction ends it. Returns false when no transaction is flagged.
     */
    public boolean setTransactionSuccessful(){
        if ( sqliteDb == null ){
            Logger.i( TAG, "endTransaction sqliteDb==null" );
            return false;
        }
        try{
            if ( btransaction == false ){
                Logger.i( TAG, "btransaction is null!!" );
                return false;
            }
            sqliteDb.setTransactionSuccessful();
            Logger.i( TAG, "setTransactionSuccessful!!" );
            return  true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ends the current transaction, committing it if setTransactionSuccessful was called since it
     * began and rolling it back otherwise, then clears the flag.
     */
    public boolean endTransaction(){
        if ( sqliteDb == null ){
            Logger.i( TAG, "endTransaction sqliteDb==null" );
            return false;
        }
        Logger.i( TAG, "endTransaction" );
        sqliteDb.endTransaction();
        btransaction = false;
        return true;
    }

    /**
     * Marks success and ends the transaction in one call, so begin, writes and commitTransaction
     * make a full commit. A false flag is only logged; the call still tries to mark and end.
     */
    public boolean commitTransaction(){
        if ( sqliteDb == null ){
            Logger.i( TAG, "commit sqliteDb == null" );
            return false;
        }
        if ( btransaction == false ){
            Logger.i( TAG, "commit  btransaction == false" );
        }

        try{
            sqliteDb.setTransactionSuccessful();
            Logger.i( TAG, "commit" );
            return true;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            // endTransaction runs and the flag is cleared even when setTransactionSuccessful
            // threw. In that case the transaction ends without being committed; outside a
            // transaction there is none to end, and the false above reaches the page.
            if ( sqliteDb.inTransaction() ) sqliteDb.endTransaction();
            btransaction = false;
        }
    }

    /**
     * Ends the transaction without marking it successful, so its changes are discarded, then
     * closes the handle and opens it again. The flag is cleared first, so it is already false if
     * any later step throws and false is returned.
     */
    public boolean rollbackTransaction(){
        Logger.i( TAG, "rollback Enter" );

        if ( sqliteDb == null ){
            Logger.i( TAG, "rollback sqliteDb == null" );
            return false;
        }
        try{
            if ( btransaction == false ){
                Logger.i( TAG, "rollback  btransaction == false" );
            }
            btransaction = false;
            sqliteDb.endTransaction();

            sqliteDb.close();

            // Uses the same "sdcard" rule as openDatabase, so the handle comes back pointing at
            // lastDbName.
            sqliteDb = SQLiteDatabase.openDatabase( lastDbName.contains( "sdcard" ) ? lastDbName : packageName+lastDbName, null, SQLiteDatabase.CREATE_IF_NECESSARY );

            Logger.i( TAG, "rollback" );
            return true;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the shared handle, which is null while no database is open. Work done directly on it
     * does not update btransaction.
     */
    public SQLiteDatabase getDatabaseHandle() {
        Logger.d( TAG, "Handle : " + sqliteDb );
        return sqliteDb;
    }

    /**
     * Hands out the shared single-thread executor, which is created once with the class and never
     * replaced here.
     */
    public Executor getCurrentThread() {
        return currentThread != null ? currentThread : null;
    }

    /**
     * Each JSON object becomes one row inserted by its own call. Strings, numbers, booleans and
     * JSON null are copied into the row. Nested objects are skipped, so those columns take their
     * defaults. If an object fails partway through, the rows inserted before it remain unless a
     * transaction is open.
     */
    public boolean insert( String tableName, JSONArray jsonArray ) {
        // A null array or an element that is not a JSONObject throws inside the try, and the
        // method returns false.
        try{
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                ContentValues cv = new ContentValues();
                JSONObject jsonObject = jsonArray.getJSONObject( i );
                Iterator<?> json = jsonObject.keys();
                while ( json.hasNext() ) {
                    String key = (String ) json.next();
                    // Values are tested in a set order: text, then Integer or Long as a long, then
                    // any other Number such as 2.5 as a double, then Boolean, then JSON null.
                    // Testing Integer and Long before Number keeps whole numbers stored as
                    // integers.
                    if ( jsonObject.get( key ) instanceof String  ) {
                        cv.put( key, jsonObject.getString( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Integer || jsonObject.get( key ) instanceof Long ) {
                        cv.put( key, jsonObject.getLong( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Number ) {
                        cv.put( key, jsonObject.getDouble( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Boolean ) {
                        cv.put( key, jsonObject.getBoolean( key ) );
                    }
                    else if ( jsonObject.isNull( key ) ) {
                        cv.putNull( key );
                    }
                }
                sqliteDb.insert( tableName, null, cv );
            }
            return true;
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The where arguments are converted once, then each object in jsonArray is applied to the same
     * rows matched by whereClause. With several objects, later ones overwrite columns set by
     * earlier ones, so [{"a":1},{"a":2,"b":3}] leaves a=2 and b=3.
     */
    public boolean update( String tableName, String whereClause, JSONArray whereArgs, JSONArray jsonArray ) {
        try{

            // A String is kept as it is, an Integer goes through String.valueOf, and a Boolean
            // becomes "true" or "false". Any other type, such as a Long, a Double or JSON null,
            // leaves that slot null.
            String[] saWhereArgs = new String[ whereArgs.length() ];
            for ( int i = 0; i < whereArgs.length(); i++ ){
                if ( whereArgs.get( i ) instanceof String  ) {
                    saWhereArgs[ i ] =  whereArgs.getString( i );
                }
                else if ( whereArgs.get( i ) instanceof Integer ) {
                    saWhereArgs[ i ] =  String.valueOf( whereArgs.getInt( i ) );
                }
                else if ( whereArgs.get( i ) instanceof Boolean ) {
                    saWhereArgs[ i ] =  String.valueOf( whereArgs.getBoolean( i ) );
                }
            }

            for ( int i = 0; i < jsonArray.length(); i++ ) {
                ContentValues cv = new ContentValues();
                JSONObject jsonObject = jsonArray.getJSONObject( i );
                Iterator<?> json = jsonObject.keys();
                while ( json.hasNext() ) {
                    String key = (String ) json.next();
                    if ( jsonObject.get( key ) instanceof String  ) {
                        cv.put( key, jsonObject.getString( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Integer || jsonObject.get( key ) instanceof Long ) {
                        cv.put( key, jsonObject.getLong( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Number ) {
                        cv.put( key, jsonObject.getDouble( key ) );
                    }
                    else if ( jsonObject.get( key ) instanceof Boolean ) {
                        cv.put( key, jsonObject.getBoolean( key ) );
                    }
                    else if ( jsonObject.isNull( key ) ) {
                        cv.putNull( key );
                    }
                }
                // Each object becomes its own update call with the same where clause and
                // arguments.
                sqliteDb.update( tableName, cv, whereClause, saWhereArgs );
            }
            return true;
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Converts the where arguments the same way update does and makes one delete call. The number
     * of deleted rows is not returned; the result is true unless something threw.
     */
    public boolean delete( String tableName, String whereClause, JSONArray whereArgs ) {
        try{
            String[] saWhereArgs = new String[ whereArgs.length() ];
            for ( int i = 0; i < whereArgs.length(); i++ ){
                if ( whereArgs.get( i ) instanceof String  ) {
                    saWhereArgs[ i ] =  whereArgs.getString( i );
                }
                else if ( whereArgs.get( i ) instanceof Integer ) {
                    saWhereArgs[ i ] =  String.valueOf( whereArgs.getInt( i ) );
                }
                else if ( whereArgs.get( i ) instanceof Boolean ) {
                    saWhereArgs[ i ] =  String.valueOf( whereArgs.getBoolean( i ) );
                }
            }

            sqliteDb.delete( tableName, whereClause, saWhereArgs );

            return true;
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Binds by the same rules as executeInsert and reports the count from executeUpdateDelete, the
     * number of rows the UPDATE or DELETE changed. A failure, including one from having no open
     * database, leaves affected_number as "" and puts getMessage() in exception_msg.
     */
    public String updateDelete( String sql, JSONArray bindArgs ) {
        //sql update, delete문만 실행한다.
        JSONObject returnObject = new JSONObject();
        SQLiteStatement stmt=null;
        int rowCount = bindArgs != null ? bindArgs.length() : 0;
        try{

                stmt = sqliteDb.compileStatement(sql);
                bind(stmt, bindArgs, rowCount);
                int affectedRows = stmt.executeUpdateDelete();
                returnObject.put("affected_number", affectedRows);

                returnObject.put( "result", true );
                returnObject.put( "exception_msg", "" );

        }catch (Exception e){
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put("exception_msg", e.getMessage());
                returnObject.put( "affected_number", "" );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }finally {
            if (stmt != null ){
                stmt.close();
            }
        }
        return returnObject.toString();
    }

    /**
     * bindArgs is an array of argument arrays, and the one compiled statement is rebound and run
     * once for each. For example, "INSERT INTO t(a,b) VALUES(?,?)" with [[1,"x"],[2,"y"]] runs
     * twice.
     */
    public String executeBatchSql( String sql, JSONArray bindArgs ) {
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, "executeBatchSql:" + sql  + "   " + bindArgs); }
        JSONObject returnObject= new JSONObject();
        try {
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
        }catch ( Exception e ){
            e.printStackTrace();
        }
        if ( sqliteDb == null ) {
            //오픈하지않았을때는 체크
            Logger.i( TAG, "executeSelect need to open db!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", MSGERR1 );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }

        SQLiteStatement stmt=null;
        int rowCount = bindArgs != null ? bindArgs.length() : 0;
        if ( rowCount < 1 ) {
            Logger.i( TAG, "rowCount is 0!!" );
            try {
                returnObject.put( "result", false );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }
        try{

            stmt = sqliteDb.compileStatement(sql);
            // The loop stops at the first failing entry. Entries already run stay applied unless
            // the caller opened a transaction and then rolls it back.
            for ( int i = 0; i < rowCount; i++) {
                JSONArray innerArgs = bindArgs.getJSONArray( i );
                int innerRowCount = innerArgs.length();
                bind(stmt, innerArgs, innerRowCount);
                stmt.execute();
            }

            returnObject.put( "result", true );

        }catch (Exception e){
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", e.getMessage() );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }finally {
            if (stmt != null ){
                try {
                    stmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return returnObject.toString();
    }

    /**
     * Same loop as executeBatchSql, but it counts the entries that ran, so if the third of five
     * entries fails, affected_number is 2.
     */
    public String executeBatchInsert( String sql, JSONArray bindArgs ) {
        if ( Def.LOG_LEVEL < 3 ) { Logger.i( TAG, "executeBatchSql:" + sql  + "   " + bindArgs); }
        JSONObject returnObject= new JSONObject();
        try {
            returnObject.put( "result", true );
            returnObject.put( "exception_msg", "" );
            returnObject.put( "affected_number", "" );
        }catch ( Exception e ){
            e.printStackTrace();
        }
        if ( sqliteDb == null ) {
            //오픈하지않았을때는 체크
            Logger.i( TAG, "executeSelect need to open db!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", MSGERR1 );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }

        SQLiteStatement stmt=null;
        int rowCount = bindArgs != null ? bindArgs.length() : 0;
        if ( rowCount < 1 ) {
            Logger.i( TAG, "rowCount is 0!!" );
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", "binding values is 0" );
            }catch ( JSONException ex ){
                ex.printStackTrace();
            }
        }
        int affectedRows = 0;
        try {
            stmt = sqliteDb.compileStatement(sql);
            for ( int i = 0; i < rowCount; i++ ) {
                JSONArray innerArgs = bindArgs.getJSONArray(i);
                int innerRowCount = innerArgs.length();
                bind(stmt, innerArgs, innerRowCount);
                stmt.execute();
                affectedRows++;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            try {
                returnObject.put( "result", false );
                returnObject.put( "exception_msg", e.getMessage() );
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                // Written in finally so the count of entries already run is reported after a
                // failure as well.
                returnObject.put( "affected_number", affectedRows );
                if (stmt != null ) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnObject.toString();
    }

    /** Binds args 0..count-1 to the statement's positions from 1, by the rules executeInsert describes. */
    private static void bind(SQLiteStatement stmt, JSONArray args, int count) throws JSONException {
        // Positions start at 1 in SQLite, so argument i is bound at position i + 1.
        for ( int i = 0; i < count; i++) {
            if ( args.get(i) instanceof String ) {
                stmt.bindString( i + 1, args.getString(i) );
            } else if (args.get(i).equals(null)) {
                stmt.bindNull(i + 1);
            } else if (args.get(i) instanceof Boolean) {
                stmt.bindLong(i + 1, args.getBoolean(i) ? 1 : 0);
            } else if (args.get(i) instanceof Integer || args.get(i) instanceof Long) {
                stmt.bindLong(i + 1, args.getLong(i));
            } else {
                // Any value not matched above goes through getDouble. A nested array or object
                // cannot be read as a number, so the JSONException is thrown to the calling
                // method, which reports it in its result.
                stmt.bindDouble(i + 1, args.getDouble(i));
            }
        }
    }
}
