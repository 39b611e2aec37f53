/*
 * Reads the status of a password request reply. On "200" the tutorial path goes straight to basket
 * validation, while every other path passes the collected data to the next step and closes this
 * activity. On "500" it shows a password error and calls showPFCP on the UI thread.
 */
package com.dramevik.portail_citoyen_android.utils

import com.dramevik.portail_citoyen_android.R
import kotlin.jvm.internal.Ref
import timber.log.Timber

suspend fun OverValidationV1.handleSendMdpResponse(response: Ref.ObjectRef<List<String?>>){

    when (response.element!![1]) {
        "200" -> {
            if(stepper.parcours == ParcoursType.TUTO){
                // A missing "pushID" extra becomes the text "null".
                pushID = "${intent.getStringExtra("pushID")}"
                requestValidateBasket()
            } else {
                // All collected values, the stepper and the config go along as extras, so the next
                // screen can continue the same path.
                val intent = stepper.goToNextStep(stepper, applicationContext)?.putExtra("photo",photoLiveness)?.putExtra("telephone",tel)
                    ?.putExtra("adressemail",mailadress)?.putExtra("password",pass)?.putExtra("pid",pid)?.putExtra("idsession",sessionId)
                    ?.putExtra("pushID",pushID)?.putExtra("basketId",cookie)?.putExtra("stepper",stepper)?.putExtra("config",config)
                startActivity(intent)
                finish()
            }
        }
        "0" -> showMessage(R.string.err_0)
        "500" -> {
            showMessage(R.string.error_mdp)
            runOnUiThread {
                showPFCP()
            }
        }

        else -> {
            Timber.d("error contact serveur "+response.element!![1])
            showMessage(R.string.error_contact_serveur)
        }
    }
}
