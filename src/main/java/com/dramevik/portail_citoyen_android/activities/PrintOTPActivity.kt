/*
 * Shows an OTP passed in the intent and lets the user copy it to the clipboard or return to
 * MainActivity. The code is read once in onCreate under OTP_RECEIVED_KEY_EXTRA. Both the home
 * button and the back key start MainActivity and finish this screen.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramevik.portail_citoyen_android.R
import timber.log.Timber

class PrintOTPActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("->onCreate")
        setContentView(R.layout.activity_print_otp)
        supportActionBar?.hide()

        // Without the extra, the TextView keeps its layout text. If the extra is present but its
        // value is null, it shows "NO OTP".
        if (intent.hasExtra(OTP_RECEIVED_KEY_EXTRA))
            findViewById<TextView>(R.id.otpCodeTV).text =
                intent.extras?.getString(OTP_RECEIVED_KEY_EXTRA) ?: "NO OTP"

        findViewById<Button>(R.id.copyToClipboard).setOnClickListener {
            // The text is read from otpCodeTV at click time, so the fallback or layout text is
            // copied when no OTP was given.
            val clip = ClipData.newPlainText("OTP", findViewById<TextView>(R.id.otpCodeTV).text)
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copy_succed, Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.back_home_otp).setOnClickListener {
            val i = Intent(this, MainActivity::class.java).apply {}
            startActivity(i)
            finish()
        }
    }

    companion object {
        const val OTP_RECEIVED_KEY_EXTRA = "OTP_RECEIVED_KEY_EXTRA"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Timber.d("->onBackPressed")
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
        finish()
    }

}
