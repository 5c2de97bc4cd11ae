/*
 * Watches notifications posted by other apps and turns delivery messages from a fixed set of
 * shopping apps, or from the default SMS app, into parcel records. onNotificationPosted filters by
 * package, reads the notification's text extra and passes it to parseParcelMessage, which runs
 * CourierParser on it. If RuntimeUtil reports an active fragment, a parsed parcel goes straight to
 * the web layer through LPCManager. Otherwise it is saved in ParcelMessageStore for
 * NotificationMessagePlugin to collect later. In both cases showNotification then posts this app's
 * own delivery notification.
 */
package com.fenvano.lemp.plugin.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.fenvano.lemp.malps.DrawableResIds
import com.fenvano.lemp.malps.StringResIds
import com.fenvano.lemp.util.ExceptionLogger
import com.fenvano.lemp.util.RuntimeUtil
import com.fenvano.lemp.view.DummyActivity
import com.bralavio.lemp.core.manager.LPCManager
import com.bralavio.lemp.core.util.log.Logger
import org.json.JSONObject

class NotificationListener: NotificationListenerService() {

    companion object {
        private val tag = NotificationListener::class.java.simpleName

        /**
         * Package names checked in onNotificationPosted; a notification from any other package
         * passes only if it comes from the default SMS app.
         */
        private val shoppingPackages: Array<String> = arrayOf(
            "com.kakao.talk",               "com.coupang.mobile",
            "com.tmon",                     "com.wemakeprice",
            "com.ebay.kr.gmarket",          "com.ebay.kr.auction",
            "com.elevenst",
            "com.lotte",
            "com.lotte.ellotte",            "com.omnitel.android.lottewebview",
            "com.himart.main"
        )
    }

    /**
     * Does nothing for an empty message or when CourierParser.parse returns null. postTime is the
     * source notification's time and becomes the parcel's time in both the callback payload and
     * the stored row.
     */
    private fun parseParcelMessage(message: String, postTime: Long) {
        if (!TextUtils.isEmpty(message)) {
            CourierParser.parse(message)?.let { p ->

                Logger.d(tag, "item1: ${p.companyName} item1: ${p.companyCode} item2: ${p.parcelNo}")
                // With a fragment active, the parcel goes out at once as {"param": {parcelNo,
                // companyName, companyCode, productName, postTime}} and is not stored.
                if(RuntimeUtil.hasActiveFragment) {
                    try {
                        val rootObj = JSONObject()
                        val paramObj = JSONObject()
                        paramObj.put("parcelNo", p.parcelNo)
                        paramObj.put("companyName", p.companyName)
                        paramObj.put("companyCode", p.companyCode)
                        paramObj.put("productName", p.productName)
                        paramObj.put("postTime", postTime)
                        rootObj.put("param", paramObj)
                        LPCManager.getInstance().sendCallback("onnotificationmessage", "", rootObj)
                    } catch (e: Exception) {
                        ExceptionLogger.logException(tag, e)
                    }
                } else {
                    val parcelMessageStore = ParcelMessageStore()
                    // Company name plus parcel number identify a parcel, so a repeated message
                    // updates the stored row (its _id) instead of adding another. The row keeps
                    // the notification's post time.
                    var findParcel = parcelMessageStore.findParcel(p.parcelNo, p.companyName)
                    if(findParcel==null)
                        // insertMessage writes no _id, so the id carried in p is ignored and
                        // SQLite assigns a new one.
                        parcelMessageStore.insertMessage(p.copy(msgTime = postTime))
                    else
                        parcelMessageStore.updateMessage(p.copy(id = findParcel.id, msgTime = postTime))
                }

                val title:String = getString(StringResIds.notificationTitle)
                val text:String = String.format(getString(StringResIds.deliveryMessageFormat), p.companyName)

                showNotification(title, text)

                Logger.d(tag, "parseParcelMessage end..")
            }
        }
    }

    private  fun showNotification(title: String, text: String) {
        val notiIntent = Intent(this, DummyActivity::class.java)
        notiIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request code 0 and the same intent are used every time, so all calls share one
        // PendingIntent; below API 31 it is also one-shot and serves a single tap.
        val pendingIntent: PendingIntent = if (android.os.Build.VERSION.SDK_INT >= 31) {
            PendingIntent.getActivity(
                this, 0, notiIntent, PendingIntent.FLAG_IMMUTABLE
            )
        }else {
            PendingIntent.getActivity(
                this, 0, notiIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val soundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // On Android O and later the channel's settings decide sound and vibration. Before O these
        // builder values apply: the pattern waits 1000 ms and then vibrates 1000 ms, and the light
        // blinks blue 1 ms on and 1 ms off.
        val builder = NotificationCompat.Builder(this, "notification_delivery")
            .setSmallIcon(DrawableResIds.splashDrawable)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, DrawableResIds.iconDrawable))
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setVibrate(longArrayOf(1000, 1000))
            .setLights(Color.BLUE, 1, 1)
            .setContentIntent(pendingIntent)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(text)
                    .setSummaryText(getString(StringResIds.notificationSummary))
            )

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists adds no second channel, so running this
            // on every notification is allowed. The ID must match the one given to the builder.
            val channel = NotificationChannel("notification_delivery", getString(StringResIds.channelName),
                NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID of 0 means each new delivery notification replaces the previous one.
        notificationManager.notify(0/* ID of notification */, builder.build())
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)

        sbn.let {
            if (sbn.notification.extras != null) {
                // Skips this app's own notifications, including those posted by showNotification.
                if(sbn.packageName != packageName) {

                    Logger.i(tag, "onNotificationPosted() - $sbn")
                    Logger.i(tag, "PackageName:${it.packageName}")
                    Logger.i(tag, "sms PackageName:${Telephony.Sms.getDefaultSmsPackage(this)}")
                    Logger.i(tag, "PostTime:${it.postTime}")

                    // the package filter is skipped when the build name contains "dev"
                    if (!"malcs".contains("dev")) {

                        // Passes when the package is in shoppingPackages or is the default SMS
                        // app; any other package returns here.
                        var isIn = false
                        for (op in shoppingPackages) {
                            if (op == sbn.packageName) {
                                isIn = true
                                break
                            }
                        }

                        if (!isIn) {
                            if (sbn.packageName != Telephony.Sms.getDefaultSmsPackage(this)) {
                                return
                            }
                        }
                    }

                    // Only the "android.text" extra is parsed; the title and sub text are just
                    // logged.
                    val title = it.notification.extras.getString("android.title")
                    val text = sbn.notification.extras.getCharSequence("android.text")
                    val subText = sbn.notification.extras.getCharSequence("android.subText")
                    Logger.i(tag, "Title:${title}")
                    Logger.i(tag, "Text:${text}")
                    Logger.i(tag, "Sub Text:${subText}")

                    // A null or empty text is skipped, and toString turns styled text into plain
                    // characters.
                    if (!TextUtils.isEmpty(text))
                        parseParcelMessage(text.toString(), it.postTime)
                }
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        super.onNotificationRemoved(sbn)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.i(tag, "onStartCommand()")
        return super.onStartCommand(intent, flags, startId)
    }
}
