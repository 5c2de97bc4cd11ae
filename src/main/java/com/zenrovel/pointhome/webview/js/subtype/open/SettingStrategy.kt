/*
 * Opens a system screen or an external page named by the request's parameter string. handleSetting
 * picks one of four launch routes from the form of that string, tested in order: empty, web URL,
 * Settings constant name, or raw intent action. Every route starts an activity from
 * PointHomeSDK.appContext. Every failure is logged and swallowed, so execute never throws to its
 * caller.
 */
package com.zenrovel.pointhome.webview.js.subtype.open

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class SettingStrategy : SubTypeStrategy {

    private fun handleSetting(jsonObject: JSONObject) {
        val strCallback = jsonObject.toStringValue("callback")
        val strParameter = jsonObject.toStringValue("parameter")

        try {
            // The when stops at the first match and the else branch accepts any string, so the
            // prefix tests must come before it.
            when {
                strParameter.isEmpty() -> {
                    //Intent로 광고 환경설정 페이지 호출
                    val intent = Intent("com.google.android.gms.settings.ADS_PRIVACY")
                    // NEW_TASK lets startActivity run from a context that is not an Activity;
                    // without it, such a context throws AndroidRuntimeException.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PointHomeSDK.appContext.startActivity(intent)
                }

                strParameter.startsWith("http://") || strParameter.startsWith("https://") -> {
                    //Intent로 외부 웹브라우저 호출
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strParameter))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PointHomeSDK.appContext.startActivity(intent)
                }

                strParameter.startsWith("Settings.") -> {
                    // Settings 클래스 상수 이름으로 액션 조회
                    val actionName = strParameter.removePrefix("Settings.")
                    val settingsClass = Settings::class.java
                    // For example, "Settings.ACTION_WIFI_SETTINGS" gives the field name
                    // ACTION_WIFI_SETTINGS. getField finds only public fields, and get(null) works
                    // because the Settings action constants are static.
                    val field = settingsClass.getField(actionName)
                    // A field that exists but is not a String fails this cast with
                    // ClassCastException, which only the generic catch handles.
                    val settingAction = field.get(null) as String

                    val intent = Intent(settingAction)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PointHomeSDK.appContext.startActivity(intent)
                }

                else -> {
                    // 그 외 문자열은 Intent 액션으로 호출
                    val intent = Intent(strParameter)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PointHomeSDK.appContext.startActivity(intent)
                }
            }
        } catch (e: NoSuchFieldException) {
            // 리플렉션을 통한 Settings 필드 접근 오류 예외 처리
            LogTracer.e { "SettingStrategy :: handleSetting() : No such setting key: $strParameter" }
        } catch (e: IllegalAccessException) {
            LogTracer.e { "SettingStrategy :: handleSetting() : Access to setting field denied: $strParameter" }
        } catch (e: Exception) {
            // This also catches ActivityNotFoundException when no app handles the intent, so an
            // unknown action only produces a log line.
            LogTracer.e { "SettingStrategy :: handleSetting() : handleSettingError: ${e.message}" }
        }
    }

    override suspend fun execute(jsonObject: JSONObject) {
        handleSetting(jsonObject)
    }
}
