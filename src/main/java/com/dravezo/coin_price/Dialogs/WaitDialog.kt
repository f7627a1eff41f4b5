/*
 * Shows a waiting dialog with a title text that closes itself after a timeout. onViewCreated posts
 * a Runnable that waits timeWait milliseconds, then shows a toast, calls the optional
 * OnTimeWaitEndListener and dismisses the dialog. onDestroyView removes that Runnable. getDialog
 * builds a dialog with a default wait of 20000 ms, while the constructor's default is 1000000 ms.
 */
package com.dravezo.coin_price.Dialogs

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dravezo.coin_price.MyInterface.OnTimeWaitEndListener
import com.dravezo.coin_price.R
import kotlinx.android.synthetic.main.view_wait_sign_in.view.*

class WaitDialog(
    private val textTitle: String = "الرجاء الانتظار",
    private val isCancel: Boolean = false,
    private val timeWait: Long = 1000000,
    private val onTimeEnd: OnTimeWaitEndListener? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog exists, so back presses and outside touches follow
        // isCancel.
        isCancelable = isCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_wait_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the layout's own shape visible.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().text_description_wait.text = textTitle

        // Time out: notify the listener and close the dialog
        handler = Handler()
        runnable = Runnable {
            Toast.makeText(context!!, "لا استجابة", Toast.LENGTH_LONG).show()
            onTimeEnd?.onTimeWaitEnd()
            dismiss()
        }
        // Handler() is bound to the looper of the current thread, which is the main thread in
        // onViewCreated.
        handler.postDelayed(runnable, timeWait)
    }

    // Both are assigned in onViewCreated, and onDestroyView relies on that having run first.
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    // Removing the pending runnable keeps the timeout toast and listener from firing after the
    // dialog closed, whether by dismiss, cancel or back.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(runnable)
    }

    companion object {
        private var dialogWait: WaitDialog? = null
        fun getDialog(
            onTimeEnd: OnTimeWaitEndListener? = null,
            timeWait: Long = 20000,
            textTitle: String = "الرجاء الانتظار",
            isCancelable: Boolean = false
        ): WaitDialog {

            if (dialogWait == null || dialogWait!!.isDetached) {
                dialogWait = WaitDialog(textTitle, isCancelable, timeWait, onTimeEnd)
            }

            // Each call returns a new WaitDialog built from the given arguments, so every caller
            // gets its own timeout and listener.
            return WaitDialog(textTitle, isCancelable, timeWait, onTimeEnd)
        }
    }

}
