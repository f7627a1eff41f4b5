package com.dravezo.coin_price

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Activities.SplashScreen
import com.dravezo.coin_price.Adapters.AdapterLevel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// What the host (Android) does for the tests and the start: launch, wait, follow started screens.

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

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

fun launchMainActivity(): MainActivity {
    val splash = Robolectric.buildActivity(SplashScreen::class.java, launcherIntent()).setup().get()
    idle(3000)
    val main = follow(splash, MainActivity::class.java)
    idle(100)
    return main
}

/** The list's rows for the cities, bound as the RecyclerView binds them. */
fun cityRows(main: MainActivity): List<AdapterLevel.LevelViewHolder> {
    val recycler = main.findViewById<RecyclerView>(R.id.recycler_view_level)
    val adapter = recycler.adapter!!
    return (0 until adapter.itemCount).mapNotNull { position ->
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder as? AdapterLevel.LevelViewHolder
    }
}

/** Each coin row of a city: name, buy, sale. */
fun coinRows(row: AdapterLevel.LevelViewHolder): List<List<String>> {
    val layout = row.layoutCoin!!
    return (1 until layout.childCount).map { i ->
        val coin = layout.getChildAt(i) as ViewGroup
        (0..2).map { (coin.getChildAt(it) as TextView).text.toString() }
    }
}
