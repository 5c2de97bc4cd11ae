/*
 * Adds or removes a WaterMarkView over the wrapper view of a MainFragment. The top-level id
 * selects SHOW_WATER_MARK or HIDE_WATER_MARK. Showing builds a full-size view styled from optional
 * param fields, then on the handler replaces any existing watermark child before adding the new
 * one. Both branches end by reporting the shown flag through the listener. findWaterMark returns
 * the first WaterMarkView child of the wrapper and is used both to replace and to hide it.
 */
package com.fenvano.lemp.plugin.malps

import android.view.View
import android.view.ViewGroup

import com.fenvano.lemp.util.ExceptionLogger
import com.fenvano.lemp.view.MainFragment
import com.fenvano.lemp.view.WaterMarkView
import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONException
import org.json.JSONObject

class WaterMarkPlugin : LPCPlugin() {
    private val tag = WaterMarkPlugin::class.java.simpleName
    private var callbackName = "callback"
    /**
     * This flag is what the callback reports. It is set before the posted view change actually
     * runs.
     */
    private var shown = false

    /**
     * Returns null when the fragment is not a MainFragment, when its wrapper is not a ViewGroup,
     * or when no WaterMarkView child is found.
     */
    private fun findWaterMark(): View? {
        if (fragment != null && fragment is MainFragment) {
            val fragment = this.fragment as MainFragment
            val wrapper = fragment.wrapper
            if (wrapper is ViewGroup) {
                for (i in 0..wrapper.childCount) {
                    val childView = wrapper.getChildAt(i)

                    if (childView is WaterMarkView) {
                        return childView
                    }
                }
            }
        }
        return null
    }

    private fun sendWaterMarkResult() {
        val resultObject = JSONObject()
        try {
            resultObject.put("result", shown)
        } catch (e: JSONException) {
            ExceptionLogger.logException(tag, e)
        }
        listener?.resultCallback("callback", callbackName, resultObject)
    }

    override fun executeWithParam(obj: JSONObject?) {
        if (obj != null && obj.has("param")) {
            val subObject = obj.getJSONObject("param")
            if (subObject.has("callback")) {
                callbackName = subObject.getString("callback")
                // id is read from the outer object, not from param, so a missing id throws
                // JSONException. Any id other than the two handled here produces no callback.
                val id = obj.getString("id")
                if (id == "SHOW_WATER_MARK") {
                    if (fragment != null && fragment is MainFragment){
                        val fragment = this.fragment as MainFragment
                        if (fragment.wrapper is ViewGroup) {
                            val context = activity
                            // Built with the activity as its context and sized MATCH_PARENT to
                            // cover the whole wrapper.
                            val waterMark = WaterMarkView(context)
                            waterMark.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT)

                            // Each style field is optional, and absent keys leave the values
                            // WaterMarkView already holds.
                            if (subObject.has("alpha")) {
                                waterMark.textAlpha = subObject.getDouble("alpha")
                            }
                            if (subObject.has("color")) {
                                waterMark.textColor = subObject.getString("color")
                            }

                            if (subObject.has("rotation")) {
                                waterMark.textRotation = subObject.getDouble("rotation")
                            }

                            if (subObject.has("size")) {
                                waterMark.textSize = subObject.getDouble("size")
                            }

                            if (subObject.has("markCount")) {
                                waterMark.markCount = subObject.getInt("markCount")
                            }

                            // Without text, no view is added and shown keeps its previous value,
                            // but a result is still sent.
                            if (subObject.has("text")) {
                                waterMark.setWaterMark(subObject.getString("text"))
                                shown = true
                                // The wrapper is changed on the handler's thread. Removing the
                                // found watermark first means repeated SHOW requests replace the
                                // view instead of stacking another.
                                handler.post {
                                    val oldView = findWaterMark()
                                    if (oldView != null) {
                                        val wrapper = fragment.wrapper as ViewGroup
                                        wrapper.removeView(oldView)
                                    }
                                    val wrapper = fragment.wrapper as ViewGroup
                                    wrapper.addView(waterMark)
                                }
                            }
                        }
                    }
                    // Reports the current shown flag, even when the fragment or wrapper checks
                    // above failed.
                    sendWaterMarkResult()
                } else if (id == "HIDE_WATER_MARK") {
                    // The lookup happens now, but the removal is posted to the handler. shown
                    // becomes false only when a watermark was found.
                    val view = findWaterMark()
                    if (view != null && fragment != null && fragment is MainFragment) {
                        handler.post {
                            val wrapper = (fragment as MainFragment).wrapper as ViewGroup
                            wrapper.removeView(view)
                        }
                        shown = false
                    }
                    sendWaterMarkResult()
                }
            }
        }
    }
}
