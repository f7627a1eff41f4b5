/*
 * Click callback handing over a title text and a description text.
 */
package com.dravezo.coin_price.MyInterface

interface OnClickButtonSendQuestionListener {
    fun onClick(textTitle: String, textDescription: String)
}
