/*
 * Shows a start screen for a notification-driven authentication, initializing IDKSDK from the
 * bundled config_v4.json before letting the user continue. The start button stays disabled with a
 * progress bar showing until the SDK init callback reports success. Init failure opens a dialog
 * whose retry button runs initSDK again. A click then follows one of two paths. If the launching
 * intent carries a ParcoursStepChecker under "stepper", it resumes that journey at the NOTIF step.
 * Otherwise it opens OrchestratorActivity, and both paths forward the asid.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.mivero.cardsdkandroid.IDKSDK
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotifResultActivity : AppCompatActivity() {

    companion object {
        const val ASID_EXTRA_KEY = "ASID_EXTRA_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("->onCreate")
        setContentView(R.layout.activity_notif_result)
        supportActionBar?.hide()
        // This enabled state lasts only an instant, because initSDK disables the button again
        // until the SDK reports success.
        findViewById<Button>(R.id.start_authent).isEnabled = true
        LocaleManager.getInstance().setLocale(this, Utils.getLangue(this))

        findViewById<ImageView>(R.id.notif_app_logo).setImageResource(R.drawable.app_logo)
        val asid = intent.getStringExtra(ASID_EXTRA_KEY)

        initSDK()
        findViewById<Button>(R.id.start_authent).setOnClickListener {
            // Disabling on the first tap keeps repeated taps from launching the next screen twice.
            findViewById<Button?>(R.id.start_authent).isEnabled = false

            // Whether a "stepper" extra is present decides between resuming the journey and going
            // straight to OrchestratorActivity.
            if (intent?.getSerializableExtra("stepper") != null) {
                val stepper = getIntent()?.getSerializableExtra("stepper") as ParcoursStepChecker
                // The stepper is marked at NOTIF before goToNextStep builds the next intent from
                // it, and the updated stepper is then passed along.
                stepper.step = ParcoursStep.NOTIF
                val intent = stepper.goToNextStep(stepper, this)
                intent.putExtra("stepper", stepper)
                intent.putExtra("asid", asid)
                // The same asid travels under both "asid" and "ASID_NOTIF_EXTRA_KEY".
                intent.putExtra("ASID_NOTIF_EXTRA_KEY", asid)
                intent.putExtra("FOR_ENROLLMENT_KEY", false)
                // With CLEAR_TOP, an existing instance of the target activity in the task is
                // brought forward and the activities above it are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (getIntent()?.getSerializableExtra("data") != null) {
                    intent.putExtra("data", "${getIntent().getStringExtra("data")}")
                }
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this@NotifResultActivity, OrchestratorActivity::class.java)
                    .putExtra("ASID_NOTIF_EXTRA_KEY", asid)
                    .putExtra("FOR_ENROLLMENT_KEY", false)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Back does not return to the previous screen. It replaces this activity with MainActivity.
     */
    override fun onBackPressed() {
        Timber.d("->onBackPressed")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun initSDK() {
        findViewById<ProgressBar>(R.id.wait_start_authent_notif).visibility = View.VISIBLE
        findViewById<Button>(R.id.start_authent).isEnabled = false
        val idkSdkParametersJsonStr =
            Utils.getJsonObjectFromAsset(this, "config_v4.json").toString()
        // The callback receives a Result, and exactly one of the success and exception branches
        // runs.
        IDKSDK.init(idkSdkParametersJsonStr) {
            if (it.isSuccess) {
                // UI changes are posted to the main dispatcher because the callback is not assumed
                // to run on the UI thread.
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<Button?>(R.id.start_authent).isEnabled = true
                    findViewById<ProgressBar>(R.id.wait_start_authent_notif).visibility =
                        View.INVISIBLE
                }
            }
            val exceptionResult = it.exceptionOrNull()
            if (exceptionResult != null) {
                Timber.e(exceptionResult, "Error on init")
                findViewById<Button?>(R.id.start_authent).isEnabled = true
                // Retrying calls initSDK, which shows the progress bar and disables the button
                // again before the next attempt.
                showPopup {
                    initSDK()
                }
            }
        }
    }


    /**
     * Builds a dialog with a single positive button that dismisses it and then invokes the
     * supplied retry action.
     */
    private fun showPopup(retryMetod: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(R.string.error_msg_title)
            .setMessage(R.string.error_msg_detail)
            .setPositiveButton(R.string.recommencer) { dialog, _ ->
                dialog.dismiss()
                retryMetod()
            }
            .show()
    }
}
