/*
 * Callback handing over the selected day as a string.
 */
package com.dravezo.coin_price.MyInterface

interface OnSelectDateDay {
    fun onClick(daySelection: String)
}
