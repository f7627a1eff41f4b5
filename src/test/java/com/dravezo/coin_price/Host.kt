package com.dravezo.coin_price

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Activities.SplashScreen
import com.dravezo.coin_price.Adapters.AdapterLevel
import com.dravezo.coin_price.Database.AccessToDatabase
import com.google.android.gms.ads.MobileAds
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.io.File
import java.time.Duration

// What the host (Android) does for the tests and the start: launch, wait, follow started screens.

fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun launcherIntent(): Intent {
    val context = RuntimeEnvironment.getApplication()
    return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
}

/** The screen that [from] started last, created and resumed as Android would. */
fun <T : AppCompatActivity> follow(from: AppCompatActivity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    check(intent.component!!.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The ACTION_SEND intent in the chooser that [from] started last. */
fun sentIntent(from: AppCompatActivity): Intent {
    val chooser = shadowOf(from).nextStartedActivity
    check(chooser.action == Intent.ACTION_CHOOSER) { "started $chooser" }
    return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { check(it.action == Intent.ACTION_SEND) }
}

/** Turns the screen: Android saves [activity]'s state and makes a new one from it. */
@Suppress("UNCHECKED_CAST")
fun <T : AppCompatActivity> rotate(activity: T): T {
    val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
    return (controller.get(shadowOf(activity)) as ActivityController<T>).recreate().get().also { idle() }
}

fun launchMainActivity(): MainActivity {
    val splash = Robolectric.buildActivity(SplashScreen::class.java, launcherIntent()).setup().get()
    idle(3000)
    val main = follow(splash, MainActivity::class.java)
    idle(100)
    return main
}

/** The list's rows for the cities, as laid out on the screen. */
fun cityRows(main: MainActivity): List<AdapterLevel.LevelViewHolder> {
    val recycler = main.findViewById<RecyclerView>(R.id.recycler_view_level)
    return (0 until recycler.childCount).mapNotNull { recycler.getChildViewHolder(recycler.getChildAt(it)) as? AdapterLevel.LevelViewHolder }
}

/** Each coin row of a city: name, buy, sale. */
fun coinRows(row: AdapterLevel.LevelViewHolder): List<List<String>> {
    val layout = row.layoutCoin!!
    return (1 until layout.childCount).map { i ->
        val coin = layout.getChildAt(i) as ViewGroup
        (0..2).map { (coin.getChildAt(it) as TextView).text.toString() }
    }
}

/** Taps an item of the bottom bar. */
fun tapBottomItem(main: MainActivity, id: Int) {
    main.findViewById<View>(R.id.bottomNavigationView).findViewById<View>(id).performClick()
    idle()
}

/** Lets the archive's background query finish and its list show. */
fun awaitList(main: MainActivity) {
    val recycler = main.findViewById<View>(R.id.recycler_view_level)
    repeat(200) {
        idle(10)
        if (recycler.visibility == View.VISIBLE) return
        Thread.sleep(10)
    }
    error("the list did not show")
}

fun cityNames(main: MainActivity) = cityRows(main).map { it.textNameCity!!.text.toString() }

/** The showcase overlay on top of the screen, if one shows. */
fun showcase(activity: AppCompatActivity): MaterialShowcaseView? {
    val decor = activity.window.decorView as ViewGroup
    return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<MaterialShowcaseView>().firstOrNull()
}

/** Taps the showcase's dismiss button until none shows. */
fun dismissShowcases(activity: AppCompatActivity) {
    idle(600)
    while (true) {
        val overlay = showcase(activity) ?: return
        overlay.findViewWithText("موافق واعي ذلك").performClick()
        idle(600)
    }
}

/** The view showing [text] in this tree. */
fun View.findViewWithText(text: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.first()
}

/** A test of the app as it runs: server data in its own folder, and the app's singletons new, as in a new process. */
abstract class AppTest {
    @get:Rule
    val data = TemporaryFolder()

    @Before
    fun newProcess() {
        System.setProperty("firebase.data", data.root.path)
        MobileAds.fillRequestsForTest = false
        for ((type, field) in listOf(AccessToDatabase::class.java to "instance", OperatorWithMyAppAd::class.java to "instance",
                OperatorWithMyAppAd::class.java to "operatorWithMyAppsAds")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    fun serverFile(path: String) = File(data.root, path)

    fun writeServerFile(path: String, json: String) = serverFile(path).apply { parentFile.mkdirs() }.writeText(json)

    fun writePrices(vararg cities: String) = writeServerFile("p/p.json", cities.joinToString(",", "{", "}"))
}

/** One city field of the p/p document. */
fun city(name: String, coins: String, time: Long, order: Int) = "\"$name\":{\"c\":\"$coins\",\"t\":$time,\"o\":$order}"
