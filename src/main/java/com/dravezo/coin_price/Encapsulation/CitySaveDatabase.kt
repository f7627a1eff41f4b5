package com.dravezo.coin_price.Encapsulation

/*
    هذه المجموعة ستخزن في قاعدة البيانات وتتكون من :
    1- اسم الدولة
    2- النص المكون من جميع البيانات الخاصة بكل العملات لهذه الدولة
    3- وقت سحب البيانات
 */

data class CitySaveDatabase(
    val nameCity: String = "", val textCoins: String? = null,
    val time: Long = 0
)
