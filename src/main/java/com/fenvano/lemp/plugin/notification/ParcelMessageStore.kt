/*
 * Keeps parsed parcel records in a PARCEL_MESSAGE table of the SQLite database parcelMessageList,
 * accessed through the shared SqliteInterface. Every method opens that database, does its work and
 * closes it again. Constructing an instance makes sure the table exists. findParcel and
 * updateMessage let the listener replace an earlier record for the same parcel, and
 * takeAllMessages reads the table and then empties it. Errors are logged and swallowed, so callers
 * get null, a partial or empty list, or no write instead of an exception.
 */
package com.fenvano.lemp.plugin.notification

import android.content.ContentValues
import android.database.Cursor
import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.util.db.SqliteInterface
import com.bralavio.lemp.core.util.log.Logger

class ParcelMessageStore {

    companion object {
    }

    private val tag = ParcelMessageStore::class.java.simpleName
    /**
     * Runs on each construction, at the cost of one open and close of the database.
     */
    init {
        if(!isTableExists()) {
            createTable()
        }
    }

    /**
     * "create table if not exists" makes this harmless even when the table is already there.
     */
    private fun createTable() {
        var temp = ""
        if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {
            temp += SqliteInterface.getInstance().executeSql(
                "create table if not exists PARCEL_MESSAGE(" +
                        "_id integer primary key autoincrement, " +
                        "companyName text, " +
                        "companyCode text, " +
                        "parcelNo text, " +
                        "productName text, " +
                        "postTime long "+")")
            Logger.d(tag, "create db result :$temp")
            SqliteInterface.getInstance().closeDatabase()
        }
    }

    /**
     * Any exception yields false, which only leads to createTable and its "if not exists"
     * statement.
     */
    private fun isTableExists(): Boolean {
        var result = false;
        try {
            if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {
                val cursor: Cursor = SqliteInterface.getInstance().databaseHandle.rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = 'PARCEL_MESSAGE'",
                    null
                )
                if (cursor.count > 0) {
                    cursor.close()
                    result = true
                }
                cursor.close()
                SqliteInterface.getInstance().closeDatabase()
            }
        }catch(e: Exception) {
            ExceptionLogger.logException(tag, e)
        }
        return result
    }

    /**
     * Matches on companyName and parcelNo together. When several rows match, the loop keeps the
     * last one the cursor returns; no match gives null.
     */
    fun findParcel(parcelNo: String, company: String):ParcelMessage? {
        var message: ParcelMessage? = null
        try {
            if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {

                //param : 0 = table명, 1 = 필드명  , 2 = 조건, 3 = 조건값 , 4 = group by, 5 = having, 6 = order by
                val cursor = SqliteInterface.getInstance().databaseHandle.query(
                    "PARCEL_MESSAGE", null, "companyName=? AND parcelNo=?",
                    arrayOf(company, parcelNo), null, null, null
                )
                while (cursor.moveToNext()) {
                    // A null text column makes !! throw; the exception is logged and message keeps
                    // whatever it held before.
                    message = ParcelMessage(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("companyName"))!!,
                        cursor.getString(cursor.getColumnIndex("companyCode"))!!,
                        cursor.getString(cursor.getColumnIndex("parcelNo"))!!,
                        cursor.getString(cursor.getColumnIndex("productName"))!!,
                        cursor.getLong(cursor.getColumnIndex("postTime"))
                    )
                }
                SqliteInterface.getInstance().closeDatabase()
            }
        }catch(e: Exception) {
            ExceptionLogger.logException(tag, e)
        }
        return message
    }

    /**
     * Reads every row, then deletes them all before closing, so the table is empty afterwards. No
     * order by clause is given, so rows come back in whatever order SQLite returns.
     */
    fun takeAllMessages(): ArrayList<ParcelMessage> {
        var messageList = ArrayList<ParcelMessage>()
        try {
            if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {

                //param : 0 = 테이블 명, 1 = 출력할 컬럼, 2 = where문, 3 = where문의 ?에 들어갈 값
                val cursor: Cursor = SqliteInterface.getInstance().databaseHandle.query(
                    "PARCEL_MESSAGE",
                    null, null, null, null, null, null
                )
                while (cursor.moveToNext()) {
                    val pm = ParcelMessage(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("companyName"))!!,
                        cursor.getString(cursor.getColumnIndex("companyCode"))!!,
                        cursor.getString(cursor.getColumnIndex("parcelNo"))!!,
                        cursor.getString(cursor.getColumnIndex("productName"))!!,
                        cursor.getLong(cursor.getColumnIndex("postTime"))
                    )
                    messageList.add(pm)
                }

                // A failure while reading skips this delete and leaves the rows for the next call;
                // the rows read so far are still returned.
                SqliteInterface.getInstance().databaseHandle.delete("PARCEL_MESSAGE", null, null)
                SqliteInterface.getInstance().closeDatabase()
            }
        }catch(e: Exception) {
            ExceptionLogger.logException(tag, e)
        }

        return messageList
    }

    /**
     * _id is not written, so SQLite's autoincrement assigns it and message.id is ignored.
     */
    fun insertMessage(message: ParcelMessage) {
        try {
            if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {

                val values = ContentValues()
                values.put("companyName", message.companyName)
                values.put("companyCode", message.companyCode)
                values.put("parcelNo", message.parcelNo)
                values.put("productName", message.productName)
                values.put("postTime", message.msgTime)

                SqliteInterface.getInstance().databaseHandle.insert("PARCEL_MESSAGE", null, values)
                SqliteInterface.getInstance().closeDatabase()
            }
        }catch(e: Exception) {
            ExceptionLogger.logException(tag, e)
        }
    }

    fun updateMessage(message: ParcelMessage) {
        try {
            if (SqliteInterface.getInstance().openDatabase("parcelMessageList")) {

                val values = ContentValues()
                values.put("companyName", message.companyName)
                values.put("companyCode", message.companyCode)
                values.put("parcelNo", message.parcelNo)
                values.put("productName", message.productName)
                values.put("postTime", message.msgTime)

                // Overwrites all five data columns of the row whose _id equals message.id; an id
                // with no matching row changes nothing.
                SqliteInterface.getInstance().databaseHandle.update("PARCEL_MESSAGE", values, "_id=" + message.id, null)
                SqliteInterface.getInstance().closeDatabase()
            }
        }catch(e: Exception) {
            ExceptionLogger.logException(tag, e)
        }
    }
}
