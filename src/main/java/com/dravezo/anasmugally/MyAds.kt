package com.dravezo.anasmugally

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.anasmugally.MyInterface.OnCompleteShowOpenAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * The app's one ad manager. The activity given to getAds is the one that ads show on and call back;
 * null leaves none, so an ad that loads late shows nowhere.
 */
class MyAds private constructor(private val application: Application) {

    private var activity: AppCompatActivity? = null
    private var interstitialAd: InterstitialAd? = null
    private var isLoadingInterstitialAd = false

    // calls of showInterstitialAd per screen name
    private val countShowInterstitialAd = HashMap<String, Int>()

    var isShowingAdOpenApp = false
        private set

    fun loadInterstitialAd() {
        if (interstitialAd != null || isLoadingInterstitialAd) return
        isLoadingInterstitialAd = true
        InterstitialAd.load(application, INTERSTITIAL_AD_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoadingInterstitialAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingInterstitialAd = false
                }
            })
    }

    /**
     * Counts the call for this screen, and shows the loaded interstitial only on every space-th one.
     */
    fun showInterstitialAd(screenName: String, space: Int) {
        val count = (countShowInterstitialAd[screenName] ?: 0) + 1
        countShowInterstitialAd[screenName] = count
        val ad = interstitialAd
        val activity = activity
        if (count % space != 0 || ad == null || activity == null) return
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadInterstitialAd()
            }
        }
        ad.show(activity)
    }

    /**
     * Fills a list's ad slot; the slot is hidden while it has no ad.
     */
    fun addNativeAdToView(viewGroup: ViewGroup) {
        viewGroup.visibility = View.GONE
        val adView = AdView(viewGroup.context)
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView.adUnitId = NATIVE_AD_ID
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                viewGroup.visibility = View.VISIBLE
            }
        }
        viewGroup.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadAndShowOpenAppAd(screen: AppCompatActivity) {
        AppOpenAd.load(application, OPEN_APP_AD_ID, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // the screen has timed out or closed meanwhile
                    if (activity !== screen || screen.isFinishing) return
                    isShowingAdOpenApp = true
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            isShowingAdOpenApp = false
                            (screen as OnCompleteShowOpenAd).onDismissOpenAppAd()
                        }
                    }
                    ad.show(screen)
                }
            })
    }

    companion object {
        // Google's sample ad units
        private const val INTERSTITIAL_AD_ID = "ca-app-pub-3940256099942544/1033173712"
        private const val NATIVE_AD_ID = "ca-app-pub-3940256099942544/6300978111"
        private const val OPEN_APP_AD_ID = "ca-app-pub-3940256099942544/9257395921"

        private var instance: MyAds? = null

        @JvmStatic
        fun getAdsApplication(application: Application): MyAds {
            MobileAds.initialize(application)
            instance = MyAds(application)
            return instance!!
        }

        /**
         * A screen that waits for the open-app ad (OnCompleteShowOpenAd) gets one loaded and shown.
         */
        @JvmStatic
        fun getAds(activity: AppCompatActivity?): MyAds {
            val myAds = instance!!
            myAds.activity = activity
            if (activity is OnCompleteShowOpenAd) myAds.loadAndShowOpenAppAd(activity)
            return myAds
        }
    }
}
