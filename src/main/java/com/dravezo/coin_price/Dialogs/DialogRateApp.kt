/*
 * Rating dialog that sends users who rate well to the store page and others to ConnectionWithUs.
 * Pressing lot_rate, or touching a rating of 3 or more, opens the store link through like and
 * saves KEY_IS_RATE as true in shared preferences. A lower rating resets the bar, opens
 * ConnectionWithUs and shows a long Arabic toast that greets the user by their stored name and
 * asks for problems or suggestions. The dialog dismisses itself on every path.
 */
package com.dravezo.coin_price.Dialogs

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.dravezo.coin_price.Activities.ConnectionWithUs
import com.dravezo.coin_price.Activities.MainActivity
import com.dravezo.coin_price.Activities.SplashScreen
import com.dravezo.coin_price.R

class DialogRateApp : DialogFragment() {
    companion object {

        @JvmStatic
        fun getInstance(): DialogFragment {
            return DialogRateApp()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_dialog_rate_app, null)
    }

    private fun getCountExitApp() =
        getSharedPreferences().getInt(MainActivity.KEY_RATE_APP, 0)

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SplashScreen.changeLayoutDirection(context!!, view.rootView as ViewGroup)
        // A transparent window background leaves only the layout's own drawing visible.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        view.findViewById<Button>(R.id.lot_rate).setOnClickListener {
            like(
                context!!,
                "https://play.google.com/store/apps/details?id=com.dravezo.coin_price"
            )
            getSharedPreferencesEditor().putBoolean(MainActivity.KEY_IS_RATE, true).apply()
            dismiss()
        }

        val like = view.findViewById<RatingBar>(R.id.like)
        like.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                ratingBar.onRatingBarChangeListener = null
                // The listener was removed on the line above, so setting ratingBar.rating in the
                // else branch does not fire this code again. Only a touch of 3.0 or more counts;
                // for example, 2.5 goes to the else branch.
                if (rating >= 3.0f && fromUser) {
                    like(
                        context!!,
                        "https://play.google.com/store/apps/details?id=com.dravezo.coin_price"
                    )
                    getSharedPreferencesEditor().putBoolean(MainActivity.KEY_IS_RATE, true)
                        .apply()
                } else {
                    // The 4.3 value is set from code, so fromUser would be false even if a
                    // listener were still attached.
                    ratingBar.rating = 4.3f
                    startActivity(
                        Intent(
                            context,
                            ConnectionWithUs::class.java
                        )
                    )
                    Toast.makeText(
                        context!!,
                        "مرحبا ${getSharedPreferences().getString(SplashScreen.KEY_NAME,"")} \n نحن نقدر تقيمك حقا" +
                                "\n" +
                                "الرجاء تحديد المشاكل التي تواجهك او اقتراحاتك وارسالها الينا ليتم توفيرها او حل المشاكل في الاصدارات القادمة \n" +
                                " جزيل الشكر لك . ", Toast.LENGTH_LONG
                    ).show()
                }
                // Runs after both branches, so one rating change always closes the dialog.
                dismiss()
            }
    }

    /**
     * Public helper that opens the link with ACTION_VIEW and then shows a long thanks toast.
     * startActivity throws ActivityNotFoundException if no app can handle the link.
     */
    fun like(context: Context, link: String) {

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(link)
            )
        )
        Toast.makeText(context, "شكراً", Toast.LENGTH_LONG).show()
    }

    private fun getSharedPreferences(): SharedPreferences {
        return context!!.getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
}
