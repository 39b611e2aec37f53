/*
 * Shows the terms-and-conditions text fetched from the card SDK and lets the user accept it before
 * moving on in the tutorial flow. onCreate sets the stepper to the TUTO parcours and CLUF step,
 * then calls getCluf. getCluf hides the content behind a progress bar until the SDK callback
 * delivers the text, then shows it on the main thread. On failure, a popup offers a retry that
 * calls getCluf again. The switch enables the next button and records its state, and the next
 * button opens the screen the stepper picks, passing the stepper along, then finishes this
 * activity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivero.cardsdkandroid.IDKSDK
import com.mivero.cardsdkandroid.exceptions.ExceptionCode
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.model.IDKResponse
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.views.PortailBottomBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ClufActivity : AppCompatActivity() {

    var stepper: ParcoursStepChecker = ParcoursStepChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cluf)

        supportActionBar?.hide()

        // These values are set before any click, so the stepper given to goToNextStep and placed
        // in the extra holds this parcours and step.
        stepper.parcours = ParcoursType.TUTO
        stepper.step = ParcoursStep.CLUF

        // Lets long terms text scroll inside the TextView itself.
        findViewById<TextView>(R.id.clufContent).movementMethod = ScrollingMovementMethod()

        getCluf()

        // Reloading from the bottom bar restarts this screen as the only activity of a new task,
        // clearing the existing back stack.
        findViewById<PortailBottomBar>(R.id.bottomView).updateMethod = {
            val i = Intent(this, ClufActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }

        val swCluf = findViewById<Switch>(R.id.switch1)
        // The next button follows the switch only after the switch first changes; until then it
        // keeps the enabled state from the layout.
        swCluf.setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.next_button).isEnabled = isChecked
            Utils.spmSetBool("CLUF", isChecked, this)
        }
        findViewById<Button>(R.id.next_button).setOnClickListener{
            startActivity(
                stepper.goToNextStep(stepper, this).putExtra("stepper", stepper)
            )
            // Finishing removes this screen, so Back does not return to the terms.
            finish()
        }
    }


    internal fun getCluf() {
        // Loading state: the spinner is shown and the content hidden until text arrives.
        findViewById<ProgressBar>(R.id.wait_cluf).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.contentLayout).visibility = View.GONE

        IDKSDK.getEnrollInstance().getTermsAndConditions(
            Utils.getLangue(this)
        ) { result ->
            result.onSuccess { event ->
                Timber.d("onSucess getTermsAndConditions")
                val cluf = event as IDKResponse
                val clufData = cluf.clufData
                if (clufData != null) {
                    // View updates are launched on Dispatchers.Main so they run on the UI thread,
                    // whatever thread the SDK callback uses.
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<ConstraintLayout>(R.id.contentLayout).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.wait_cluf).visibility = View.GONE
                        findViewById<TextView>(R.id.clufContent).text = clufData.text
                    }
                }
            }.onFailure {


                when (it) {

                    is IDMobileException -> {
                        // Only SDK network errors get the network popup. Other SDK errors and any
                        // other throwable get the generic error popup. Every retry calls getCluf
                        // again.
                        if (it.code == ExceptionCode.NETWORK_ERROR) {
                            PopUpBuilder.networkError(this@ClufActivity) {
                                getCluf()
                            }.showPopup()
                        } else {
                            // Erreur sur getTermAndConditions
                            PopUpBuilder.popUpError(this@ClufActivity, R.string.error_msg_detail, null) {
                                findViewById<ProgressBar>(R.id.wait_cluf).visibility = View.VISIBLE
                                getCluf()
                            }.showPopup()


                        }
                    }
                    else -> {
                        Timber.d("onFailure - ${it.localizedMessage}")
                        PopUpBuilder.popUpError(this@ClufActivity, R.string.error_msg_detail, null) {
                            findViewById<ProgressBar>(R.id.wait_cluf).visibility = View.VISIBLE
                            getCluf()
                        }.showPopup()
                    }
                }
            }
        }
    }
}
