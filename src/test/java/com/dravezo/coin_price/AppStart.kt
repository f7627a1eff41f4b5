package com.dravezo.coin_price

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): does the host's part and no more. It starts the application and SplashScreen
 * from the launcher intent, lets the splash time pass, follows the MainActivity that the splash
 * opens and prints what that screen shows, from the server data in firebase.data (stubs/data).
 * Not a test: mvn test runs only *Test classes; run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val main = launchMainActivity()
        println("== " + main.findViewById<TextView>(R.id.text_title).text)
        cityRows(main).forEach { row ->
            println(row.textNameCity!!.text.toString() + "  (" + row.textLastUpdate!!.text + ")")
            coinRows(row).forEach { println("   " + it.joinToString("  ")) }
        }
    }
}
