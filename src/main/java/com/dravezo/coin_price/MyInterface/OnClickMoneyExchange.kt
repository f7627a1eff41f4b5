/*
 * Click callback reporting two integer positions, one for a city and one for a coin.
 */
package com.dravezo.coin_price.MyInterface

interface OnClickMoneyExchange {
    fun onClick(positionCity: Int, positionCoin: Int)
}
