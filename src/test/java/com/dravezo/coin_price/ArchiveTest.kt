/*
 * Drives MainActivity's archive tab end to end against server price data. Saved rows show newest
 * first, and the share button opens a day picker whose earliest day is the oldest saved update.
 * Picking a day filters the list, and the prices tab brings back the live list. The button's tag
 * follows the mode: 1 for live prices, 2 for the archive.
 */
package com.dravezo.coin_price

import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Dialogs.ArchiveCoinPriceDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArchiveTest : AppTest() {
    @Test
    fun archiveShowsSavedRowsNewestFirstThenTheChosenDayThenPricesGoLive() {
        val now = System.currentTimeMillis()
        // One day in milliseconds earlier, so this city's update is the oldest saved row and
        // becomes the calendar's minimum date.
        val yesterday = now - 86_400_000
        writePrices(city("عدن", "دولار_1620_1635", yesterday, 1), city("صنعاء", "دولار_530_535", now, 2))
        val main = launchMainActivity()
        dismissShowcases(main)
        assertEquals(listOf("عدن", "صنعاء"), cityNames(main))

        tapBottomItem(main, R.id.archive_coin_price)
        awaitList(main)
        dismissShowcases(main)
        // The archive orders rows by saved time, newest first, which is the reverse of the live
        // list's o order.
        assertEquals(listOf("صنعاء", "عدن"), cityNames(main))
        val button = main.findViewById<View>(R.id.fb_share_coins_price)
        assertEquals("2", button.tag)
        assertEquals("ارشيف العملات", main.findViewById<TextView>(R.id.text_title).text)

        button.performClick()
        idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ArchiveCoinPriceDialogFragment>().single().requireView()
        assertEquals(yesterday, dialog.findViewById<CalendarView>(R.id.calendarView).minDate)
        // The calendar keeps its default selection, today, so only the city updated now matches.
        dialog.findViewById<View>(R.id.btn_get_selection).performClick()
        awaitList(main)
        assertEquals(listOf("صنعاء"), cityNames(main))

        tapBottomItem(main, R.id.coin_price)
        idle()
        assertEquals(listOf("عدن", "صنعاء"), cityNames(main))
        assertEquals("1", button.tag)

        tapBottomItem(main, R.id.archive_coin_price)
        awaitList(main)
        button.performClick()
        idle()
        // After the screen turns, a day picker opened in the archive is not restored.
        assertTrue(rotate(main).supportFragmentManager.fragments.none { it is ArchiveCoinPriceDialogFragment })
    }
}
