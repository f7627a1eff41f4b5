/*
 * Shows an animated splash screen, then opens MainActivity either when the open-app ad is
 * dismissed or when a timer runs out: 3 s if Wi-Fi or cellular is found, 2 s otherwise. onCreate
 * gets the ad holder first, then posts one shared runnable on a Handler. onDismissOpenAppAd and
 * onDestroy remove that same runnable. While an ad is showing, the timer does nothing and leaves
 * navigation to the dismiss callback. The companion object holds shared keys and helpers for
 * connectivity, the status bar colour, RTL layout with a custom font, foreground checks and a wait
 * dialog.
 */
package com.dravezo.coin_price.Activities

import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowOpenAd
import com.dravezo.coin_price.R

class SplashScreen : AppCompatActivity(), OnCompleteShowOpenAd {

    /**
     * Set in onCreate before the runnable is posted, because the runnable reads it.
     */
    lateinit var myAds: MyAds
    // Kept as one instance so removeCallbacks can cancel the posted callback
    private val runnable: Runnable = Runnable {
        // If the open-app ad is still on screen, the timer does nothing, and onDismissOpenAppAd
        // opens the app later. The isFinishing check stops MainActivity being started by an
        // activity that is already closing.
        if (!myAds.isShowingAdOpenApp && !this@SplashScreen.isFinishing) {
            MyAds.getAds(null)
            openApp()
        }
    }
    var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        myAds = MyAds.getAds(this@SplashScreen)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        startAnimation()
        changeDecor(window)
        handler = Handler()
        // For example, on Wi-Fi or cellular the delay is 3000 ms, and with no usable network it is
        // 2000 ms.
        handler!!.postDelayed(
            runnable, if (checkFoundInternet(this@SplashScreen)
            ) 3000L else 2000L
        )
    }

    // Back is disabled while the splash screen is shown
    override fun onBackPressed() {
    }

    override fun onDismissOpenAppAd() {
        // Cancelling the timer first keeps it from also calling openApp after the ad has already
        // done so.
        handler!!.removeCallbacks(runnable)
        openApp()
    }

    private fun openApp() {
        startActivity(Intent(this@SplashScreen, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending timer so it cannot start MainActivity after this activity is gone.
        handler!!.removeCallbacks(runnable)
    }

    private fun startAnimation() {
        val imageIcon = findViewById<ImageView>(R.id.image_icon_app)
        imageIcon.scaleX = 0.4f
        imageIcon.scaleY = 0.4f
        imageIcon.alpha = 0f
        // The icon starts at 40% size and fully transparent. After 300 ms it grows to full size,
        // fades in and turns one full circle counter-clockwise over 500 ms.
        val iconAnimator = imageIcon.animate().alpha(1f).rotation(-360f).scaleX(1f).scaleY(1f)
            .setStartDelay(300)
        iconAnimator.duration = 500

        val nameApp = findViewById<TextView>(R.id.text_name_app)
        nameApp.scaleY = 0f
        nameApp.alpha = 0f
        // The name starts flattened to zero height and unfolds vertically, 200 ms after the icon
        // begins.
        val nameAnimator = nameApp.animate().alpha(1f).scaleY(1f).setStartDelay(500)
        nameAnimator.duration = 500

        val textDescription = findViewById<TextView>(R.id.text_description_app)
        textDescription.visibility = View.GONE
        // The description stays GONE for 1200 ms, then becomes visible and plays the slide-in
        // animation.
        Handler().postDelayed({
            findViewById<TextView>(R.id.text_description_app).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_description_app).startAnimation(
                AnimationUtils.loadAnimation(
                    this@SplashScreen,
                    R.anim.anim_move_from_bottom_to_place_for_fb
                )
            )
        }, 1200)
    }

    /**
     * Waits waitTime ms on a background thread so the UI thread is not blocked, then plays the pop
     * sound.
     */
    private fun playSound(waitTime: Long) {
        Thread {
            Thread.sleep(waitTime)
            val mediaPlayer = MediaPlayer.create(
                this@SplashScreen,
                R.raw.sound_pop
            )
            mediaPlayer.start()
        }.start()
    }

    companion object {
        const val COUNT_SHOW_ADS_EXIT_READ = 3
        @JvmField
        var COUNT_SHOW_ADS_EXIT_EDITOR_AND_CHAT_AND_ADD_FREIND = 6
        const val SHARED_PREFERENCES_NAME = "challenge_app"
        const val KEY_NAME = "name"

        const val EXTRA_GET_FROM_NOTIFICATION = "fromNotification"
        const val KEY_COUNT_ENTER_ACT_READ = "count_read_about_mohamed"
        const val KEY_COUNT_ENTER_ACT_EDITOR_AND_CHAT_AND_ADD_FREIND =
            "count_enter_editor_act"
        const val EXTRA_CHALLENGES_OR_FRIEND = "extra_challenges_or_friend"

        fun checkFoundInternet(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            var result = false
            // On API 23 and above, the result is true only if the active network reports Wi-Fi or
            // cellular transport, so other transports give false. With no active network or no
            // capabilities, it falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork
                if (activeNetwork != null) {
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork)
                    if (networkCapabilities != null) {
                        return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    }
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                // On older APIs the result is the legacy isConnected flag, or false when there is
                // no active network info.
                if (networkInfo != null) result = networkInfo.isConnected
            }
            return result
        }

        fun changeDecor(window: Window) {
            window.statusBarColor = Color.parseColor("#2196F3")
        }

        @JvmStatic
        fun changeLayoutDirection(context: Context, viewGroup: ViewGroup?) {
            loopView(context, viewGroup)
        }

        // Switches the whole view tree to RTL and applies the Arabic font to every TextView
        private fun loopView(context: Context?, viewGroup: ViewGroup?) {
            viewGroup!!.layoutDirection = View.LAYOUT_DIRECTION_RTL
            // Each nested ViewGroup is set to RTL and then walked recursively. Any TextView,
            // including subclasses such as Button, gets a new Typeface loaded from the asset.
            for (i in 0 until viewGroup.childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (childAt is ViewGroup) {
                    childAt.layoutDirection = View.LAYOUT_DIRECTION_RTL
                    loopView(context, childAt)
                }
                if (childAt is TextView) {
                    childAt.setTypeface(
                        Typeface.createFromAsset(
                            context!!.assets,
                            "fonts/font_ar.ttf"
                        )
                    )
                }
            }
        }

        fun isForeground(context: Context): Boolean {
            val manager =
                context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = manager.runningAppProcesses
            val packageName = context.packageName
            for (process in runningProcesses) {
                // Returns true only when the process named exactly like the package is at
                // foreground importance. Processes with other names do not count.
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == process.importance && packageName == process.processName)
                    return true
            }
            return false
        }

        fun getWaitDialog(context: Context, isCancelable: Boolean = false): Dialog {
            val dialog = Dialog(context)
            // The transparent window background leaves only the view_wait layout visible. By
            // default the dialog cannot be cancelled, and the caller must still call show().
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val view: View =
                dialog.layoutInflater.inflate(R.layout.view_wait, null)
            dialog.setCancelable(isCancelable)
            dialog.setContentView(view)
            return dialog
        }
    }
}
