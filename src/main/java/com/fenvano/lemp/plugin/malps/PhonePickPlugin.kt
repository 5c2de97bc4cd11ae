/*
 * Lets the user pick a phone contact and returns its display name and number. executeWithParam
 * starts the picker only when param.callback is present. onActivityResult queries the picked URI
 * for two columns and always calls back. It sends result false with empty strings when the request
 * code differs, the user cancels, or no cursor is returned.
 */
package com.fenvano.lemp.plugin.malps

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import android.widget.Toast

import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONException
import org.json.JSONObject

class PhonePickPlugin : LPCPlugin() {
    private val tag = PhonePickPlugin::class.java.simpleName
    /**
     * Matches the picker launch in onActivityResult.
     */
    private val requestCode = 32517
    private var callbackName = "callback"

    override fun executeWithParam(obj: JSONObject?) {
        if (obj != null && obj.has("param")) {
            // 실제 전달받을 값이 있는 부분의 Json을 불러온다.
            val subObject = obj.getJSONObject("param")
            if (subObject.has("callback")) {
                callbackName = subObject.getString("callback")
                val i = Intent(Intent.ACTION_PICK)
                i.data = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                startActivityForResultFromPlugin(i, requestCode)
            }
        }
    }

    override fun onActivityResult(reqCode: Int, resCode: Int, intent: Intent?) {
        var name = ""
        var phoneNumber = ""
        val resultObject = JSONObject()
        var isSuccess = false
        // Both the request code and RESULT_OK must match; otherwise the empty failure result below
        // is still sent.
        if (reqCode == requestCode && resCode == Activity.RESULT_OK) {
            val contactData = intent?.data
            // The projection order fixes the indexes read below: 0 is DISPLAY_NAME and 1 is
            // NUMBER.
            val cursor: Cursor? = activity.contentResolver
                .query(contactData!!, arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
            if (cursor != null) {
                // Only the first row is read.
                cursor.moveToFirst()
                name = cursor.getString(0)
                phoneNumber = cursor.getString(1)
                cursor.close()
                isSuccess = true
            } else {
                Toast.makeText(activity, "주소록을 가져올수 없습니다.", Toast.LENGTH_SHORT).show()
            }
        }

        try {
            resultObject.put("result", isSuccess)
            // error_message is always empty, even when result is false.
            resultObject.put("error_message", "")
            resultObject.put("name", name)
            resultObject.put("phoneNumber", phoneNumber)

        } catch (e: JSONException) {
            ExceptionLogger.logException(tag, e)
        }
        listener?.resultCallback("callback", callbackName, resultObject)
    }
}
