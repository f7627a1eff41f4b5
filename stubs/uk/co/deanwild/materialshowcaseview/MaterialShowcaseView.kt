// Stand-in for the showcase library uk.co.deanwild.materialshowcaseview, which no registry here
// serves: only the members this app calls. An overlay on the activity shows an item's text and a
// dismiss button after its delay, with a frame around its target, one item at a time. A sequence
// id or single-use id is remembered in SharedPreferences once shown, so it shows once per install.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class ShowcaseConfig {
    var delay: Long = 0
}

class MaterialShowcaseView(context: Context) : FrameLayout(context) {
    private var target: View? = null
    private var delay = 0L
    private var singleUseId: String? = null
    internal var onDismissed: (() -> Unit)? = null
    private val contentText = TextView(context)
    private val dismissButton = Button(context)
    private val frame = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 6f }

    init {
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        setWillNotDraw(false)
        isClickable = true
        contentText.setTextColor(Color.WHITE)
        contentText.textSize = 18f
        dismissButton.setOnClickListener { hide() }
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(contentText)
            addView(dismissButton)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * This stub draws a white rectangle around the target; the library instead cuts a clear shape,
     * by default a circle, out of the dark overlay.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val target = target ?: return
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        canvas.drawRect(at[0].toFloat(), at[1].toFloat(), (at[0] + target.width).toFloat(), (at[1] + target.height).toFloat(), frame)
    }

    /** Shows after the delay, unless its single-use id has shown before. */
    internal fun show(activity: Activity) {
        val id = singleUseId
        if (id != null && hasFired(activity, id)) return
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing) {
                (activity.window.decorView as ViewGroup).addView(this)
                if (id != null) setFired(activity, id)
            }
        }, delay)
    }

    private fun hide() {
        (parent as ViewGroup?)?.removeView(this)
        onDismissed?.invoke()
    }

    class Builder(private val activity: Activity) {
        private val view = MaterialShowcaseView(activity)

        fun setTarget(target: View) = apply { view.target = target }
        fun setDelay(delayInMillis: Int) = apply { view.delay = delayInMillis.toLong() }
        fun setContentText(text: CharSequence) = apply { view.contentText.text = text }
        fun setDismissText(text: CharSequence) = apply { view.dismissButton.text = text }
        fun singleUse(showcaseID: String) = apply { view.singleUseId = showcaseID }
        fun build() = view
        fun show() = view.also { it.show(activity) }
    }

    companion object {
        private const val PREFS = "material_showcaseview_prefs"

        internal fun hasFired(context: Context, id: String) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(id, false)

        internal fun setFired(context: Context, id: String) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply()
    }
}

class MaterialShowcaseSequence(private val activity: Activity, private val sequenceID: String) {
    private val items = ArrayList<MaterialShowcaseView>()
    private var config = ShowcaseConfig()
    private var listener: OnSequenceItemDismissedListener? = null

    fun interface OnSequenceItemDismissedListener {
        fun onDismiss(itemView: MaterialShowcaseView?, position: Int)
    }

    fun hasFired() = MaterialShowcaseView.hasFired(activity, sequenceID)

    fun setConfig(config: ShowcaseConfig) {
        this.config = config
    }

    fun addSequenceItem(targetView: View, content: String, dismissText: String) = apply {
        items.add(
            MaterialShowcaseView.Builder(activity).setTarget(targetView).setContentText(content)
                .setDismissText(dismissText).setDelay(config.delay.toInt()).build()
        )
    }

    fun setOnItemDismissedListener(listener: OnSequenceItemDismissedListener) {
        this.listener = listener
    }

    fun start() {
        if (hasFired() || items.isEmpty()) return
        // This stub marks the sequence fired as soon as it starts. The library saves progress
        // after each item and counts the sequence fired only after its last item is dismissed, so
        // an interrupted sequence resumes there.
        MaterialShowcaseView.setFired(activity, sequenceID)
        showItem(0)
    }

    private fun showItem(position: Int) {
        val item = items.getOrNull(position) ?: return
        item.onDismissed = {
            listener?.onDismiss(item, position)
            showItem(position + 1)
        }
        item.show(activity)
    }
}
