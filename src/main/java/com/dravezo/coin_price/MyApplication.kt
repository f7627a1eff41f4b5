/*
 * Starts the app-wide ad setup and subscribes the device once to the "newUpdate" messaging topic,
 * remembering success in private preferences.
 */
package com.dravezo.coin_price

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.dravezo.anasmugally.MyAds
import com.google.firebase.messaging.FirebaseMessaging

class MyApplication : Application() {
    private var myAds: MyAds? = null
    private val sharedPreferences: SharedPreferences
        get() = getSharedPreferences("SHARED_NAME", Context.MODE_PRIVATE)

    internal val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    override fun onCreate() {
        super.onCreate()

        MyAds.getAdsApplication(this)

        // The flag defaults to true and is cleared only in the success listener, so a failed
        // subscribe is retried on the next app start.
        if (sharedPreferences.getBoolean("notSubscribe", true))
            FirebaseMessaging.getInstance().subscribeToTopic("newUpdate").addOnSuccessListener {
                sharedPreferencesEditor.putBoolean("notSubscribe", false).apply()
            }
    }
}
