/*
 * Callback with one no-argument method and no result.
 */
package com.dravezo.coin_price.MyInterface

interface OnTimeWaitEndListener {
    fun onTimeWaitEnd()
}
