/*
 * Checks that MyFirebaseMessagingService turns a data message carrying TITLE, TEXT and TIME into
 * notification 1 on the price channel. It also checks that nothing is posted when the notification
 * preference is off. Tapping the notification restarts the app from SplashScreen in a new task.
 */
package com.dravezo.coin_price

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.app.Notification
import com.dravezo.coin_price.Activities.SplashScreen
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class MessagingTest : AppTest() {
    /**
     * TIME is a millisecond timestamp sent as a string.
     */
    private val message = RemoteMessage(mapOf("TITLE" to "عدن", "TEXT" to "ارتفع سعر الدولار", "TIME" to "1765951200000"))
    private val notifications =
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun pushMessagePostsAPriceNotificationThatOpensTheSplash() {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
        val notification = shadowOf(notifications).getNotification(1)
        assertEquals("price", notification.channelId)
        assertEquals("عدن", notification.extras.getString(Notification.EXTRA_TITLE))
        // The text is TEXT, a fixed word and TIME formatted in the default zone and locale, so the
        // expected value is built with the same format.
        assertEquals("ارتفع سعر الدولار بتاريخ " + SimpleDateFormat("dd/MM/yy hh:mm a").format(1765951200000),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashScreen::class.java.name, tap.component!!.className)
        // Together these flags clear any existing task, so a tap starts the app afresh.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.flags)
    }

    @Test
    fun noNotificationWhenSwitchedOff() {
        // commit writes synchronously, so the service already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("challenge_app", 0).edit().putBoolean("notification", false).commit()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
        assertNull(shadowOf(notifications).getNotification(1))
    }
}
