/*
 * Reads the basket validation reply from responseSeveur. On success it parses the JSON for an
 * operation code and uses it to start facial recognition. Every failure shows an error popup whose
 * action calls requestValidateBasket again.
 */
package com.dramevik.portail_citoyen_android.utils

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import timber.log.Timber

internal fun OverValidationV1.handleBasketResponse() {
    when (responseSeveur[1]) {
        "200" -> {
            val respFromServer = Gson().fromJson(responseSeveur[0], RespFromServer::class.java)
            // A missing object or field becomes the string "null", which is then passed to
            // Utils.checkOperationCode.
            val operationCode = respFromServer?.operationCode.toString()
            Timber.d(operationCode)
            if (Utils.checkOperationCode(operationCode)) {
                requestFacialReco(operationCode)
            } else {
                Timber.d("Error with operation code")
                PopUpBuilder.popUpError(this, R.string.err_serveur_liveness, null) {
                    requestValidateBasket()
                }.showPopup()
            }
        }

        "0" -> {
            PopUpBuilder.popUpError(this, R.string.err_0, null) { requestValidateBasket() }.showPopup()
        }

        else -> {
            Timber.d("error create operation code $responseSeveur")
            PopUpBuilder.popUpError(this, R.string.error_msg, null) { requestValidateBasket() }.showPopup()
        }
    }
}
