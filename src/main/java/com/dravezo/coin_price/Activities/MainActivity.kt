/*
 * Shows exchange prices for a list of cities, read live from one Firestore document, and keeps a
 * local archive of every new city snapshot. getCoinPriceFromServer registers this activity as the
 * snapshot listener. onEvent then parses each city, saves changed ones through addToDatabaseIfNew,
 * sorts them by order and hands them to AdapterLevel. The archive path reads rows on a worker
 * thread and swaps arrayCities on the main thread. The share and exchange callbacks index into
 * arrayCities by position, so they act on whichever list was loaded last. documentListener must be
 * removed before any new registration or archive load, and cardView.tag holds the drawer state as
 * a boolean.
 */
package com.dravezo.coin_price.Activities

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.coin_price.Adapters.AdapterLevel
import com.dravezo.coin_price.Database.AccessToDatabase
import com.dravezo.coin_price.Dialogs.ArchiveCoinPriceDialogFragment
import com.dravezo.coin_price.Dialogs.DialogRateApp
import com.dravezo.coin_price.Dialogs.MoneyExchangeDialogFragment
import com.dravezo.coin_price.Encapsulation.City
import com.dravezo.coin_price.Encapsulation.CitySaveDatabase
import com.dravezo.coin_price.Encapsulation.CoinPrices
import com.dravezo.coin_price.MyInterface.OnClickMoneyExchange
import com.dravezo.coin_price.MyInterface.OnClickShareCoinPriceListener
import com.dravezo.coin_price.MyInterface.OnSelectDateDay
import com.dravezo.coin_price.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.messaging.FirebaseMessaging
import java.text.SimpleDateFormat
import kotlin.random.Random
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

/**
 * One activity serves as the listener for every callback here; the three onClick overloads handle
 * a view click, a share by city position and an exchange by city and coin position.
 */
class MainActivity : AppCompatActivity(),
    OnCompleteShowRewardedAdListener,
    View.OnClickListener,
    OnClickShareCoinPriceListener,
    OnClickMoneyExchange,
    CompoundButton.OnCheckedChangeListener,
    AdapterView.OnItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener,
    EventListener<DocumentSnapshot>,
    Toolbar.OnMenuItemClickListener {

    companion object {
        /**
         * Duration in milliseconds of each drawer open and close animation.
         */
        private const val DURATION_NAVIGATION_MOVE = 100L
        /**
         * Request codes are compared only in onActivityResult; openAct starts activities with
         * RE_CODING.
         */
        private const val RC_READ_WEB = 0
        private const val RE_CODING = 2
        /**
         * Preference key for the spinner position, which is also the name of the messaging topic
         * currently subscribed.
         */
        private const val KEY_POSITION_CITY_SELECTED = "position_selected"

        /**
         * Separator that getCoinsPrice splits the coin text on; changing it changes how every
         * stored and received coin string is parsed.
         */
        var CHAR_CONCAT = "_"
        var KEY_IS_RATE = "is_rate"
        var KEY_RATE_APP = "rate_app"
        var KEY_IS_FIRST_DATE = "is_first_coin_price"
        /**
         * Builds a new string one char at a time. Codes 1632 through 1641 are shifted down by
         * 1584, so 1635 becomes 51, and every other char is copied unchanged. An empty array gives
         * an empty string.
         */
        fun replaceArabicNumber(chars: CharArray): String {
            return run {
                val size = chars.size
                var text = ""
                for (i in 0 until size) {
                    val current = chars[i]
                    val unicode = current.code
                    text += if (unicode in 1632..1641) {
                        (unicode - 1584).toChar()
                    } else {
                        current
                    }
                }
                text
            }
        }

        /**
         * Drops a zero fraction from the float's text. 12.0f gives "12.0", which splits into "12"
         * and "0" and returns "12". 12.5f returns "12.5". 1.0E10f splits into "1" and "0E10", so
         * it is returned unchanged.
         */
        fun getNumber(number: Float): String {
            val numberText = number.toString()
            val split = numberText.replace(".", "_").split("_")
            if (split.size == 2) {
                // The predicate trims every char at or below the space code, so whitespace and
                // control chars around the fraction are ignored.
                val fraction = split[1].trim { it <= ' ' }
                return if (fraction == "0") {
                    split[0]
                } else {
                    number.toString()
                }
            } else {
                return number.toString()
            }
        }
    }

    /**
     * Spacing argument passed to MyAds.showInterstitialAd along with this class name, before the
     * archive picker and the exchange dialog open.
     */
    private val SPACE_BETWEEN_INTERSTIAL_AD = 3

    private var drawable: Drawable? = null

    lateinit var spinner: Spinner
    lateinit var textNameUser: TextView
    lateinit var toolbar: Toolbar
    lateinit var mView: View
    private lateinit var switchNotification: Switch
    lateinit var fbShareCoinsPrice: FloatingActionButton
    private lateinit var viewDes: View
    lateinit var cardView: CardView
    lateinit var progressBar: ProgressBar
    private lateinit var itemArchiveBottomBar: View
    lateinit var appBarLayout: AppBarLayout
    private lateinit var materialProgressBar: MaterialProgressBar
    private lateinit var imgRateApp: View
    private var COUNT_OPEN_APP = 0
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var sharedPreferencesEditor: SharedPreferences.Editor
    /**
     * Screen width in pixels, read in inflateAll and used for the drawer's slide distance.
     */
    var widthPixel = 0

    internal lateinit var recyclerView: RecyclerView
    /**
     * Single document whose fields are the cities; set in inflateAll.
     */
    private lateinit var firestoreCoinDocument: DocumentReference
    private lateinit var coinDatabase: AccessToDatabase

    /**
     * Non-null only while the first tutorial is still running. onEvent and setGlobalLayoutListener
     * read it to hold back the share button and the second tutorial.
     */
    private var sequence: MaterialShowcaseSequence? = null
    private var logo: View? = null

    /**
     * Current snapshot registration. It is removed before each new registration, when the archive
     * loads and in onDestroy, so at most one is active.
     */
    internal var documentListener: ListenerRegistration? = null
    /**
     * List backing the adapter. onEvent clears and refills it in place, while the archive load
     * replaces the whole reference.
     */
    internal lateinit var arrayCities: ArrayList<City>

    var bottomAppBar: BottomAppBar? = null

    /**
     * Dismiss text used for every showcase item.
     */
    var ok = "موافق واعي ذلك"

    /**
     * Order matters here: preferences and views must be bound before the tutorial and the listener
     * registration use them. arrayCities is created before registration, and the first snapshot
     * only arrives later through onEvent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val swipState = findViewById<SwipeRefreshLayout>(R.id.swap_refresh_layout)
        // The refresh spinner stays visible until onEvent ends it, on either success or error.
        swipState.isRefreshing = true
        SplashScreen.changeLayoutDirection(this, findViewById(android.R.id.content))
        try {
            // Firebase throws if persistence is set after the database instance is already in use,
            // for example when the activity is recreated. The exception is ignored.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        } catch (e: Exception) {
        }

        MyAds.getAds(this).loadInterstitialAd()

        changeDecor()
        inflateSharedPreference()
        inflateAll()
        arrayCities = ArrayList()
        showHowToUseAppCoinPrice1()
        getCoinPriceFromServer()
        spinner.adapter = ArrayAdapter(
            this, R.layout.view_item_spinner,
            resources.getStringArray(R.array.cities_name)
        )
        // Restores the saved city. If the spinner reports this selection, onItemSelected returns
        // early because the position equals the saved index.
        spinner.setSelection(sharedPreferences.getInt(KEY_POSITION_CITY_SELECTED, 0))
        spinner.onItemSelectedListener = this
        // The list is always empty at this point because no snapshot has been delivered yet, so
        // the wait indicator is shown.
        if (arrayCities.size == 0) {
            progressBar.visibility = View.VISIBLE
        }
        // The listener is attached before the saved value is applied. A change here calls
        // onCheckedChanged, which writes the same value back. The value defaults to true.
        switchNotification.setOnCheckedChangeListener(this)
        switchNotification.isChecked = sharedPreferences.getBoolean("notification", true)
        imgRateApp.setOnClickListener(this)

        findViewById<BottomNavigationView>(R.id.bottomNavigationView).apply {
            background = null
            setOnNavigationItemSelectedListener(this@MainActivity)
        }

        // A pull to refresh re-registers the listener after a random delay of 0 to 1499 ms.
        // Removing the old registration first keeps only one listener active.
        findViewById<SwipeRefreshLayout>(R.id.swap_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    Handler().postDelayed(Runnable {
                        documentListener?.remove()
                        documentListener = firestoreCoinDocument.addSnapshotListener(this@MainActivity)
                    }, Random.nextLong(1500))
                }
            })
    }

    /**
     * The sequence id "1" lets the library remember that it was shown. When it has already fired,
     * the field is cleared so later code treats the tutorial as done. Otherwise, share and archive
     * stay disabled until the last of the four items is dismissed.
     */
    private fun showHowToUseAppCoinPrice1() {
        val config = ShowcaseConfig()
        config.delay = 500
        sequence = MaterialShowcaseSequence(this, "1")
        sequence!!.setConfig(config)
        if (sequence!!.hasFired()) {
            sequence = null
            return
        }
        fbShareCoinsPrice.isEnabled = false
        itemArchiveBottomBar.isEnabled = false
        sequence!!.addSequenceItem(
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById(R.id.coin_price),
            "لعرض اسعار العملات حاليا ( آخر تحديث )",
            ok
        )
        sequence!!.addSequenceItem(
            itemArchiveBottomBar,
            "لعرض ارشيف العملات المحفوظ في هاتفك ",
            ok
        )
        sequence!!.addSequenceItem(
            fbShareCoinsPrice,
            "لمشاركة اسعار العملات لكل المحافظات المتوفرة مع من تريد  عندما تكون طريقة العرض هي (اسعار العملات)",
            ok
        )
        sequence!!.addSequenceItem(toolbar.getChildAt(0), "للمزيد من الخيارات", ok)
        // Items are dismissed in order with indexes 0 to 3, so index 3 is the fourth and final
        // item. That is the point at which both controls come back and the field is cleared.
        sequence!!.setOnItemDismissedListener { _: MaterialShowcaseView?, i: Int ->
            if (i == 3) {
                sequence = null
                itemArchiveBottomBar.isEnabled = true
                fbShareCoinsPrice.isEnabled = true

            }
        }
        sequence!!.start()
    }

    /**
     * Does nothing while the first tutorial runs. Otherwise it waits for the next layout pass of
     * the list, so that item views exist. The listener removes itself, so it runs once per call,
     * and it starts the second tutorial only when cities are loaded. onEvent calls this after each
     * new adapter.
     */
    @Synchronized
    private fun setGlobalLayoutListener() {
        if (sequence == null) {
            recyclerView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if (arrayCities.size > 0) {
                            showHowToUseAppCoinPrice2()
                        }
                    }
                })
        }
    }

    /**
     * Points at views inside the list's child at index 1. The id "2" makes the sequence show only
     * once. The local sequence shadows the field, so the field stays null.
     */
    fun showHowToUseAppCoinPrice2() {
        val config = ShowcaseConfig()
        config.delay = 500
        val sequence = MaterialShowcaseSequence(this, "2")
        sequence.setConfig(config)
        sequence.addSequenceItem(
            recyclerView.getChildAt(1).findViewById(R.id.relative),
            "لمشاركة اسعار العملات للمحافظة المحدده فقط \n ملاحظه (هنا يتم مشاركة سعر الصرف للمحافظة المحدده فقط )",
            ok
        )
        sequence.addSequenceItem(
            recyclerView.getChildAt(1).findViewById(R.id.img_switch_between_coins),
            "للتحويل بين العملات", ok
        )
        sequence.start()
    }

    /**
     * Binds every lateinit view and service; it must run before any method that touches them.
     */
    private fun inflateAll() {
        drawable = getDrawable(R.drawable.ic_coin_price)
        coinDatabase = AccessToDatabase.getInstance(this)
        firestoreCoinDocument = FirebaseFirestore.getInstance().collection("p").document("p")
        materialProgressBar = findViewById(R.id.my_progress)
        mView = findViewById(R.id.my_view)
        itemArchiveBottomBar =
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById(R.id.archive_coin_price)
        spinner = findViewById(R.id.spinner)
        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.app_bar)
        imgRateApp = findViewById(R.id.img_rate_app)
        switchNotification = findViewById(R.id.switch_notification)
        progressBar = findViewById(R.id.progress_wait_load_coin_price)
        cardView = findViewById(R.id.card_view)
        fbShareCoinsPrice = findViewById(R.id.fb_share_coins_price)
        textNameUser = findViewById(R.id.text_name_user)
        viewDes = findViewById(R.id.view_des)
        widthPixel = resources.displayMetrics.widthPixels

        toolbar.setNavigationOnClickListener(this)
        toolbar.setOnMenuItemClickListener(this)

        recyclerView = findViewById(R.id.recycler_view_level)
    }

    /**
     * On M and above, this replaces the decor's system UI flags with the single light navigation
     * bar flag. Below M, it sets a black status bar.
     */
    private fun changeDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            window.statusBarColor = Color.BLACK
        }
    }

    /**
     * The editor is created once and reused for every write in this class, each one committed with
     * apply().
     */
    private fun inflateSharedPreference() {
        sharedPreferences = getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
    }

    /**
     * Clearing the adapter hides any archive list that was on screen. Share stays disabled until
     * onEvent enables it. The previous registration is removed before the new one, so switching
     * back to prices never stacks listeners.
     */
    private fun getCoinPriceFromServer() {
        recyclerView.adapter = null
        fbShareCoinsPrice.isEnabled = false
        documentListener?.remove()
        documentListener = firestoreCoinDocument.addSnapshotListener(this)
    }

    /**
     * The city name is the preference key holding the last saved update time. A row is added only
     * when the received time differs from the stored one. Repeated snapshots with the same t add
     * nothing, and with the default of 0 the first snapshot of each city is saved.
     */
    private fun addToDatabaseIfNew(cityName: String, allCoins: String, dateLastUpdate: Long) {
        val lastSaveDate = sharedPreferences.getLong(cityName, 0L)
        if (lastSaveDate != dateLastUpdate) {
            sharedPreferencesEditor.putLong(cityName, dateLastUpdate).apply()
            coinDatabase.open(false)
            coinDatabase.add(CitySaveDatabase(cityName, allCoins, dateLastUpdate))
            coinDatabase.close()
        }
    }

    /**
     * Reads the text as consecutive triples of name, buy and sale. "A_1.5_1.6_B_2_2.1" gives two
     * entries. A short tail or a non-number ends parsing but keeps earlier entries: "A_1_2_B_3"
     * gives only A, and an empty string gives an empty list.
     */
    internal fun getCoinsPrice(c: String?): ArrayList<CoinPrices> {
        val arrayCoinPrices = ArrayList<CoinPrices>()
        // A null argument throws here, outside the try, so the caller receives the exception.
        val split1 = c!!.split(CHAR_CONCAT)
        var i = 0
        try {
            while (i < split1.size) {
                arrayCoinPrices.add(
                    CoinPrices(
                        split1[i],
                        split1[i + 1].toFloat(),
                        split1[i + 2].toFloat()
                    )
                )
                i += 3
            }
        } catch (e: Exception) {
        }

        return arrayCoinPrices
    }

    override fun onStart() {
        super.onStart()
        // Once the rated flag is stored, the rate button stays hidden.
        if (sharedPreferences.getBoolean(KEY_IS_RATE, false)) {
            imgRateApp.visibility = View.GONE
        }
    }

    /**
     * Reverses the opening in onClick: no radius, back to origin, full height and a hidden
     * overlay. Setting the tag to true marks the drawer as closed.
     */
    private fun closeNavigation() {
        window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        cardView.radius = 0f
        ObjectAnimator.ofFloat(cardView, "translationX", 0f).apply {
            duration = DURATION_NAVIGATION_MOVE
            start()
        }
        ObjectAnimator.ofFloat(cardView, "scaleY", 1f).apply {
            duration = DURATION_NAVIGATION_MOVE
            start()
        }
        mView.visibility = View.INVISIBLE
        ObjectAnimator.ofFloat(mView, View.ALPHA, 0f).apply {
            duration = DURATION_NAVIGATION_MOVE
            start()
        }
        cardView.tag = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops snapshot delivery to this activity once it is destroyed.
        documentListener?.remove()
    }
    override fun onBackPressed() {
        // A tag whose text is not "true" counts as open, and that includes an unset tag whose text
        // is "null". Back then closes the drawer instead of leaving.
        if (!cardView.tag.toString().toBoolean()) {
            closeNavigation()
        } else {
            // Counts back presses while the drawer is closed. At counts 0, 4, 8 and so on, and
            // only if the app is not rated, the rating dialog shows instead of leaving. Every
            // other press leaves. The count goes up after every such press.
            val countRateState = sharedPreferences.getInt(KEY_RATE_APP, 0)
            if (countRateState % 4 == 0) {
                if (!sharedPreferences.getBoolean(KEY_IS_RATE, false)) {
                    DialogRateApp.getInstance().show(supportFragmentManager, null)
                } else {
                    super.onBackPressed()
                }
            } else
                super.onBackPressed()
            sharedPreferencesEditor.putInt(KEY_RATE_APP, countRateState + 1).apply()

        }
    }
    /**
     * Selecting the id on the bottom bar triggers onNavigationItemSelected, so the view's id must
     * match a menu item id.
     */
    fun clickLearn(view: View) {
        val bottomNavigationView =
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.selectedItemId = view.id
        closeNavigation()

    }

    /**
     * The view must be a LinearLayout whose tag is the title text. All LinearLayout siblings are
     * dimmed to 0.7 and their second child gets the asset font again. The chosen view is then
     * restored to full opacity at the end.
     */
    private fun applyChangeNavAndItemClickId(view: View) {
        findViewById<TextView>(R.id.text_title)
            .text = (view as LinearLayout).tag.toString()
        val linearLayout = (view.parent as ViewGroup)
        val count = linearLayout.childCount
        for (i in 0 until count) {
            val viewLinear = linearLayout.getChildAt(i)
            if (viewLinear is LinearLayout) {
                viewLinear.alpha = .7f
                (viewLinear.getChildAt(1) as TextView).typeface =
                    Typeface.createFromAsset(resources.assets, "fonts/font_ar.ttf")
            }
        }
        // The tag set here chooses what the floating button does in onClick: "1" shares live
        // prices and "2" opens the archive date picker. "3" matches no case there.
        when (view.id) {
            R.id.coin_price -> {
                materialProgressBar.visibility = View.VISIBLE
                getCoinPriceFromServer()
                fbShareCoinsPrice.setImageResource(R.drawable.ic_share)
                fbShareCoinsPrice.tag = "1"

            }
            R.id.archive_coin_price -> {
                getCoinsPriceFromDatabase(null)
                fbShareCoinsPrice.isEnabled = true
                progressBar.visibility = View.GONE
                materialProgressBar.visibility = View.GONE
                fbShareCoinsPrice.setImageResource(R.drawable.ic_calendar)
                fbShareCoinsPrice.tag = "2"
            }

            R.id.convert_between_coins -> {
                fbShareCoinsPrice.isEnabled = true
                progressBar.visibility = View.GONE
                materialProgressBar.visibility = View.GONE
                fbShareCoinsPrice.tag = "3"

            }
        }
        // Moves the indicator view so its top and bottom line up with the chosen item.
        findViewById<View>(R.id.view).layoutParams =
            (findViewById<View>(R.id.view).layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    addRule(RelativeLayout.ALIGN_TOP, view.id)
                    addRule(RelativeLayout.ALIGN_BOTTOM, view.id)
                }
        view.alpha = 1f
    }

    override fun onClick(v: View) {
        // Every click through this handler first asks for an interstitial ad to load, whatever
        // view was clicked.
        MyAds.getAds(this).loadInterstitialAd()
        when (v.id) {
            R.id.img_rate_app -> {
                DialogRateApp.getInstance().show(supportFragmentManager, null)
            }
            R.id.fb_share_coins_price -> {
                when (fbShareCoinsPrice.tag as String) {
                    "1" -> try {
                        var textShare =
                            """
                        ${getString(R.string.text_start_share)}
                        """.trimIndent()
                        arrayCities.forEach {
                            textShare += getTextShare(it)
                        }
                        shareCoinsPrice(textShare)
                    } catch (e: Exception) {
                        Toast.makeText(
                            this,
                            "خطا تاكد من توفر اسعار العملات في الوقت الحالي",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    "2" -> {
                        // The ad call comes first, and the picker's chosen day then reloads the
                        // list from the database.
                        MyAds.getAds(this).showInterstitialAd(
                            this::class.java.name,
                            SPACE_BETWEEN_INTERSTIAL_AD
                        )
                        ArchiveCoinPriceDialogFragment.newInstance(object :
                            OnSelectDateDay {
                            override fun onClick(daySelection: String) {
                                getCoinsPriceFromDatabase(daySelection)
                            }
                        })
                            .show(supportFragmentManager, null)
                    }
                }
            }
            else -> {
                // Any other view, such as the toolbar navigation button, toggles the drawer.
                // Opening slides the card left by the width minus a seventh: 1080 gives -(1080 -
                // 154) = -926. The card is scaled to 0.9 and the overlay faded to 0.6.
                if (cardView.tag.toString().toBoolean()) {
                    cardView.radius = 30f
                    ObjectAnimator.ofFloat(
                        cardView,
                        "translationX",
                        (-(widthPixel - (widthPixel / 7))).toFloat()
                    ).apply {
                        duration = DURATION_NAVIGATION_MOVE
                        start()
                    }
                    ObjectAnimator.ofFloat(cardView, "scaleY", .9f).apply {
                        duration = DURATION_NAVIGATION_MOVE
                        start()
                    }

                    mView.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(mView, View.ALPHA, .6f).apply {
                        duration = DURATION_NAVIGATION_MOVE
                        start()
                    }
                    window.statusBarColor = resources.getColor(R.color.colorPrimaryDarkNavigationView)
                    cardView.tag = false
                } else {
                    closeNavigation()
                }
            }
        }
    }

    /**
     * A null day loads every stored row; otherwise only that day's rows load. The database is read
     * on a new thread. Every archived city gets order 0 and is not re-sorted.
     */
    private fun getCoinsPriceFromDatabase(daySelection: String?) {
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        Thread(Runnable {
            // The live listener is removed so a later snapshot cannot clear and refill the list
            // while the archive is shown.
            documentListener?.remove()
            coinDatabase.open(true)
            var coinPriceInDayOfCountDateBack: ArrayList<CitySaveDatabase>
            if (daySelection != null) {
                coinPriceInDayOfCountDateBack =
                    coinDatabase.getCoinPriceInSelectionDay(daySelection)
            } else {
                coinPriceInDayOfCountDateBack = coinDatabase.getAll()
            }
            // Built apart from arrayCities, which only the main thread changes.
            val archiveCities = ArrayList<City>()
            coinPriceInDayOfCountDateBack.forEach {
                archiveCities.add(
                    City(
                        it.nameCity,
                        getCoinsPrice(it.textCoins),
                        it.time,
                        0
                    )
                )
            }

            val adapterLevel =
                AdapterLevel(this@MainActivity, archiveCities)
            // The list and adapter are set on the main thread. The database is closed after that
            // work has been posted.
            runOnUiThread {
                arrayCities = archiveCities
                recyclerView.adapter = adapterLevel
                progressBar.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            coinDatabase.close()

        }).start()

    }

    /**
     * Activities started here return with RE_CODING, which onActivityResult checks together with
     * RESULT_OK.
     */
    private fun openAct(myClass: Class<*>) {
        startActivityForResult(Intent(this, myClass), RE_CODING)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * The about screen opens only for the view with the about id; every other view opens the
     * contact screen.
     */
    fun clickConnection(view: View) {
        if (view.id == R.id.lay_about_devs) {
            startActivity(Intent(this, AboutDevelopers::class.java))
        } else {
            startActivity(Intent(this, ConnectionWithUs::class.java))
        }
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch calls showAds only when its stored counter, defaulting to 1, is a multiple
        // of its SplashScreen constant.
        if (requestCode == RC_READ_WEB) {
            if (sharedPreferences.getInt("count_read_about_person", 1) % SplashScreen.COUNT_SHOW_ADS_EXIT_READ == 0) {
                showAds(0)
            }
        } else if (requestCode == RE_CODING && Activity.RESULT_OK == resultCode) {
            if (sharedPreferences.getInt(
                    SplashScreen.KEY_COUNT_ENTER_ACT_EDITOR_AND_CHAT_AND_ADD_FREIND,
                    1
                ) % SplashScreen.COUNT_SHOW_ADS_EXIT_EDITOR_AND_CHAT_AND_ADD_FREIND == 0
            )
                showAds(1)
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Swaps the icon of each of the three navigation items by id; other ids are left alone.
     */
    private fun setIconWhenHide(item: MenuItem) {
        when (item.itemId) {
            R.id.convert_between_coins -> {
                item.setIcon(R.drawable.ic_javascriptl)
            }
            R.id.coin_price -> {
                item.setIcon(R.drawable.ic_htmll)
            }
            R.id.archive_coin_price -> {
                item.setIcon(R.drawable.ic_cssl)
            }
        }
    }

    fun clickMyAccount(view: View) {
        // The view's tag selects the page to open. When no app can handle the link, startActivity
        // throws, and the exception is turned into a toast.
        when (view.tag.toString()) {
            "facebook" -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example_page")
                    )
                )
            } catch (e: Exception) {
                Toast.makeText(
                    this, "الرجاء التأكد من تثبيت facebook على جهازك",
                    Toast.LENGTH_SHORT
                ).show()
            }
            "telegram" -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/example_channel")
                    )
                )
            } catch (e: Exception) {
                Toast.makeText(
                    this, "الرجاء التأكد من تثبيت telegram على جهازك",
                    Toast.LENGTH_SHORT
                ).show()
            }
            "web_sit" -> try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example_page")
                    )
                )
            } catch (e: Exception) {
                Toast.makeText(
                    this, "الرجاء التأكد من وجود برنامج مناسب لفتح الصفحة " +
                            " على جهازك",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The position comes from the adapter and indexes the current arrayCities. trimIndent runs
     * after interpolation, so the inserted city text also counts toward the common indent that is
     * removed.
     */
    override fun onClick(position: Int) {
        val city = arrayCities[position]
        val textShare =
            """
    ${getString(R.string.text_start_share)}
    
    ${getTextShare(city)}
    """.trimIndent()
        shareCoinsPrice(textShare)
    }

    /**
     * The app's closing text from resources is appended after the share body, and the system
     * chooser lets the user pick the target.
     */
    private fun shareCoinsPrice(textShare: String) {
        val intent = Intent(android.content.Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_start_share))
        intent.putExtra(
            android.content.Intent.EXTRA_TEXT,
            "$textShare${getString(R.string.text_your_app)}"
        )
        startActivity(Intent.createChooser(intent, "المشاركة معا ->"))
    }

    /**
     * Builds a header line of the city name in asterisks and a line with the update time formatted
     * in the default locale. Then comes one line per coin: a coin named X with prices 1.5 and 2.0
     * gives "*X* : 1.5 | 2.0", using the Float text, not getNumber. The whole block is then framed
     * with newlines and a closing separator line.
     */
    private fun getTextShare(city: City): String {
        var coinText =
            """
            *${city.nameCity}*
            
            """.trimIndent()
        coinText += "آخر تحديث : " +
                SimpleDateFormat("MMM d, y hh:mm a ").format(city.time)
        coinText += "\n"
        city.arrayCoin!!.forEach {
            coinText += "*${it.coinName}* : ${it.buy} | ${it.sale}"
            coinText += "\n"
        }
        coinText = ("\n            " + coinText +
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\n            \n            \n            ")
            .trimIndent()
        return coinText
    }

    /**
     * Passes the whole list and both positions to the dialog, so the dialog sees the same cities
     * the adapter shows.
     */
    override fun onClick(positionCity: Int, positionCoin: Int) {
        MyAds.getAds(this).showInterstitialAd(
            this::class.java.name,
            SPACE_BETWEEN_INTERSTIAL_AD
        )
        MoneyExchangeDialogFragment
            .newInstance(arrayCities, positionCity, positionCoin)
            .show(supportFragmentManager, null)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the switch state is stored here; onCreate reads it back with a default of true.
        sharedPreferencesEditor.putBoolean("notification", isChecked).apply()
    }

    /**
     * Each spinner position is a messaging topic named by its number. Position 0, or the already
     * saved position, changes nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val indexLastSelectedCity = sharedPreferences.getInt(KEY_POSITION_CITY_SELECTED, 0)
        if (position == indexLastSelectedCity || position == 0) return

        FirebaseMessaging.getInstance().subscribeToTopic(position.toString())
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    val text: String
                    // On failure, the spinner goes back to the saved index, and that selection
                    // returns early on re-entry. On success, the new index is saved before the old
                    // topic is dropped.
                    if (!task.isSuccessful) {
                        text = "خطأ" + task.exception
                        spinner.setSelection(indexLastSelectedCity)
                    } else {
                        text = "تم الاشتراك بنجاح"
                        sharedPreferencesEditor.putInt(KEY_POSITION_CITY_SELECTED, position)
                            .apply()
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(indexLastSelectedCity.toString())
                            .addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(task: Task<Void>) {

                                }
                            })
                    }
                    Toast.makeText(
                        this@MainActivity, text, Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The archive item also shows a one-time hint on the floating button. The showcase id "3"
        // keeps it from repeating.
        if (item.itemId == R.id.archive_coin_price) {
            findViewById<View>(R.id.archive_coin_price).let {
                applyChangeNavAndItemClickId(it)
                MaterialShowcaseView.Builder(this)
                    .setTarget(fbShareCoinsPrice)
                    .setDelay(500)
                    .setContentText("للاستعلام بتاريخ محدد عندما تكون طريقة العرض هي ( ارشيف العملات )")
                    .setDismissText(ok)
                    .singleUse("3")
                    .show()
            }

        } else {
            // The prices and convert items are shown through their drawer item's view.
            findViewById<View>(item.itemId).let {
                applyChangeNavAndItemClickId(it)
            }
        }
        // Returning true lets the bottom bar mark the item as selected.
        return true
    }

    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // On a listener error, only the progress indicators are cleared; the list on screen is
        // left as it was.
        if (error != null) {
            materialProgressBar.visibility = View.GONE
            progressBar.visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.swap_refresh_layout).isRefreshing = false
            return
        }
        // Each field of the document is one city. Its value map holds the coin text under "c", the
        // update time under "t" and the sort order under "o". The time and order are parsed from
        // their text form.
        arrayCities.clear()
        value?.data?.let { data ->
            data.entries.forEach {
                val nameCity = it.key.toString()
                val mapData = (it.value as Map<String, Any?>)

                val coinsTextServer = mapData["c"].toString()
                val date = mapData["t"].toString().toLong()
                arrayCities.add(City(nameCity, getCoinsPrice(coinsTextServer),date,mapData["o"].toString().toInt()))
                addToDatabaseIfNew(nameCity, coinsTextServer, date)
            }
        }
        // Runs only while no first date is stored, and stores the earliest update time among the
        // cities. Times 300, 100 and 200 store 100.
        if (arrayCities.size > 0){
            if (sharedPreferences.getLong(KEY_IS_FIRST_DATE, 0L) == 0L) {
                var earliestTime = arrayCities[0].time
                for (position in 1 until  arrayCities.size){
                    if (arrayCities[position].time < earliestTime){
                        earliestTime = arrayCities[position].time
                    }
                }
                sharedPreferencesEditor.putLong(KEY_IS_FIRST_DATE, earliestTime)
                    .apply()
            }
        }
        materialProgressBar.visibility = View.GONE
        progressBar.visibility = View.GONE
        // Share comes back only if no first tutorial sequence is still running.
        fbShareCoinsPrice.isEnabled = sequence == null
        // For each index, any later city with a smaller order is moved to that index, so the index
        // ends holding the smallest remaining order. Orders [3, 1, 2] become [1, 3, 2] and then
        // [1, 2, 3]. Equal orders keep the order in which they were received.
        for (index in 0 until  arrayCities.size){
            for (indexRepeate in index until  arrayCities.size){
                if (arrayCities[indexRepeate].order < arrayCities[index].order){
                    val before = arrayCities[indexRepeate]
                    arrayCities.removeAt(indexRepeate)
                    arrayCities.add(index,before)
                }
            }

        }
        // A new adapter is built for every snapshot, and the second tutorial is then queued for
        // the next layout.
        recyclerView.adapter = AdapterLevel(this, arrayCities)
        setGlobalLayoutListener()
        findViewById<SwipeRefreshLayout>(R.id.swap_refresh_layout).isRefreshing = false


    }

    /**
     * Every toolbar menu item opens the same store page, whatever the item id. The failure toast
     * covers devices with no app for the link.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                )
            )
        } catch (e: Exception) {
            Toast.makeText(
                this, getString(R.string.check_application_found),
                Toast.LENGTH_SHORT
            ).show()
        }

        return true
    }

    override fun onCompleteShowRewardedAd() {

    }

    private fun showAds(type: Int) {

    }
}
