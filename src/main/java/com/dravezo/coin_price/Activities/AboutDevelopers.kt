/*
 * Shows the developers' about screen and turns taps into external links. onCreate wires the
 * store-listing row directly. clickMyAccount and clickOurAccount each pass a three-element array
 * of profile links to clickConnection, which picks one by the tapped view's tag. Each launch is
 * wrapped so that a missing handler app produces a toast instead of a crash, and onClick opens
 * ConnectionWithUs and then leaves this screen.
 */
package com.dravezo.coin_price.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.coin_price.R

class AboutDevelopers : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_developers)
        window.statusBarColor = resources.getColor(R.color.colorPrimaryDarkNavigationView)
        val ourAppsOnGooglePlay = findViewById<RelativeLayout>(R.id.our_apps_on_google_play)
        ourAppsOnGooglePlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Any exception from startActivity, such as no installed app able to open the
                // link, falls to the catch and only shows a toast.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        this@AboutDevelopers,
                        this@AboutDevelopers.getString(R.string.check_application_found),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    override fun onClick(v: View) {
        startActivity(Intent(this, ConnectionWithUs::class.java))
        // onBackPressed runs after the contact screen is started, so this screen closes and
        // pressing back there does not return here.
        onBackPressed()
    }

    fun clickMyAccount(view: View) {
        // Order matters: clickConnection reads index 0 for the facebook tag, 1 for telegram and 2
        // for twitter, so the array must keep that order and hold at least three entries.
        val arr = arrayOf(
            "https://www.facebook.com/example.developer",
            "https://t.me/ExampleDeveloper",
            "https://twitter.com/ExampleDeveloper"
        )
        clickConnection(view, arr)
    }

    fun clickOurAccount(view: View) {
        val arr = arrayOf(
            "https://www.facebook.com/example.page",
            "https://t.me/ExampleChannel",
            "https://twitter.com/example_devs"
        )
        clickConnection(view, arr)
    }

    private fun clickConnection(view: View, array: Array<String>) {
        // A tag matching none of the three strings falls through the when, and the tap does
        // nothing.
        when (view.tag.toString()) {
            "facebook" -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(array[0])))
            } catch (e: Exception) {
                Toast.makeText(this, "الرجاء التأكد من تثبيت facebook على جهازك", Toast.LENGTH_SHORT).show()
            }
            "telegram" -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(array[1])))
            } catch (e: Exception) {
                Toast.makeText(this, "الرجاء التأكد من تثبيت telegram على جهازك", Toast.LENGTH_SHORT).show()
            }
            "twitter" -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(array[2])))
            } catch (e: Exception) {
                Toast.makeText(this, "الرجاء التأكد من تثبيت twitter على جهازك", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
