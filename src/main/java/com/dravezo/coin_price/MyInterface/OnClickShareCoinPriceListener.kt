/*
 * Click callback reporting a single integer position.
 */
package com.dravezo.coin_price.MyInterface

interface OnClickShareCoinPriceListener {
    fun onClick(position: Int)
}
