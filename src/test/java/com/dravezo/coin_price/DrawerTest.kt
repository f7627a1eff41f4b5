/*
 * Checks MainActivity's side drawer and the controls around it. The toolbar's navigation icon
 * slides the main card aside. Drawer and bottom-bar items set the mode, the title and the button
 * tag. Drawer links start other screens or view intents. The city spinner swaps the push topic
 * written to the server folder, and the notification switch is stored in the challenge_app
 * preferences.
 */
package com.dravezo.coin_price

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dravezo.coin_price.Activities.AboutDevelopers
import com.dravezo.coin_price.Activities.ConnectionWithUs
import com.dravezo.coin_price.Activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest : AppTest() {
    /**
     * Each call takes the next started intent from Robolectric's queue, so a check must follow its
     * own click, in order.
     */
    private fun opened(main: MainActivity) = shadowOf(main).nextStartedActivity

    @Test
    fun navigationIconSlidesTheCardAsideAndBackReturnsIt() {
        val main = launchMainActivity()
        val card = main.findViewById<View>(R.id.card_view)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle(200)
        val width = main.resources.displayMetrics.widthPixels
        // The card moves left by six sevenths of the screen width using integer division: for a
        // width of 700, that is -(700 - 100) = -600.
        assertEquals(-(width - width / 7).toFloat(), card.translationX)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.my_view).visibility)

        // With the card open, back closes the card instead of leaving the screen, and the
        // KEY_RATE_APP value stays 0.
        main.onBackPressed()
        idle(200)
        assertEquals(0f, card.translationX)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.my_view).visibility)
        assertFalse(main.isFinishing)
        assertEquals(0, main.getSharedPreferences("challenge_app", 0).getInt(MainActivity.KEY_RATE_APP, 0))
    }

    @Test
    fun drawerAndBottomBarItemsSetTitleIndicatorAndButtonMode() {
        val main = launchMainActivity()
        val convert = main.findViewById<View>(R.id.convert_between_coins)
        convert.performClick()
        idle()
        assertEquals(R.id.convert_between_coins, main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        assertEquals("التحويل بين العملات", main.findViewById<TextView>(R.id.text_title).text)
        assertEquals("3", main.findViewById<View>(R.id.fb_share_coins_price).tag)
        // The indicator view is aligned to the top of the chosen item; the chosen item is fully
        // opaque, and the others are dimmed to 0.7.
        val rules = (main.findViewById<View>(R.id.view).layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(R.id.convert_between_coins, rules[RelativeLayout.ALIGN_TOP])
        assertEquals(listOf(0.7f, 0.7f, 1f), listOf(R.id.coin_price, R.id.archive_coin_price, R.id.convert_between_coins).map { main.findViewById<View>(it).alpha })

        tapBottomItem(main, R.id.coin_price)
        assertEquals("اسعار العملات", main.findViewById<TextView>(R.id.text_title).text)
        // Tag 1 marks the live prices mode.
        assertEquals("1", main.findViewById<View>(R.id.fb_share_coins_price).tag)
    }

    @Test
    fun drawerLinksAndToolbarMenuOpenTheirScreens() {
        val main = launchMainActivity()
        main.findViewById<View>(R.id.lay_about_devs).performClick()
        assertEquals(AboutDevelopers::class.java.name, opened(main).component!!.className)
        main.findViewById<View>(R.id.lay_contact).performClick()
        assertEquals(ConnectionWithUs::class.java.name, opened(main).component!!.className)
        // The link is found by its tag anywhere under the content view.
        main.findViewById<View>(android.R.id.content).findViewWithTag<View>("telegram").performClick()
        assertEquals("https://t.me/example_channel", opened(main).dataString)
        // The our_apps menu item opens the developer's store page as an ACTION_VIEW intent.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.our_apps, 0)
        val store = opened(main)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/developer"))
    }

    /**
     * The server's topic list, kept as JSON.
     */
    private fun topics() = serverFile("topics.json").readText()

    @Test
    fun choosingACitySubscribesToItsTopicAndDropsTheOldOne() {
        val main = launchMainActivity()
        val spinner = main.findViewById<Spinner>(R.id.spinner)
        val prefs = main.getSharedPreferences("challenge_app", 0)
        fun choose(position: Int) {
            spinner.setSelection(position)
            idle()
        }
        // Choosing position 2 subscribes, shows the success toast and stores the position under
        // position_selected.
        choose(2)
        assertEquals("تم الاشتراك بنجاح", ShadowToast.getTextOfLatestToast())
        assertEquals(2, prefs.getInt("position_selected", 0))
        choose(3)
        // Moving to 3 leaves only newUpdate and topic 3, so the earlier topic 2 is dropped.
        assertEquals("[\"newUpdate\",\"3\"]", topics())
        assertEquals(3, prefs.getInt("position_selected", 0))

        ShadowToast.reset()
        // Choosing position 0 shows no toast at all.
        choose(0)
        assertEquals(0, ShadowToast.shownToastCount())
        choose(3)
        // Replacing the file with a folder of the same name makes the next topic write fail.
        serverFile("topics.json").delete()
        serverFile("topics.json").mkdir()
        choose(4)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطأ"))
        // When the write fails, the spinner goes back to the stored position, and the stored value
        // stays at 3.
        assertEquals(3, spinner.selectedItemPosition)
        assertEquals(3, prefs.getInt("position_selected", 0))
    }

    @Test
    fun notificationSwitchIsStored() {
        val main = launchMainActivity()
        val switch = main.findViewById<Switch>(R.id.switch_notification)
        // Notifications are on by default; one click stores false under notification.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(main.getSharedPreferences("challenge_app", 0).getBoolean("notification", true))
    }
}
