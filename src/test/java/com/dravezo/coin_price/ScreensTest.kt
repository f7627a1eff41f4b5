/*
 * Opens the about and contact screens from MainActivity and checks where each tap leads, using the
 * intents Robolectric records in place of starting activities. The contact-form test fills in
 * name, title and message and reads back the field errors; a valid set of inputs then produces the
 * email intent and finishes the screen. WaitDialog is checked for its title, its single timeout
 * callback with a toast, and for a cancelled dialog not calling back.
 */
package com.dravezo.coin_price

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dravezo.coin_price.Activities.AboutDevelopers
import com.dravezo.coin_price.Activities.ConnectionWithUs
import com.dravezo.coin_price.Activities.SplashScreen
import com.dravezo.coin_price.Dialogs.WaitDialog
import com.dravezo.coin_price.MyInterface.OnTimeWaitEndListener
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {
    private fun about(): AboutDevelopers {
        val main = launchMainActivity()
        main.findViewById<View>(R.id.lay_about_devs).performClick()
        return follow(main, AboutDevelopers::class.java)
    }

    private fun contact(): ConnectionWithUs {
        val main = launchMainActivity()
        main.findViewById<View>(R.id.lay_contact).performClick()
        return follow(main, ConnectionWithUs::class.java)
    }

    private fun tapText(screen: android.app.Activity, text: String): Intent? {
        screen.findViewById<View>(android.R.id.content).findViewWithText(text).performClick()
        // nextStartedActivity takes the oldest recorded intent off the queue, so each call sees
        // the next one, or null if nothing was started.
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun aboutScreenOpensStoreAccountsAndContact() {
        val about = about()
        about.findViewById<View>(R.id.our_apps_on_google_play).performClick()
        // Only the prefix is compared, so the developer id after it is not checked.
        assertTrue(shadowOf(about).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/apps/developer"))
        assertEquals("https://www.facebook.com/example.developer", tapText(about, "حساب المطور facebook")!!.dataString)
        assertEquals("https://twitter.com/example_devs", tapText(about, "حسابنا twitter")!!.dataString)
        assertEquals(ConnectionWithUs::class.java.name, tapText(about, "تواصل معنا")!!.component!!.className)
        // This is checked only after all the taps, so it holds if any one of them finished the
        // screen.
        assertTrue(about.isFinishing)
    }

    @Test
    fun contactFormShowsTheFirstErrorThenSendsAnEmail() {
        val contact = contact()
        val fields = listOf(R.id.text_input_name, R.id.text_title_message, R.id.text_message).map { contact.findViewById<TextInputEditText>(it) }
        val send = contact.findViewById<View>(R.id.btn_send_to_email)
        fun errorsFor(name: String, title: String, message: String): List<CharSequence?> {
            // Clearing the errors first stops a stale error from the previous call being read as a
            // new one.
            fields.forEach { it.error = null }
            listOf(name, title, message).forEachIndexed { i, text -> fields[i].setText(text) }
            send.performClick()
            return fields.map { it.error }
        }
        val empty = "الرجاء عدم ترك الحقل فارغا"
        // Each send marks only the first failing field; with everything empty, only the name gets
        // an error.
        assertEquals(listOf(empty, null, null), errorsFor("", "", ""))
        // A five-character name gets the length error, while the eight-character name below
        // passes. Likewise the six-character title fails and the eleven-character one passes.
        assertEquals(listOf("الاسم قصير للغاية", null, null), errorsFor("أحمد1", "", ""))
        assertEquals(listOf(null, empty, null), errorsFor("أحمد علي", "", ""))
        assertEquals(listOf(null, "العنوان قصير للغاية", null), errorsFor("أحمد علي", "اقتراح", ""))
        assertEquals(listOf(null, null, empty), errorsFor("أحمد علي", "اقتراح جديد", ""))
        // A message of exactly 20 characters still fails, and 21 passes on the next call.
        assertEquals(listOf(null, null, "نص الرسالة قصير للغاية يجب ان لا يقل عن 20 حرف"), errorsFor("أحمد علي", "اقتراح جديد", "a".repeat(20)))
        // Nothing has been sent yet, so the screen stays open.
        assertFalse(contact.isFinishing)

        assertEquals(listOf(null, null, null), errorsFor("أحمد علي", "اقتراح جديد", "a".repeat(21)))
        val email = sentIntent(contact)
        assertArrayEquals(arrayOf("developer@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The subject puts the name and title together around a newline, in the form shown.
        assertEquals("رسالة من أحمد علي :\nاقتراح جديد", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("a".repeat(21), email.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(contact.isFinishing)
    }

    @Test
    fun contactScreenLinksAndClose() {
        val contact = contact()
        assertEquals("https://t.me/ExampleDeveloper", tapText(contact, "telegram")!!.dataString)
        contact.findViewById<View>(android.R.id.content).findViewWithText("email").performClick()
        // message/rfc822 is the MIME type of an email message, used here to offer email apps.
        assertEquals("message/rfc822", sentIntent(contact).type)
        contact.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(contact.isFinishing)
    }

    @Test
    fun waitDialogsShowTheirTitleAndTimeOut() {
        val main = launchMainActivity()
        var ended = 0
        val onEnd = object : OnTimeWaitEndListener {
            override fun onTimeWaitEnd() {
                ended++
            }
        }
        // The dialog is given the listener, a 1000 ms timeout and the title that is checked below.
        WaitDialog.getDialog(onEnd, 1000, "جار التحميل").show(main.supportFragmentManager, null)
        idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<WaitDialog>().single()
        assertEquals("جار التحميل", dialog.requireView().findViewById<TextView>(R.id.text_description_wait).text)
        idle(1000)
        // Once the 1000 ms have passed, the listener has run once, a toast is shown and the dialog
        // is removed.
        assertEquals(1, ended)
        assertEquals("لا استجابة", ShadowToast.getTextOfLatestToast())
        assertTrue(main.supportFragmentManager.fragments.none { it is WaitDialog })
        val cancelable = WaitDialog.getDialog(onEnd, 1000, isCancelable = true)
        cancelable.show(main.supportFragmentManager, null)
        idle()
        // Cancelling before the timeout must stop the callback, so ended is still 1 after the time
        // passes.
        cancelable.dialog!!.cancel()
        idle(1000)
        assertEquals(1, ended)

        // The splash screen's wait dialog cannot be cancelled by the user.
        assertFalse(shadowOf(SplashScreen.getWaitDialog(main)).isCancelable)
    }
}
