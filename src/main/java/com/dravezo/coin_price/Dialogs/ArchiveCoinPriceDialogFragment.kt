/*
 * Calendar dialog that lets the user pick a day, from the stored first date if there is one, up to
 * today. The confirm button passes the chosen day to the OnSelectDateDay listener and closes the
 * dialog; the day is formatted as "y/M/d" and run through replaceArabicNumber, the same form
 * AccessToDatabase.add writes. dateSelection starts as today and is overwritten each time the
 * calendar reports a change, so confirm sends whatever it holds at that moment. Cancel just
 * dismisses.
 */
package com.dravezo.coin_price.Dialogs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Activities.SplashScreen
import com.dravezo.coin_price.MyInterface.OnSelectDateDay
import com.dravezo.coin_price.R

import java.text.SimpleDateFormat

/**
 * Built through newInstance with its listener. The system makes it again without one after a
 * rotation, and then it closes, since the listener belonged to the old screen.
 */
class ArchiveCoinPriceDialogFragment(private val onSelectDateDay: OnSelectDateDay? = null) :
    DialogFragment() {
    /**
     * Starting at today means confirming without touching the calendar sends today's date.
     */
    private var dateSelection: String =
        SimpleDateFormat("y/M/d").format(System.currentTimeMillis())

    companion object {
        @JvmStatic
        fun newInstance(onSelectDateDay: OnSelectDateDay): ArchiveCoinPriceDialogFragment {
            return ArchiveCoinPriceDialogFragment(onSelectDateDay)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onSelectDateDay == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_archive_coin_price, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CalendarView>(R.id.calendarView).maxDate =
            System.currentTimeMillis()

        // 0 is the default for a missing key, and in that case minDate is left at the calendar's
        // own default.
        val dateFirst = getSharedPreferences().getLong(MainActivity.KEY_IS_FIRST_DATE, 0)
        if (dateFirst != 0L) {
            requireView().findViewById<CalendarView>(R.id.calendarView).minDate = dateFirst
        }

        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnDateChangeListener(object : CalendarView.OnDateChangeListener {
                override fun onSelectedDayChange(
                    view: CalendarView,
                    year: Int,
                    month: Int,
                    dayOfMonth: Int
                ) {
                    // CalendarView months start at zero, so January arrives as 0 and is stored as
                    // "1". Nothing is zero-padded, which matches the "y/M/d" pattern used for
                    // stored rows.
                    dateSelection = "$year/${month + 1}/${dayOfMonth}"
                }
            })

        requireView().findViewById<TextView>(R.id.btn_get_selection)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onSelectDateDay!!.onClick(
                        MainActivity.replaceArabicNumber(
                            dateSelection.toCharArray()
                        )
                    )


                    dismiss()
                }
            })
        requireView().findViewById<TextView>(R.id.btn_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()

                }
            })

    }

    private fun getSharedPreferences(): SharedPreferences {
        // This is the same preferences file that DialogRateApp uses.
        return context!!.getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
}
