/*
 * Serializable buy and sale prices for one named coin, both defaulting to zero.
 */
package com.dravezo.coin_price.Encapsulation

import java.io.Serializable

data class CoinPrices(val coinName: String = "", val buy: Float = 0f, val sale: Float = 0f) : Serializable
