/*
 * Shows a list of cities with their coin buy and sale prices in a RecyclerView. A native ad row
 * sits at every multiple of SPACE_BETWEEN_ADS, and one own-app ad row comes last. getItemCount,
 * getItemViewType and getPosition share the same arithmetic on SPACE_BETWEEN_ADS, so a row's type
 * and its city index come from the adapter position alone. City rows are rebuilt on each bind from
 * the city's coin list. Taps on the share icon or on a coin row go to the hosting context through
 * two listener interfaces, with the city index and, for coin rows, the coin index.
 */
package com.dravezo.coin_price.Adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Encapsulation.City
import com.dravezo.coin_price.Encapsulation.CoinPrices
import com.dravezo.coin_price.MyInterface.OnClickMoneyExchange
import com.dravezo.coin_price.MyInterface.OnClickShareCoinPriceListener
import com.dravezo.coin_price.R
import java.text.SimpleDateFormat

class AdapterLevel(context:Context,array: ArrayList<City>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val TYPE_COIN_PRICE = 0
    private val NATIVE_EXPRESS_AD_VIEW_TYPE = 1
    /**
     * Used by getCountItems, getItemViewType and getPosition, which must agree; changing it moves
     * the ad positions and changes the row count and the city index mapping together.
     */
    private val SPACE_BETWEEN_ADS = 20
    private val spaceBetweenAds = 5
    private val TYPE_ADS = 1
    private val TYPE_MY_ADS = 2


    /**
     * The context is cast to both listener interfaces at construction, so it must implement
     * OnClickShareCoinPriceListener and OnClickMoneyExchange or the constructor throws
     * ClassCastException; binding a native ad row also casts it to AppCompatActivity.
     */
    private var onClickShareCoinPrices: OnClickShareCoinPriceListener? = context as OnClickShareCoinPriceListener
    private var onClickMoneyExchangeListener :OnClickMoneyExchange? = context as OnClickMoneyExchange
    private var context: Context = context
    private var DATA_VIEW_TYPE = 0
    private var onClickListener: View.OnClickListener? = null
    private var array = ArrayList<City>()

    // cities, one ad slot every SPACE_BETWEEN_ADS positions, and a final own-app ad
    private fun getCountItems(): Int
    {
        // Each ad slot is followed by at most 19 cities, so 39 cities need 3 slots: 39 + 38 / 19
        // + 1 + 1 = 43 rows. No cities give 0 + -1 / 19 + 1 + 1 = 2 rows (one slot, our ad).
        return array.size + (array.size - 1) / (SPACE_BETWEEN_ADS - 1) + 1 + 1
    }

    private fun setArray(array:ArrayList<City>)
    {
        // Unlike init, this keeps the given list itself rather than copying it, then redraws every
        // row.
        this.array = array
        notifyDataSetChanged()
    }
    /**
     * Initializers run in declaration order, so the array property above is already an empty list
     * here; copying the entries means later adds or removals on the caller's list don't reach this
     * adapter.
     */
    init {
        this.array.addAll(array)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  {
        // Any type other than TYPE_COIN_PRICE or TYPE_ADS gets the own-app ad layout;
        // getItemViewType returns that only for the last row.
        return if (viewType == TYPE_COIN_PRICE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_coin_price_in_city, parent, false)
            LevelViewHolder(view)
        }else if(viewType == TYPE_ADS){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_parent_ads, parent, false)
            AdsViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_my_ad_larg, parent, false)
            MyAdsViewHolder(view)
        }
    }
    class LevelViewHolder( view:View ) : RecyclerView.ViewHolder(view) {
        var layoutCoin: LinearLayout? = null
        var textNameCity: TextView?=null
        var textLastUpdate: TextView?=null
        var imageShareCoinPrice: ImageView ?= null
        var view:View ?= null

        /**
         * Views are looked up once per holder, so each rebind reuses them without searching the
         * tree again.
         */
        init{
            this.layoutCoin = view.findViewById(R.id.layout_coin)
            this.textNameCity = view.findViewById(R.id.text_name_city)
            this.textLastUpdate = view.findViewById(R.id.text_last_update)
            this.imageShareCoinPrice = view.findViewById(R.id.img_share_coin_price)
            this.view = view
        }
    }

    override fun getItemCount(): Int {
      return  getCountItems()
    }

    // maps an adapter position to an index in array, skipping the ad slots before it
    fun getPosition(position: Int):Int{
        // Meant only for coin-price positions: position 1 gives 1 - (0 + 1) = 0 and position 21
        // gives 21 - (1 + 1) = 19, matching the 19 cities that follow each ad slot at 0 and 20.
        return (position - (position / SPACE_BETWEEN_ADS + 1))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (holder is LevelViewHolder) {

            // The listener receives the city index, not the adapter position.
            holder.imageShareCoinPrice!!.setOnClickListener{
                onClickShareCoinPrices!!.onClick(getPosition(position))}

            holder.textLastUpdate!!.text = SimpleDateFormat("MMM d, y hh:mm a").format(array[getPosition(position)].time)
            // keep the header row, drop the coin rows of a recycled view
            for(k in holder.layoutCoin!!.childCount-1 downTo 1)
                holder.layoutCoin!!.removeViewAt(k)
            holder.textNameCity!!.text = array[getPosition(position)].nameCity
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Throws a NullPointerException if the city has no coin list; each coin row reports
            // both the city index and the coin's index in that list.
            array[getPosition(position)].arrayCoin!!.forEachIndexed{index,coin ->
                holder.layoutCoin!!.addView(getViewCoin(coin).apply {
                    setOnClickListener{
                        onClickMoneyExchangeListener!!.onClick(getPosition(position), index)
                    }
                    this.setBackgroundResource( R.drawable.gradent_button)
                }, params)
            }
        }else if(holder is AdsViewHolder){
            // The container is emptied before the ad call, so each bind of a recycled holder
            // starts from an empty container.
            holder.layAds.removeAllViews()
           MyAds.getAds(context as AppCompatActivity).addNativeAdToView(holder.layAds)
        }else if(holder is MyAdsViewHolder){
            OperatorWithMyAppAd.getInstance(context).setAdToViewGroup(holder.layAds)
        }
        // Items inflated with the parent and attachToRoot false carry RecyclerView.LayoutParams,
        // which this cast relies on; the margins are in pixels.
        val params: RecyclerView.LayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // The last row gets a bottom margin of 25 * 10 = 250; every other row gets 25 on all sides.
        params.setMargins(MARGIN_CARD, MARGIN_CARD, MARGIN_CARD, if(position == itemCount - 1) MARGIN_CARD * 10 else MARGIN_CARD)

    }


    override fun getItemViewType(position: Int): Int {
        // The last-row check wins over the multiple-of-20 check. With 19 cities there are 21 rows,
        // and position 20 is the own-app ad, not a native ad. With 39 cities, positions 0, 20 and
        // 40 are native ads and 42 is the own-app ad.
        return if (position % SPACE_BETWEEN_ADS != 0 && position != itemCount - 1) {
            TYPE_COIN_PRICE

        } else if(position != itemCount - 1){
            TYPE_ADS
        }else{
            TYPE_MY_ADS
        }
    }

    private fun getViewCoin(coin: CoinPrices):LinearLayout{
        val layView = LinearLayout(context)
        layView.orientation = LinearLayout.HORIZONTAL
        // Width 0 with weight 1 splits the width left after the icon equally among the name, buy
        // and sale columns.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight=1f
            setMargins(0, 25, 0, 25)
        }
        layView.addView(getTextView(coin.coinName), params)
        layView.addView(getTextView(coin.buy), params)
        layView.addView(getTextView(coin.sale), params)
        val img = ImageView(context)
        img.setImageResource(R.drawable.ic_money_exchange)
        // Every coin row's icon carries this same id.
        img.id = R.id.img_switch_between_coins
        layView.addView(img , LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginEnd = 20
            gravity = Gravity.CENTER}
        )
        return layView
    }

    private fun getTextView(text: Any):TextView{
        val textView = TextView(context)
        // Non-string values go through toString().toFloat(), so text that isn't a float throws
        // NumberFormatException before formatting.
        textView.text = if(text is String)
            text
        else MainActivity.getNumber(text.toString().toFloat())
        textView.gravity = Gravity.CENTER
        // The font is loaded from assets again for every text view created.
        textView.typeface = Typeface.createFromAsset(textView.context.assets, "fonts/font_ar.ttf")
        textView.setTextColor(Color.WHITE)
        // This setter takes scaled pixels.
        textView.textSize = 16f
        return textView
    }

    /**
     * Both ad holders look up the same lay_ads id, so only the holder class tells onBindViewHolder
     * which ad source to use.
     */
    class AdsViewHolder( view: View):RecyclerView.ViewHolder(view) {
        val layAds: ViewGroup = view.findViewById<CardView>(R.id.lay_ads)
    }
    class MyAdsViewHolder( view: View):RecyclerView.ViewHolder(view) {
        val layAds: ViewGroup = view.findViewById<CardView>(R.id.lay_ads)
    }

   companion object{
        /**
         * Margin in pixels, applied to every side of each row in onBindViewHolder.
         */
        val MARGIN_CARD = 25
    }
}
