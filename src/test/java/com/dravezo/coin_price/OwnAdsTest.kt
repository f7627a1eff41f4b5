/*
 * Checks the own-app ad row at the end of MainActivity's list, fed from the ads/ar document in the
 * server folder. Fields are taken newest key first. The app under test and fields that are not ads
 * are skipped, and each rebind shows the next app. A tap opens the store page and adds to a
 * per-app count, and close hides the row.
 */
package com.dravezo.coin_price

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.coin_price.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OwnAdsTest : AppTest() {
    /**
     * One ads/ar field: the key is the timestamp, and the image is a local file URI.
     */
    private fun ad(time: Long, name: String, url: String) =
        "\"$time\":{\"nameApp\":\"$name\",\"decApp\":\"وصف $name\",\"urlApp\":\"$url\",\"urlImageApp\":\"${serverFile("ad.png").toURI()}\"}"

    private fun lastRow(main: MainActivity): View {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view_level)
        return recycler.getChildAt(recycler.childCount - 1).findViewById(R.id.lay_ads)
    }

    /** The own-app ad row as bound again when the list is rebuilt. */
    private fun shownAd(main: MainActivity): String? {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view_level)
        // Setting the same adapter again rebinds every row, which moves the ad row on to the next
        // app.
        recycler.adapter = recycler.adapter
        idle()
        val row = lastRow(main)
        return if (row.visibility == View.VISIBLE) row.findViewById<TextView>(R.id.text_title_ad).text.toString() else null
    }

    @Test
    fun showsOurAppsNewestFirstInTurnAndCountsTaps() {
        writePrices(city("صنعاء", "دولار_530_535", 1765951200000, 1))
        val store = "https://play.google.com/store/apps/details?id="
        writeServerFile("ads/ar.json", "{" + listOf(ad(1, "A", store + "com.dravezo.a"), ad(3, "C", store + "com.dravezo.c"),
            ad(4, "installed", store + "com.dravezo.coin_price"), ad(2, "B", store + "com.dravezo.b"), "\"note\":\"x\"").joinToString(",") + "}")
        val main = launchMainActivity()
        val row = lastRow(main)
        assertEquals(View.VISIBLE, row.visibility)
        assertEquals("C", row.findViewById<TextView>(R.id.text_title_ad).text)
        assertEquals("وصف C", row.findViewById<TextView>(R.id.text_description_ad).text)
        // Keys in order 3, 2, 1 with 4 skipped: after C come B and A, then C again.
        assertEquals(listOf("B", "A", "C"), List(3) { shownAd(main) })

        val shown = lastRow(main)
        shown.performClick()
        idle()
        assertEquals(store + "com.dravezo.c", shadowOf(main).nextStartedActivity.dataString)
        shown.performClick()
        idle()
        // Two taps leave C's count at 2 under coin_price.
        assertEquals("{\"coin_price\":{\"C\":2}}", serverFile("database.json").readText())

        shown.findViewById<View>(R.id.close_ad).performClick()
        assertEquals(View.GONE, shown.visibility)
    }
}
