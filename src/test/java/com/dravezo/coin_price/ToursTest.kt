/*
 * Checks the first-run tours on MainActivity and on the archive tab. Each tour shows its items one
 * at a time after the item's delay, and a tour that has been seen does not show again on later
 * launches or on returning to the tab.
 */
package com.dravezo.coin_price

import android.view.View
import com.dravezo.coin_price.Activities.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToursTest : AppTest() {
    /** Waits for the tour item's delay and checks that it shows [text]. */
    private fun assertTour(main: MainActivity, text: String) {
        idle(500)
        showcase(main)!!.findViewWithText(text)
    }

    private fun dismiss(main: MainActivity) = showcase(main)!!.findViewWithText("موافق واعي ذلك").performClick()

    @Test
    fun firstRunToursFireOncePerInstall() {
        writePrices(city("صنعاء", "دولار_530_535", 1765951200000, 1))
        val main = launchMainActivity()
        val share = main.findViewById<View>(R.id.fb_share_coins_price)
        val archive = main.findViewById<View>(R.id.bottomNavigationView).findViewById<View>(R.id.archive_coin_price)
        assertTour(main, "لعرض اسعار العملات حاليا")
        repeat(3) {
            dismiss(main)
            idle(500)
        }
        // While the main tour's fourth item is still open, share and archive stay disabled.
        assertFalse(share.isEnabled || archive.isEnabled)
        assertTour(main, "للمزيد من الخيارات")
        dismiss(main)
        assertTrue(share.isEnabled && archive.isEnabled)
        idle(500)
        // No item follows the fourth, so the overlay is gone.
        assertNull(showcase(main))

        // On a second launch the main tour is already recorded, so the share tour comes first.
        val again = launchMainActivity()
        assertTour(again, "لمشاركة اسعار العملات للمحافظة المحدده فقط")
        dismissShowcases(again)
        tapBottomItem(again, R.id.archive_coin_price)
        awaitList(again)
        assertTour(again, "للاستعلام بتاريخ محدد")
        dismissShowcases(again)
        tapBottomItem(again, R.id.coin_price)
        // Leaving the archive tab and coming back must not show its tour again.
        tapBottomItem(again, R.id.archive_coin_price)
        awaitList(again)
        idle(500)
        assertNull(showcase(again))
    }
}
