/*
 * Serializable city record holding a name, an optional coin price list, a time and an order
 * number, all defaulted.
 */
package com.dravezo.coin_price.Encapsulation

import java.io.Serializable

data class City (val nameCity: String = "", val arrayCoin: ArrayList<CoinPrices> ?= null, val time: Long = 0, val order: Int = 0) :
    Serializable
