/*
 * Drives MainActivity's rate-app dialog under Robolectric. The rate icon opens DialogRateApp, and
 * its button or a rating sent through the RatingBar's listener leads either to the store page or
 * to the contact screen. The outcome is read back from the challenge_app preferences under
 * MainActivity.KEY_IS_RATE. The back-press test builds a new activity for each press, so only what
 * is saved carries over between presses.
 */
package com.dravezo.coin_price

import android.view.View
import android.widget.RatingBar
import com.dravezo.coin_price.Activities.ConnectionWithUs
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Dialogs.DialogRateApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateTest : AppTest() {
    private val storePage = "https://play.google.com/store/apps/details?id=com.dravezo.coin_price"

    /**
     * Gives null when no DialogRateApp fragment is attached, and also when more than one is; the
     * tests take null to mean the dialog has closed.
     */
    private fun rateDialog(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<DialogRateApp>().singleOrNull()?.view

    private fun openRateDialog(main: MainActivity): View {
        main.findViewById<View>(R.id.img_rate_app).performClick()
        idle()
        // The !! fails the test right here if the click did not bring up the dialog.
        return rateDialog(main)!!
    }

    private fun isRated(main: MainActivity) = main.getSharedPreferences("challenge_app", 0).getBoolean(MainActivity.KEY_IS_RATE, false)

    /** What RatingBar tells its listener when the user sets a rating. */
    private fun userRates(dialog: View, rating: Float) {
        val bar = dialog.findViewById<RatingBar>(R.id.like)
        bar.onRatingBarChangeListener.onRatingChanged(bar, rating, true)
        idle()
    }

    @Test
    fun rateButtonOrAHighRatingOpensTheStoreAndHidesTheIcon() {
        val main = launchMainActivity()
        openRateDialog(main).findViewById<View>(R.id.lot_rate).performClick()
        idle()
        assertEquals(storePage, shadowOf(main).nextStartedActivity.dataString)
        assertTrue(isRated(main))
        assertEquals(null, rateDialog(main))
        // A newly built MainActivity is checked, so the hidden icon must come from what was saved,
        // not from the first activity's views.
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.img_rate_app).visibility)

        // The dialog still opens after rating, and a rating of 3 is enough to go to the store.
        userRates(openRateDialog(main), 3f)
        assertEquals(storePage, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun lowRatingOpensContactWithAToast() {
        val main = launchMainActivity()
        // A rating of 2 goes to the contact screen with a toast and does not save the app as
        // rated.
        userRates(openRateDialog(main), 2f)
        assertEquals(ConnectionWithUs::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("نحن نقدر تقيمك"))
        assertFalse(isRated(main))
    }

    @Test
    fun everyFourthBackPressAsksForARatingUntilRated() {
        fun backAsks(): Boolean {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.onBackPressed()
            idle()
            return rateDialog(main) != null && !main.isFinishing
        }
        // The counter is kept in preferences across activities: presses 1 and 5 show the dialog
        // with the activity still open, and presses 2 to 4 do not.
        assertEquals(listOf(true, false, false, false, true), List(5) { backAsks() })
        // commit() writes synchronously, so the next activity reads both values.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().getSharedPreferences("challenge_app", 0).edit()
            .putBoolean(MainActivity.KEY_IS_RATE, true).putInt(MainActivity.KEY_RATE_APP, 8).commit()
        assertFalse(backAsks())
    }
}
