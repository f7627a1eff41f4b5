/*
 * Registers a second, named FirebaseApp and exposes Realtime Database and Firestore clients bound
 * to it. getInstance creates the single FirebaseConfig on first use, and its init registers the
 * options under "secondary". The lazy properties then look that app up by name only when first
 * read.
 */
package com.dravezo.coin_price

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import com.google.firebase.ktx.initialize

class UpdateApp {

    class FirebaseConfig(context: Context) {
        private val firebaseApp: FirebaseApp
            get() {
                return Firebase.app("secondary")
            }

        val firebaseDatabase: FirebaseDatabase by lazy {
            FirebaseDatabase.getInstance(firebaseApp)
        }

        val firebaseFirestore: FirebaseFirestore by lazy {
            FirebaseFirestore.getInstance(firebaseApp)
        }

        companion object {
            private var instance: FirebaseConfig? = null

            fun getInstance(context: Context): FirebaseConfig {
                // Constructing FirebaseConfig registers the "secondary" name, and Firebase rejects
                // a second app with the same name, so instances should come only through this
                // check.
                if (instance == null) {
                    instance = FirebaseConfig(context)
                }
                return instance!!
            }
        }

        init {
            val options: FirebaseOptions = FirebaseOptions.Builder()
                .setProjectId("YOUR_PROJECT_ID")
                .setApplicationId("YOUR_APPLICATION_ID")
                .setApiKey("YOUR_API_KEY")
                .setDatabaseUrl("YOUR_DATABASE_URL")
                .setStorageBucket("YOUR_STORAGE_BUCKET")
                .build()
            Firebase.initialize(context, options, "secondary")
        }
    }



}
