/*
 * Declares a class that keeps an Android Context as a private constructor property and has no
 * other members.
 */
package com.dravezo.coin_price.RecyclerView

import android.content.Context

class ItemAds(private val context: Context)
