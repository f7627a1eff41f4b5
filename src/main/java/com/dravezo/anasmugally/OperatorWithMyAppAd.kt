package com.dravezo.anasmugally

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dravezo.coin_price.UpdateApp.FirebaseConfig

@Suppress("unused")
class OperatorWithMyAppAd private constructor(private val context: Context) {

    private val keyNameShared = "app_ads"
    val KEY_STOP_AD = "stop_ad"
    private var index = -1

    // Index of the last shown ad, kept in shared preferences
    private fun savedIndex(): Int {
        val pf = context.getSharedPreferences(keyNameShared, Context.MODE_PRIVATE)
        return pf.getInt(KEY_STOP_AD, -1)
    }

    private fun saveIndex(index: Int) {
        this.index = index
        context.getSharedPreferences(keyNameShared, Context.MODE_PRIVATE)
            .edit().putInt(KEY_STOP_AD, index).apply()
    }

    private fun getAd(): MyAppAd? {
        // Ads not loaded yet: start a fetch only if none is pending, and return null so the caller
        // hides the view.
        if (operatorWithMyAppsAds!!.myAdsArray == null) {
            if (!operatorWithMyAppsAds!!.tryGetAdsFromServer)
                operatorWithMyAppsAds!!.requestAd(context)
            return null
        }
        val myAdsArray = operatorWithMyAppsAds!!.myAdsArray
        // Advances the rotation by one and wraps to 0 at the end. With 3 ads, a saved value of 2
        // gives 0, and -1 (nothing shown yet) gives 0.
        saveIndex(if (savedIndex() < myAdsArray!!.size - 1) (savedIndex() + 1) else 0)
        return myAdsArray[savedIndex()]
    }

    fun setAdToViewGroup(viewAd: ViewGroup?) {
        viewAd!!
        val ad = getAd()
        if (ad != null) {
            viewAd.visibility = View.VISIBLE
            Glide.with(viewAd.context).load(ad.urlImageApp).into(viewAd.findViewById<ImageView>(R.id.image_ad))
            viewAd.findViewById<TextView>(R.id.text_title_ad).text = ad.nameApp
            viewAd.findViewById<TextView>(R.id.text_description_ad).text = ad.decApp
            val closeView = viewAd.findViewById<View>(R.id.close_ad)
            closeView.setOnClickListener { viewAd.visibility = View.GONE }
            viewAd.setOnClickListener {
                try {
                    viewAd.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.urlApp)))
                    // Counts the tap only if startActivity did not throw.
                    plusCountDownloadApp(ad.nameApp)
                } catch (ignored: Exception) {
                }
            }
        } else {
            viewAd.visibility = View.GONE
            // When this fetch finishes with ads, it calls back into setAdToViewGroup with the same
            // view.
            operatorWithMyAppsAds!!.requestAd(viewAd.context, viewAd)
        }
    }

    internal fun plusCountDownloadApp(nameApp: String?) {
        try {
            val key = context.packageName.split(".")
            val database =
                FirebaseConfig.getInstance(context).firebaseDatabase
            // The path uses the last package segment, e.g. "com.example.game" gives
            // "game/<nameApp>".
            val myRef = database.getReference(key[key.size - 1] + "/" + nameApp)
            myRef.get().addOnSuccessListener { dataSnapshot ->
                val value = dataSnapshot.value
                // Reads the counter, then writes it back plus one. A missing counter starts at 1.
                myRef.setValue(if (value != null) (value as Long + 1) else 1)
            }
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private var instance: OperatorWithMyAppAd? = null
        private var operatorWithMyAppsAds: OperatorWithMyAppsAdsFromServer? = null

        @JvmStatic
        fun getInstance(context: Context): OperatorWithMyAppAd {
            // The first call keeps its context for the singleton's lifetime and starts the single
            // initial ad fetch.
            if (instance == null) {
                instance = OperatorWithMyAppAd(context)
                operatorWithMyAppsAds = OperatorWithMyAppsAdsFromServer()
                operatorWithMyAppsAds!!.requestAd(context)
            }
            return instance!!
        }
    }
}
