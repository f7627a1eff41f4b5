// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
// rebuilt here: just the classes MyAds calls. Every ad request ends in the failure callback (no
// fill), on the main thread, unless a test's own call sets MobileAds.fillRequestsForTest; a filled
// full-screen ad's show() opens the ad screen and reports it shown and then closed.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    /** Only a test's own call sets this. */
    @JvmStatic
    var fillRequestsForTest = false

    @JvmStatic
    fun initialize(context: Context) {}

    internal val mainThread = Handler(Looper.getMainLooper())

    internal fun <T> answer(ad: () -> T, onLoaded: (T) -> Unit, onFailed: (LoadAdError) -> Unit) {
        mainThread.post {
            if (fillRequestsForTest) onLoaded(ad()) else onFailed(LoadAdError(ERROR_CODE_NO_FILL, "No fill."))
        }
    }

    private const val ERROR_CODE_NO_FILL = 3
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** A banner: stays empty, as no creative is ever served here. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        MobileAds.answer({ this }, {
            minimumHeight = ((adSize?.height ?: 0) * resources.displayMetrics.density).toInt()
            adListener?.onAdLoaded()
        }, { adListener?.onAdFailedToLoad(it) })
    }
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

/**
 * What InterstitialAd and AppOpenAd share: show() opens the SDK's ad screen, as the SDK does, and
 * reports the ad shown, then closed.
 */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, "com.google.android.gms.ads.AdActivity"))
        MobileAds.mainThread.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            MobileAds.mainThread.post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
        }
    }
}
