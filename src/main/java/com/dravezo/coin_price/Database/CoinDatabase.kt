/*
 * SQLite helper for the coinDB database at version 1. Its onCreate builds the single coin table,
 * with an id primary key, city and coin text, an integer save time and a text day column used to
 * filter by date.
 */
package com.dravezo.coin_price.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CoinDatabase(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, 1) {

    companion object {
        val DB_NAME = "coinDB"
        val TABLE_NAME = "coin"
        val _ID = "id"
        val _CITY_NAME = "city"
        val _TEXT_COIN = "textCoin"

        val _TIME_COIN_PRICE = "time"

        val _DAY_FOR_SELECTE = "tiemForSelect"

    }

    override fun onCreate(db: SQLiteDatabase?) {


        // The helper calls this only when the database file does not exist yet, so later schema
        // changes need a version bump.
        db!!.execSQL("CREATE TABLE $TABLE_NAME($_ID INTEGER PRIMARY KEY ,$_CITY_NAME TEXT,$_TEXT_COIN TEXT,$_TIME_COIN_PRICE INTEGER,$_DAY_FOR_SELECTE TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        TODO("Not yet implemented")
    }



}
