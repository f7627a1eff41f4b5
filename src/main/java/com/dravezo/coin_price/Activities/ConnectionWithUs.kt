/*
 * Contact screen with direct social and email links and a form that becomes an outgoing email.
 * commotion dispatches on the tapped view's tag to open a profile link or an email chooser.
 * onClick either closes the screen or checks the name, title and message fields in that order,
 * stopping at the first failure with an inline error and focus on that field. Only when all three
 * pass does sendEmail build a plain-text send intent and hand it to a chooser.
 */
package com.dravezo.coin_price.Activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.coin_price.R
import com.google.android.material.textfield.TextInputEditText

class ConnectionWithUs : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_with_us)
        SplashScreen.changeLayoutDirection(this, findViewById(android.R.id.content))
        setSupportActionBar(findViewById(R.id.tool_bar))

        findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_send_to_email).setOnClickListener(this)
    }

    fun commotion(view: View) {
        // An unknown tag matches no branch and is ignored; each branch catches any exception from
        // startActivity and shows a toast.
        when (view.tag.toString()) {
            "facebook" ->
                try {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer"))
                    )
                } catch (e: Exception) {
                    Toast.makeText(this, "الرجاء التأكد من تثبيت facebook على جهازك", Toast.LENGTH_SHORT).show()
                }
            "telegram" ->
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/ExampleDeveloper")))
                } catch (e: Exception) {
                    Toast.makeText(this, "الرجاء التأكد من تثبيت telegram على جهازك", Toast.LENGTH_SHORT).show()
                }
            "twitter" ->
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleDeveloper")))
                } catch (e: Exception) {
                    Toast.makeText(this, "الرجاء التأكد من تثبيت twitter على جهازك", Toast.LENGTH_SHORT).show()
                }
            "email" ->
                try {
                    val emailIntent = Intent(Intent.ACTION_SEND).apply {
                        // message/rfc822 limits the chooser to apps that handle email-style
                        // messages; only the recipient is prefilled, with no subject or body.
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
                    }
                    startActivity(Intent.createChooser(emailIntent, "email to"))
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "الرجاء التأكد من وجود تطبيق لاجراء العملية",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

    override fun onClick(v: View) {
        // Any view other than btn_close, here btn_send_to_email as registered in onCreate, runs
        // the form checks.
        when (v.id) {
            R.id.btn_close -> finish()
            else -> {
                //get value
                val textInputName: TextInputEditText = findViewById(R.id.text_input_name)
                val name = textInputName.text!!.toString()
                if (name.isEmpty()) {
                    findViewById<TextInputEditText>(R.id.text_input_name).setErrorAndFocus("الرجاء عدم ترك الحقل فارغا")
                    return
                }
                // Lengths count the raw text without trimming, so spaces count; a 5-character name
                // is rejected and 6 passes.
                if (name.length < 6) {
                    findViewById<TextInputEditText>(R.id.text_input_name).setErrorAndFocus("الاسم قصير للغاية")
                    return
                }
                val titleMessage = findViewById<TextInputEditText>(R.id.text_title_message).text!!.toString()
                if (titleMessage.isEmpty()) {
                    findViewById<TextInputEditText>(R.id.text_title_message).setErrorAndFocus("الرجاء عدم ترك الحقل فارغا")
                    return
                }
                // Titles need at least 7 characters: 6 fails, 7 passes.
                if (titleMessage.length < 7) {
                    findViewById<TextInputEditText>(R.id.text_title_message).setErrorAndFocus("العنوان قصير للغاية")
                    return
                }
                val textMessage = findViewById<TextInputEditText>(R.id.text_message).text!!.toString()
                if (textMessage.isEmpty()) {
                    findViewById<TextInputEditText>(R.id.text_message).setErrorAndFocus("الرجاء عدم ترك الحقل فارغا")
                    return
                }
                // The test is <= 20, so a 20-character message is still rejected and 21 is the
                // shortest accepted.
                if (textMessage.length <= 20) {
                    findViewById<TextInputEditText>(R.id.text_message).setErrorAndFocus("نص الرسالة قصير للغاية يجب ان لا يقل عن 20 حرف")
                    return
                }

                sendEmail(name, titleMessage, textMessage)
            }
        }
    }

    /**
     * Setting error shows the message on the field, and requestFocus moves the cursor there so the
     * user lands on the field to correct.
     */
    private fun TextInputEditText.setErrorAndFocus(error: String) {
        this.error = error
        this.requestFocus()
    }

    private fun sendEmail(name: String, titleMessage: String, textMessage: String) {
        Intent().also { intent ->
            intent.action = Intent.ACTION_SEND
            intent.data = Uri.parse("mailto:")

            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
            // Example: name "Sample" and title "Question here" give the fixed prefix, then "Sample
            // :", a line break and "Question here".
            intent.putExtra(Intent.EXTRA_SUBJECT, "رسالة من $name :\n$titleMessage")
            intent.putExtra(Intent.EXTRA_TEXT, textMessage)

            try {
                startActivity(Intent.createChooser(intent, "ارسل الايميل ..."))
                // finish runs only after the chooser starts; if no activity can handle it, the
                // exception skips finish and the typed form stays on screen.
                finish()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "ليس لديك تطبيق مناسب.", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
