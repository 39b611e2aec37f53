/*
 * Works out the next authentication step from the current flow state and the selected suite of
 * authentication factors, matched by their AvailableAF string codes. checkNextStep maps states
 * directly, except in NEED_CAN_OR_MRZ, where it also reads the shared SessionDatas map for a
 * stored PIN. The private helpers chain in a fixed order: PIN, then face biometrics, then CLUF.
 * Each falls through to the next when its factor is absent, and the chain ends in END_FLOW.
 */
package com.mivero.cardsdkandroid.model.internal

import com.mivero.cardsdkandroid.utils.IDKFlow

object AFChecker {
    fun needCanOrMRZ(): IDKFlow {
        return IDKFlow.NEED_CAN_OR_MRZ
    }
    fun needPin(): IDKFlow {
        return IDKFlow.NEED_PIN_OR_FINGERPRINT
    }

    fun checkNextStep(selectedAF: Array<String>, currentFlow: IDKFlow): IDKFlow {
        return when(currentFlow) {
            IDKFlow.INIT_SDK -> {
                IDKFlow.START_AUTHENT
            }
            // Without the CAN/MRZ factor, the CAN step is skipped. For example, a suite of only
            // AFT-CARD-PIN and AFT-CLUF goes to NEED_PIN_OR_FINGERPRINT, then READ_CARD, then
            // NEED_CLUF.
            IDKFlow.START_AUTHENT -> {
                // voir si y'a AFT-CARD-PACA => si oui on attend Can ou la mrz
                if(selectedAF.contains(AvailableAF.AFT_CARD_PACA.af))
                    IDKFlow.NEED_CAN_OR_MRZ
                else
                    checkCardPin(selectedAF)
            }
            // A value already stored under "PIN" in session data skips the PIN step and goes
            // straight to READ_CARD.
            IDKFlow.NEED_CAN_OR_MRZ -> {
                // voir si y'a AFT-CARD-PIN dans les AF
                if(selectedAF.contains(AvailableAF.AFT_CARD_PIN.af) && !SessionDatas.getInstance().datas.containsKey("PIN"))
                    IDKFlow.NEED_PIN_OR_FINGERPRINT
                else
                    IDKFlow.READ_CARD
            }
            IDKFlow.NEED_PIN_OR_FINGERPRINT -> {
                IDKFlow.READ_CARD
            }
            IDKFlow.READ_CARD -> {
                checkBioFace(selectedAF)
            }
            IDKFlow.PREPARE_BIO_FACE -> {
                IDKFlow.NEED_FACE_BIO
            }
            IDKFlow.NEED_FACE_BIO -> {
                checkCluf(selectedAF)
            }
            IDKFlow.NEED_CLUF -> {
                return IDKFlow.END_FLOW
            }
            else -> {
                // Any state not handled above ends the flow.
                return IDKFlow.END_FLOW
            }
        }
    }

    private fun checkCardPin(selectedAF: Array<String>): IDKFlow {
        return if(selectedAF.contains(AvailableAF.AFT_CARD_PIN.af)) {
            IDKFlow.NEED_PIN_OR_FINGERPRINT
        } else {
            checkBioFace(selectedAF)
        }
    }

    private fun checkBioFace(selectedAF: Array<String>): IDKFlow {
        return if(selectedAF.contains(AvailableAF.AFT_BIOFAC.af)) {
            IDKFlow.PREPARE_BIO_FACE
        } else {
            checkCluf(selectedAF)
        }
    }

    private fun checkCluf(selectedAF: Array<String>): IDKFlow {
        return if(selectedAF.contains(AvailableAF.AFT_CLUF.af)) {
            IDKFlow.NEED_CLUF
        } else {
            IDKFlow.END_FLOW
        }
    }
}
