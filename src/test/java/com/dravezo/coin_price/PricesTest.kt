/*
 * Checks the live price list, its archive writes, sharing and the money-exchange dialog against
 * data written with writePrices. A city's coin string is made of name, buy and sale groups joined
 * by underscores, and its o field sets the list order. Refresh is triggered through the
 * SwipeRefreshLayout's listener, and savedRows reads the archive straight from AccessToDatabase.
 */
package com.dravezo.coin_price

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Database.AccessToDatabase
import com.dravezo.coin_price.Dialogs.MoneyExchangeDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PricesTest : AppTest() {
    /**
     * A fixed timestamp; small offsets added to it tell the updates apart.
     */
    private val day = 1765951200000L

    /** Pull to refresh: what SwipeRefreshLayout reports once the user's pull ends (its animation needs drawing). */
    private fun refresh(main: MainActivity) {
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swap_refresh_layout)
        // Read by reflection, since the layout has no public getter for its listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle(1600)
    }

    /**
     * Opens the database, reads every archived row, then closes it.
     */
    private fun savedRows(main: MainActivity) = AccessToDatabase.getInstance(main).run { open(true); getAll().also { close() } }

    @Test
    fun listsCitiesByOrderAndArchivesEachUpdateOnce() {
        writePrices(city("تعز", "دولار_1615_1630", day + 2, 3), city("صنعاء", "دولار_530_535.5_يورو_575_580", day + 1, 1),
            city("عدن", "دولار_1620_1635", day, 2))
        val main = launchMainActivity()

        // Ordered by o, not by time or by the order the fields were written.
        assertEquals(listOf("صنعاء", "عدن", "تعز"), cityNames(main))
        // 535.5 keeps its decimal, and the second coin group becomes a second row.
        assertEquals(listOf(listOf("دولار", "530", "535.5"), listOf("يورو", "575", "580")), coinRows(cityRows(main)[0]))
        // Each city is archived once on the first load.
        assertEquals(3, savedRows(main).size)
        // The first date stored is the oldest update time.
        assertEquals(day, main.getSharedPreferences("challenge_app", 0).getLong(MainActivity.KEY_IS_FIRST_DATE, 0))

        writePrices(city("صنعاء", "دولار_540_545", day + 9, 1), city("عدن", "دولار_1620_1635", day, 2))
        refresh(main)
        // A city no longer sent leaves the live list but stays in the archive.
        assertEquals(listOf("صنعاء", "عدن"), cityNames(main))
        assertEquals("540", coinRows(cityRows(main)[0])[0][1])
        refresh(main)
        // Only the changed update at day + 9 is added; the unchanged city and the second refresh
        // add no rows.
        assertEquals(listOf("صنعاء" to day + 9, "عدن" to day, "صنعاء" to day + 1, "تعز" to day + 2),
            savedRows(main).map { it.nameCity to it.time })
        // The first date stays at the oldest time.
        assertEquals(day, main.getSharedPreferences("challenge_app", 0).getLong(MainActivity.KEY_IS_FIRST_DATE, 0))

        writeServerFile("p/p.json", "{not json")
        // Unparsable JSON leaves the current list as it was.
        refresh(main)
        assertEquals(listOf("صنعاء", "عدن"), cityNames(main))
    }

    @Test
    fun sharesAllCitiesFromTheButtonAndOneCityFromItsRow() {
        val lastWeekOfYear = Calendar.getInstance().apply { set(2025, Calendar.DECEMBER, 30, 10, 0) }.timeInMillis
        writePrices(city("صنعاء", "دولار_530_535", day, 1), city("عدن", "دولار_1620_1635", lastWeekOfYear, 2))
        val main = launchMainActivity()
        dismissShowcases(main)
        val button = main.findViewById<View>(R.id.fb_share_coins_price)
        assertTrue(button.isEnabled)

        button.performClick()
        val all = sentIntent(main).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(all.startsWith(main.getString(R.string.text_start_share)))
        assertTrue(all.endsWith(main.getString(R.string.text_your_app)))
        // Shared prices are written as decimals, so 1620 becomes 1620.0.
        assertTrue(all.contains("*صنعاء*") && all.contains("*عدن*") && all.contains("*دولار* : 1620.0 | 1635.0"))

        cityRows(main)[1].imageShareCoinPrice!!.performClick()
        val one = sentIntent(main).getStringExtra(Intent.EXTRA_TEXT)!!
        // A row's share icon sends only its own city, with that city's own update date.
        assertTrue(one.contains("*عدن*") && !one.contains("*صنعاء*") && one.contains("Dec 30, 2025"))
    }

    @Test
    fun convertsAnAmountAtTheTappedCitysCoin() {
        writePrices(city("صنعاء", "دولار_530_535.5_يورو_575_580", day, 1), city("عدن", "ريال سعودي_425_428", day, 2))
        val main = launchMainActivity()
        // Child 0 of the coin layout is skipped, as in coinRows, so child 2 is the second coin,
        // which the dialog preselects.
        cityRows(main)[0].layoutCoin!!.getChildAt(2).performClick()
        idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<MoneyExchangeDialogFragment>().single()
        val view = dialog.requireView()
        val coins = view.findViewById<Spinner>(R.id.spinner_coins)
        assertEquals("يورو", coins.selectedItem)
        val amount = view.findViewById<EditText>(R.id.input_money)
        fun prices() = listOf(R.id.text_price_buy, R.id.text_price_sale).map { view.findViewById<TextView>(it).text.toString() }

        amount.setText("10")
        // 10 at buy 575 and sale 580 gives 5750 and 5800.
        assertEquals(listOf("5750", "5800"), prices())
        coins.setSelection(0)
        idle()
        // Changing the coin resets both results to - until the amount is entered again.
        assertEquals(listOf("-", "-"), prices())
        amount.setText("3")
        // 3 × 530 = 1590 and 3 × 535.5 = 1606.5; whole results drop the decimal.
        assertEquals(listOf("1590", "1606.5"), prices())

        // Choosing the second city loads its coins and selects its first one.
        view.findViewById<Spinner>(R.id.spinner_cities).setSelection(1)
        idle()
        assertEquals("ريال سعودي", coins.selectedItem)
        assertEquals(listOf("-", "-"), prices())
        // The dialog and its chosen coin survive a turn of the screen.
        val turned = rotate(main)
        val turnedView = turned.supportFragmentManager.fragments.filterIsInstance<MoneyExchangeDialogFragment>().single().requireView()
        assertEquals("ريال سعودي", turnedView.findViewById<Spinner>(R.id.spinner_coins).selectedItem)

        turnedView.findViewById<View>(R.id.btn_cancel).performClick()
        idle()
        assertTrue(turned.supportFragmentManager.fragments.none { it is MoneyExchangeDialogFragment })
    }
}
