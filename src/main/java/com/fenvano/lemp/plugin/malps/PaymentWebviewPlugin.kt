/*
 * Launches PaymentWebviewActivity with a payment URL and POST body, then turns its outcome into a
 * callback result. executeWithParam stores callback, payUrl and postData in fields and starts the
 * activity for result under requestCode. If either string is empty, it reports CANCEL at once
 * instead. onActivityResult accepts only that request code and forwards the returned code to
 * sendResult.
 */
package com.fenvano.lemp.plugin.malps

import android.content.Intent
import android.text.TextUtils

import com.fenvano.lemp.util.ExceptionLogger
import com.fenvano.lemp.view.PaymentWebviewActivity
import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONException
import org.json.JSONObject

class PaymentWebviewPlugin : LPCPlugin() {
    private val tag = PaymentWebviewPlugin::class.java.simpleName

    /**
     * Codes travel as ordinals (SUCCESS 0, FAIL 1, CANCEL 2), so reordering the constants changes
     * the values callers receive.
     */
    enum class PaymentResult {
        SUCCESS,                        // 0
        FAIL,                           // 1
        CANCEL                          // 2
    }

    private var payUrl = ""
    private var postData = ""
    private var callbackName = ""
    /**
     * Marks this plugin's launch, and onActivityResult ignores results carrying any other request
     * code.
     */
    private val requestCode = 32519

    private fun sendResult(resultCode: Int) {
        val resultObject = JSONObject()
        try {
            // Only SUCCESS yields true. For example, a returned code of 1 gives result false with
            // code 1.
            resultObject.put("result", PaymentResult.SUCCESS.ordinal == resultCode)
            resultObject.put("code", resultCode)
        } catch (e: JSONException) {
            ExceptionLogger.logException(tag, e)
        }
        listener.resultCallback("callback", callbackName, resultObject)
    }

    override fun executeWithParam(param: JSONObject?) {
        if (param != null) {
            if (param.has("param")) {
                val subObject = param.getJSONObject("param")
                if (subObject.has("callback")) {
                    callbackName = subObject.getString("callback")
                }

                // Both values are read in one try, so a missing payUrl also leaves postData
                // unread. Fields that are not read keep their values from a previous call.
                try {
                    payUrl = subObject.getString("payUrl")
                    postData = subObject.getString("postData")
                } catch (e: JSONException) {
                    ExceptionLogger.logException(tag, e)
                }
            }

            if (TextUtils.isEmpty(payUrl).not() && TextUtils.isEmpty(postData).not()) {
                val intent = Intent(activity, PaymentWebviewActivity::class.java)
                intent.putExtra("payUrl", payUrl)
                intent.putExtra("postData", postData)
                startActivityForResultFromPlugin(intent, requestCode)
            } else {
                sendResult(PaymentResult.CANCEL.ordinal)
            }
        }
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == reqCode) {
            if (null != data) {
                // A missing code extra defaults to CANCEL, and the activity's resultCode argument
                // is not consulted.
                val receivedResultCode = data.getIntExtra("code", PaymentResult.CANCEL.ordinal)
                sendResult(receivedResultCode)
            } else {
                sendResult(PaymentResult.CANCEL.ordinal)
            }
        }
    }
}
