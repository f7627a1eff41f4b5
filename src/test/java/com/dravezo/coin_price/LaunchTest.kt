/*
 * Checks the splash screen's timing, the single subscription to the newUpdate topic, and how ads
 * behave once MobileAds.fillRequestsForTest lets requests fill. Time is counted from startSplash,
 * and networkOn gives the active network the transport that the splash's wait depends on. Every ad
 * shows up as a started AdActivity intent, so the checks read the next started screen.
 */
package com.dravezo.coin_price

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Activities.SplashScreen
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    /**
     * Full-screen ads appear as this activity being started.
     */
    private val adScreen = "com.google.android.gms.ads.AdActivity"

    private var startedAt = 0L

    private fun startSplash(): SplashScreen {
        // Taken before setup, so idleSinceStart counts from the moment the splash was built.
        startedAt = SystemClock.uptimeMillis()
        return Robolectric.buildActivity(SplashScreen::class.java, launcherIntent()).setup().get()
    }

    /** Lets time pass up to [millis] after the splash started (its own animations take some). */
    private fun idleSinceStart(millis: Long) = idle(startedAt + millis - SystemClock.uptimeMillis())

    private fun topics() = serverFile("topics.json").takeIf { it.exists() }?.readText()

    private fun networkOn(transport: Int) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network just the given transport type.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
    }

    @Test
    fun splashOpensMainAfterItsTimeAndTheAppSubscribesToUpdatesOnce() {
        networkOn(NetworkCapabilities.TRANSPORT_WIFI)
        val splash = startSplash()
        // Back is ignored while the splash waits.
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        // With Wi-Fi the wait is 3000 ms: at 2900 nothing has started; at 3000 MainActivity has
        // started and the splash is finishing.
        idleSinceStart(2900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleSinceStart(3000)
        follow(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
        assertEquals("[\"newUpdate\"]", topics())
        val application = RuntimeEnvironment.getApplication()
        // The default true shows that notSubscribe was actually written as false.
        assertFalse(application.getSharedPreferences("SHARED_NAME", 0).getBoolean("notSubscribe", true))

        serverFile("topics.json").delete()
        // A second application start must not subscribe again, so the deleted topic file stays
        // absent.
        application.onCreate()
        idle()
        assertNull(topics())
    }

    @Test
    fun splashWaitsTwoSecondsWithoutWifiOrCellular() {
        // Ethernet is neither Wi-Fi nor cellular, and the wait drops to 2000 ms.
        networkOn(NetworkCapabilities.TRANSPORT_ETHERNET)
        val splash = startSplash()
        idleSinceStart(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleSinceStart(2000)
        follow(splash, MainActivity::class.java)
    }

    @Test
    fun openAppAdOnTheSplashOpensMainWhenClosed() {
        // With filled requests, the splash starts MainActivity first and then the ad activity, and
        // nothing more follows within the splash time.
        MobileAds.fillRequestsForTest = true
        val splash = startSplash()
        idle()
        follow(splash, MainActivity::class.java)
        assertEquals(adScreen, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        idle(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    private fun adSlot(main: MainActivity): ViewGroup =
        main.findViewById<RecyclerView>(R.id.recycler_view_level).getChildAt(0).findViewById(R.id.lay_ads)

    private fun tapCoin(main: MainActivity): String? {
        // Taps the first coin of the first city and returns the class name of any screen started,
        // or null.
        cityRows(main)[0].layoutCoin!!.getChildAt(1).performClick()
        idle()
        return shadowOf(main).nextStartedActivity?.component?.className
    }

    @Test
    fun adsNeverFillByDefault() {
        writePrices(city("صنعاء", "دولار_530_535", 1765951200000, 1))
        val main = launchMainActivity()
        // Without fill, the native slot stays GONE and no tap starts the ad activity.
        assertEquals(View.GONE, adSlot(main).visibility)
        assertEquals(listOf(null, null, null), List(3) { tapCoin(main) })
    }

    @Test
    fun filledInterstitialShowsOnEveryThirdCallAndNativeSlotShows() {
        MobileAds.fillRequestsForTest = true
        writePrices(city("صنعاء", "دولار_530_535", 1765951200000, 1))
        val main = launchMainActivity()
        assertEquals(adScreen, shadowOf(main).nextStartedActivity.component!!.className) // the splash's open-app ad
        assertEquals(View.VISIBLE, adSlot(main).visibility)
        assertTrue(adSlot(main).getChildAt(0) is AdView)
        // With a space of 3, the per-screen count is divisible only on the third and sixth taps,
        // so only those start the ad activity.
        assertEquals(listOf(null, null, adScreen, null, null, adScreen), List(6) { tapCoin(main) })
    }
}
