package com.dravezo.anasmugally

import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.coin_price.UpdateApp.FirebaseConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot

@Suppress("unused")
internal class OperatorWithMyAppsAdsFromServer {

    private val keyAd = "ads"
    var myAdsArray: ArrayList<MyAppAd>? = null;var tryGetAdsFromServer = false

    fun requestAd(context: Context, viewAd: ViewGroup? = null) {
        // Set before the async call so getAd does not start a second fetch. It is cleared only on
        // failure, so a successful fetch with no ads blocks further fetches.
        tryGetAdsFromServer = true
        FirebaseConfig.getInstance(context)
            .firebaseFirestore.collection(keyAd).document("ar").get()
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                override fun onComplete(task: Task<DocumentSnapshot>) {
                    if (task.exception != null) {
                        // Resetting the flag lets the next getAd retry.
                        myAdsArray = null;tryGetAdsFromServer = false
                        return
                    }
                    val array = ArrayList<MyAppAd>()
                    val data: MutableMap<String, Any>? = task.result.data
                    if (data != null) {
                        // Each document field is one ad keyed by its timestamp. A non-numeric key,
                        // missing field or non-map value throws and the entry is skipped.
                        data.forEach { (key, value) ->
                            try {
                                val map = value as Map<String, *>
                                val urlApp = map.getValue("urlApp").toString()
                                // Ads for apps already on the device are dropped.
                                if (thisAppIsNotInstall(context, urlApp)) {
                                    array.add(
                                        MyAppAd(
                                            key.toLong(),
                                            map.getValue("nameApp").toString(),
                                            map.getValue("decApp").toString(),
                                            urlApp,
                                            map.getValue("urlImageApp").toString()
                                        )
                                    )
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    // With no usable ads, myAdsArray keeps its previous value.
                    if (array.size != 0) {
                        // newest ads (largest timestamp) first
                        for (i in 0 until array.size) {
                            for (i2 in i + 1 until array.size) {
                                if (array[i].timestamp < array[i2].timestamp) {
                                    val temp = array[i]
                                    array[i] = array[i2]
                                    array[i2] = temp
                                }
                            }
                        }
                        myAdsArray = array
                        // The view is filled only if its context is an activity that is still
                        // alive.
                        if (viewAd != null && context is AppCompatActivity && !context.isDestroyed)
                            OperatorWithMyAppAd.getInstance(context).setAdToViewGroup(viewAd)
                    }
                }
            })
    }

    private fun thisAppIsNotInstall(context: Context, urlApp: String): Boolean {
        val apps = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        for (app in apps) {
            // This is a substring match, so a store link containing "com.example.game" counts as
            // that package being installed.
            if (urlApp.contains(app.packageName)) {
                return false
            }
        }
        return true
    }
}
