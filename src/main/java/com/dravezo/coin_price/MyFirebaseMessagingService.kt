/*
 * Turns incoming Firebase data messages into a local notification unless the user has switched
 * notifications off. onMessageReceived reads that preference, ensures the "price" channel exists
 * and passes the TITLE, TEXT and TIME fields to getNotification. getNotification builds a
 * notification that reopens SplashScreen in a fresh task, with an extra marking the launch as
 * coming from a notification.
 */
package com.dravezo.coin_price

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dravezo.coin_price.Activities.SplashScreen
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.text.SimpleDateFormat

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val CHANNEL_ID = "Hello"
    private var array: ArrayList<Int>? = null
    private var countForRequestFriend = 1000000
    private var sharedPreferences: SharedPreferences? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        //when receive message
        Log.d("app_ok", "true")
        sharedPreferences = getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, MODE_PRIVATE)
        // A missing "notification" key counts as enabled.
        if (sharedPreferences!!.getBoolean("notification", true)) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Missing TITLE or TEXT become empty strings; TIME is read as epoch milliseconds in a
            // numeric string, falls back to now when absent, and a non-numeric value makes toLong
            // throw.
            val map = remoteMessage.data
            createNotificationChannel(notificationManager)
            // The fixed id 1 means each new message replaces the previously shown notification
            // instead of stacking.
            notificationManager.notify(
                1,
                getNotification(
                    if (map["TITLE"] == null) "" else map["TITLE"]!!,
                    if (map["TEXT"] == null) "" else map["TEXT"].toString(),
                    (if (map["TIME"] == null) System.currentTimeMillis() else map["TIME"]).toString()
                        .toLong()
                )
            )
        }
    }

    private fun getNotification(title: String, text: String, time: Long): Notification {
        //intent that want to start when user tap
        val intent = Intent(this, SplashScreen::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra(SplashScreen.EXTRA_GET_FROM_NOTIFICATION, true)
        // The request code is the current time masked to its low 28 bits (0 to 268435455), always
        // a non-negative Int, so successive notifications usually get distinct PendingIntents.
        val pendingIntent = PendingIntent.getActivity(
            this, (System.currentTimeMillis() and 0xfffffff).toInt(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        // "price" must match the channel id created in createNotificationChannel, or on API 26+
        // the notification has no channel to post to.
        val builder = NotificationCompat.Builder(this, "price")
        builder.setSmallIcon(R.drawable.ic_money_exchange)
        builder.setContentTitle(title)
        // The time uses the default locale and time zone with a 12-hour clock and AM/PM marker,
        // appended after a fixed separator word.
        builder.setContentText(
            text + " بتاريخ " + SimpleDateFormat("dd/MM/yy hh:mm a").format(
                time
            )
        )
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        return builder.build()
    }

    private fun createNotificationChannel(notificationManager: NotificationManager) {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.channel_name)
            val channel =
                NotificationChannel("price", name, NotificationManager.IMPORTANCE_DEFAULT)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel)
        }
    }
}
