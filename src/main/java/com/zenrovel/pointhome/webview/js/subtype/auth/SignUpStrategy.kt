/*
 * Handles a sign-up message, just as the sign-in strategy does, but calls
 * SessionFunctions.webRequestSignUp. The wrapped response, with the page's "callback" value, goes
 * to the callback given at construction.
 */
package com.zenrovel.pointhome.webview.js.subtype.auth

import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.network.entity.SessionFunctions
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * @description: This class handles the sign-up process using a strategy pattern, which operates on a JSON object.
 */
internal class SignUpStrategy(
    private val callback: (JSONObject) -> Unit,
) : SubTypeStrategy {

    private suspend fun handleSignUp(jsonObject: JSONObject) {
        val encrypted = jsonObject.toStringValue(key = "parameter")
        // This local holds the callback name from the message and shadows the callback field, so
        // the field is reached through this.callback.
        val callback = jsonObject.toStringValue(key = "callback")

        val callbackParam = JSONObject()
        val response = SessionFunctions.webRequestSignUp(cont = encrypted)
        this.callback(
            callbackParam.putResultAndCallback(
                response = response,
                callback = callback
            )
        )
    }

    /**
     * Launches on Dispatchers.IO in a fresh scope and returns at once. The caller neither waits
     * for the sign-up request nor sees any exception it throws.
     */
    override suspend fun execute(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            handleSignUp(jsonObject = jsonObject)
        }
    }
}
