/*
 * Shows a dialog that converts an entered amount into buy and sale prices for one coin of a chosen
 * city. The city list and the starting city and coin positions are read from the arguments.
 * onViewCreated fills the city spinner and selects the starting city. That selection reaches
 * onItemSelected, which fills the coin spinner and the date text. Each spinner change clears the
 * input, and each text change multiplies the amount by the selected coin's buy and sale rates, or
 * shows "-" when the input is empty.
 */
package com.dravezo.coin_price.Dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Encapsulation.City
import com.dravezo.coin_price.R
import kotlinx.android.synthetic.main.view_convert_between_coins.view.*
import java.text.SimpleDateFormat

/**
 * Built through newInstance. The values are kept in the arguments, so the system can make the
 * dialog again after a rotation.
 */
class MoneyExchangeDialogFragment
    : DialogFragment(), AdapterView.OnItemSelectedListener, TextWatcher {

    // Bundle gives back a Serializable, so the list needs an unchecked cast. Being lazy, these
    // reads run only after newInstance has set the arguments.
    @Suppress("UNCHECKED_CAST")
    private val arrayCities by lazy { requireArguments().getSerializable("cities") as ArrayList<City> }
    private val positionCity by lazy { requireArguments().getInt("city") }
    private val positionCoin by lazy { requireArguments().getInt("coin") }

    // Stays true until the first city selection has been handled, so only that first pass
    // overrides the coin spinner's selection.
    private var fromCode = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_convert_between_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // City names are kept in the same order as arrayCities, so a spinner position is also an
        // index into that list.
        val city = Array(arrayCities.size) { "" }

        for (i in arrayCities.indices) {
            city[i] = arrayCities[i].nameCity
        }
        requireView().spinner_cities.adapter =
            ArrayAdapter(requireView().spinner_cities.context!!, R.layout.view_item_spinner, city)
        requireView().spinner_cities.onItemSelectedListener = this

        // The listener set just above receives this selection, which builds the coin spinner for
        // the starting city.
        requireView().spinner_cities.setSelection(positionCity)

        // One listener serves both spinners; only the city spinner branch rebuilds the coins.
        requireView().spinner_coins.onItemSelectedListener = this

        requireView().input_money.addTextChangedListener(this)

        requireView().btn_cancel.setOnClickListener {
            dismiss()
        }


    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

        if (adapterView == requireView().spinner_cities) {

            // The coin spinner is rebuilt from this city's list, so its positions index this same
            // arrayCoin in onTextChanged.
            val coins = arrayCities[position].arrayCoin!!

            val coin = Array(coins.size) { "" }

            for (i in coins.indices) {
                coin[i] = coins[i].coinName
            }

            val adapter = ArrayAdapter(requireContext(), R.layout.view_item_spinner, coin)
            requireView().spinner_coins.adapter = adapter

            // Uses the default locale's short month name and 12-hour time with an AM/PM marker.
            requireView().text_date.text =
                SimpleDateFormat("MMM d, y hh:mm a").format(arrayCities[position].time)

            // Restore the initially requested coin only on the first programmatic selection
            if (fromCode) {
                // This selection also reaches onItemSelected for the coin spinner, which clears
                // the input once more.
                requireView().spinner_coins.setSelection(positionCoin)
                fromCode = false
            }


        }

        // Any selection change empties the input, which makes onTextChanged reset both prices to
        // "-".
        requireView().input_money.setText("")

    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    override fun afterTextChanged(editable: Editable?) {
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        if (s!!.isNotEmpty()) {

            // Positions are read when the text changes, so the result always follows the current
            // spinner selection.
            val city = requireView().spinner_cities.selectedItemPosition
            val arrayCoins = arrayCities[city].arrayCoin!!
            val selectionCoin = requireView().spinner_coins.selectedItemPosition
            val coin = arrayCoins[selectionCoin]

            // For example, an input of 2.5 with buy 3.0 and sale 3.2 passes 7.5 and 8.0 to
            // MainActivity.getNumber.
            requireView().text_price_buy.text =
                MainActivity.getNumber(s.toString().toFloat() * coin.buy)
            requireView().text_price_sale.text =
                MainActivity.getNumber(s.toString().toFloat() * coin.sale)


        } else {
            requireView().text_price_buy.text = "-"
            requireView().text_price_sale.text = "-"


        }
    }

    companion object {

        @JvmStatic
        fun newInstance(
            arrayCities: ArrayList<City>,
            positionCity: Int,
            positionCoin: Int
        ) = MoneyExchangeDialogFragment().apply {
            arguments = Bundle().apply {
                // The keys "cities", "city" and "coin" must match the ones the lazy fields read.
                putSerializable("cities", arrayCities)
                putInt("city", positionCity)
                putInt("coin", positionCoin)
            }
        }
    }


}
