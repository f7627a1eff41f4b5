/*
 * Keeps one lazily created wrapper around the CoinDatabase helper and offers inserts and reads on
 * its single table. Callers must call open before add, getAll or getCoinPriceInSelectionDay,
 * because db stays null until then and each of those methods uses db!!. add writes the save time
 * twice: as a long, and as a "y/M/d" day string run through MainActivity.replaceArabicNumber.
 * getCoinPriceInSelectionDay matches that day string exactly, so its argument must be built the
 * same way. Both reads turn rows into CitySaveDatabase objects made from the city, text and time
 * columns.
 */
package com.dravezo.coin_price.Database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Encapsulation.CitySaveDatabase

import java.text.SimpleDateFormat

class AccessToDatabase private constructor(context: Context) {

    private val databaseHelper: CoinDatabase = CoinDatabase(context)
    private var db: SQLiteDatabase? = null

    companion object {
        private var instance: AccessToDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AccessToDatabase {
            // The instance is created on the first call using the context given then; later calls
            // return the same instance and ignore their argument.
            if (instance == null) instance = AccessToDatabase(context)
            return instance!!
        }
    }

    /**
     * true picks readableDatabase and false picks writableDatabase; the result becomes the handle
     * that every later query uses.
     */
    fun open(isRead: Boolean) {
        //is read database
        db = if (isRead) {
            databaseHelper.readableDatabase
        } else {
            databaseHelper.writableDatabase
        }
    }

    fun close() {
        db?.close()
    }

    fun add(citySaveDatabase: CitySaveDatabase) {
        val values = ContentValues()
        values.put(CoinDatabase._CITY_NAME, citySaveDatabase.nameCity)
        values.put(CoinDatabase._TEXT_COIN, citySaveDatabase.textCoins)
        values.put(CoinDatabase._TIME_COIN_PRICE, citySaveDatabase.time)
        // The "y/M/d" pattern adds no zero padding, so month 3 and day 7 come out as 3 and 7, not
        // 03 and 07.
        values.put(CoinDatabase._DAY_FOR_SELECTE, MainActivity.replaceArabicNumber(
                SimpleDateFormat("y/M/d").format(citySaveDatabase.time).toCharArray()))
        db!!.insert(CoinDatabase.TABLE_NAME, null, values)
    }

    fun getAll(): ArrayList<CitySaveDatabase> {
        // Rows come back in descending id order, newest first.
        val cursor =
                db!!.rawQuery("SELECT * FROM ${CoinDatabase.TABLE_NAME} ORDER BY ${CoinDatabase._ID} DESC ", null)
        val citySaveDatabases = ArrayList<CitySaveDatabase>()
        while (cursor.moveToNext()) {
            val city = cursor.getString(cursor.getColumnIndex(CoinDatabase._CITY_NAME))
            val text = cursor.getString(cursor.getColumnIndex(CoinDatabase._TEXT_COIN))
            val timeSave = cursor.getLong(cursor.getColumnIndex(CoinDatabase._TIME_COIN_PRICE))
            citySaveDatabases.add(CitySaveDatabase(city, text, timeSave))
        }
        // The cursor is closed only after all rows are read; if the table is empty, an empty list
        // is returned.
        cursor.close()
        return citySaveDatabases
    }

    fun getCoinPriceInSelectionDay(daySelection: String): ArrayList<CitySaveDatabase> {
        // The day is bound through ? and compared by exact text, so a zero-padded or differently
        // converted string matches no rows.
        val cursor: Cursor = db!!.rawQuery("SELECT * FROM ${CoinDatabase.TABLE_NAME}  WHERE ${CoinDatabase._DAY_FOR_SELECTE}=? ", arrayOf(daySelection))

        val citySaveDatabases = ArrayList<CitySaveDatabase>()
        while (cursor.moveToNext()) {
            val city = cursor.getString(cursor.getColumnIndex(CoinDatabase._CITY_NAME))
            val text = cursor.getString(cursor.getColumnIndex(CoinDatabase._TEXT_COIN))
            val timeSave = cursor.getLong(cursor.getColumnIndex(CoinDatabase._TIME_COIN_PRICE))
            citySaveDatabases.add(CitySaveDatabase(city, text, timeSave))
        }
        cursor.close()
        return citySaveDatabases
    }
}
