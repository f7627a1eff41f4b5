/*
 * Checks MainActivity's text and number helpers, AdapterLevel's row types and position mapping,
 * and the archive database's day key against fixed inputs. One MainActivity is built lazily on
 * first use and serves as the context for all of them.
 */
package com.dravezo.coin_price

import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Adapters.AdapterLevel
import com.dravezo.coin_price.Database.AccessToDatabase
import com.dravezo.coin_price.Encapsulation.City
import com.dravezo.coin_price.Encapsulation.CitySaveDatabase
import com.dravezo.coin_price.Encapsulation.CoinPrices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @Test
    fun coinTextKeepsWholeTriplesOnly() {
        // The text is read in groups of a name and two numbers; the incomplete trailing group B_2
        // is dropped.
        assertEquals(listOf(CoinPrices("A", 1.5f, 1.6f)), main.getCoinsPrice("A_1.5_1.6_B_2"))
        // Only A survives: the non-numeric x in the second group also loses the valid C_4_5 group
        // after it.
        assertEquals(listOf(CoinPrices("A", 1f, 2f)), main.getCoinsPrice("A_1_2_B_x_3_C_4_5"))
        assertEquals(emptyList<CoinPrices>(), main.getCoinsPrice(""))
    }

    @Test
    fun numbersAndDigits() {
        // Whole values lose their ".0", and other values keep Float's own text, including the
        // exponent form for 1e10.
        assertEquals(listOf("12", "12.5", "0", "1.0E10"), listOf(12f, 12.5f, 0f, 1e10f).map { MainActivity.getNumber(it) })
        // Arabic-Indic digits become ASCII digits, and every other character passes through
        // unchanged.
        assertEquals("2026/3/5 ab", MainActivity.replaceArabicNumber("٢٠٢٦/٣/٥ ab".toCharArray()))
    }

    @Test
    fun listHasAnAdSlotEveryTwentyRowsAndOurAdLast() {
        fun types(cities: Int): List<Int> {
            val adapter = AdapterLevel(main, ArrayList(List(cities) { City("c$it", arrayListOf(), 0, it) }))
            return List(adapter.itemCount) { adapter.getItemViewType(it) }
        }
        // Type 1 is an ad slot, 0 a city row and 2 the app's own ad after the cities, so 3 cities
        // give 5 rows.
        assertEquals(listOf(1, 0, 0, 0, 2), types(3))
        val twenty = types(20)
        assertEquals(23, twenty.size)
        // With 20 cities the rows are: ad at 0, cities at 1 to 19, ad at 20, the last city at 21
        // and the own ad at 22, for 23 rows.
        assertEquals(listOf(0, 20), twenty.indices.filter { twenty[it] == 1 })
        assertEquals(2, twenty.last())
        val thirtyNine = types(39)
        // With 39 cities there are 19 + 19 city rows between the slots at 0, 20 and 40, then one
        // city at 41 and the own ad at 42.
        assertEquals(listOf(0, 20, 40), thirtyNine.indices.filter { thirtyNine[it] == 1 })
        assertEquals(43, thirtyNine.size)
        val adapter = AdapterLevel(main, arrayListOf())
        // Maps an adapter position to a city index by subtracting one slot before position 20 and
        // two from position 21 on, so 21 gives 19.
        assertEquals(listOf(0, 18, 19, 37), listOf(1, 19, 21, 39).map { adapter.getPosition(it) })
    }

    @Test
    fun archiveDayKeyIsUnpaddedYearMonthDay() {
        // Calendar.set leaves the seconds and milliseconds of the current time as they are; only
        // the day matters for the key.
        val march5 = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 10, 0) }.timeInMillis
        val database = AccessToDatabase.getInstance(main)
        database.open(false)
        database.add(CitySaveDatabase("عدن", "دولار_1_2", march5))
        assertEquals(listOf("عدن"), database.getCoinPriceInSelectionDay("2026/3/5").map { it.nameCity })
        // A zero-padded key finds nothing, because the stored key has no padding: 2026/3/5.
        assertEquals(emptyList<String>(), database.getCoinPriceInSelectionDay("2026/03/05").map { it.nameCity })
        database.close()
    }
}
