/*
 * Tracks a user's position in a multi-screen flow and maps that position to the Activity that
 * shows it. The three mutable fields are shared state: updateStep and previousStep read parcours
 * and cnie to pick a transition table, then overwrite step in place. goToNextStep and goToLastStep
 * call those on a given stepper and build an Intent from the new step through getIntentParcours,
 * so parcours and cnie must be set before moving. Any step missing from a table falls back to a
 * default, such as ACCUEIL or DETECTION. The class implements Serializable, and its three fields
 * hold enum values.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.Context
import android.content.Intent

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.ChoixCNIEActivity
import com.dramevik.portail_citoyen_android.activities.ClufActivity
import com.dramevik.portail_citoyen_android.activities.DemandeEnCoursActivity
import com.dramevik.portail_citoyen_android.activities.DeroulementActivity
import com.dramevik.portail_citoyen_android.activities.FinnishActivity
import com.dramevik.portail_citoyen_android.activities.InfoActivity
import com.dramevik.portail_citoyen_android.activities.InfoActivity2
import com.dramevik.portail_citoyen_android.activities.LivenessActivity
import com.dramevik.portail_citoyen_android.activities.MainActivity
import com.dramevik.portail_citoyen_android.activities.NewPinActivity
import com.dramevik.portail_citoyen_android.activities.NotifResultActivity
import com.dramevik.portail_citoyen_android.activities.OperationCodeActivity
import com.dramevik.portail_citoyen_android.activities.OrchestratorActivity
import com.dramevik.portail_citoyen_android.activities.PDF417NFCActivity
import com.dramevik.portail_citoyen_android.activities.ScanQRCodeActivity
import com.dramevik.portail_citoyen_android.activities.SplashActivity
import com.dramevik.portail_citoyen_android.activities.TutoV2Activity
import com.dramevik.portail_citoyen_android.activities.ValidationActivity
import com.dramevik.portail_citoyen_android.activities.ValidationV1Activity

import java.io.Serializable

import timber.log.Timber

/**
 * for help with the parcours step
 */
class ParcoursStepChecker : Serializable {
    //Current step in parcours
    var step: ParcoursStep = ParcoursStep.ACCUEIL
    //Current Parcours
    var parcours: ParcoursType = ParcoursType.NOT_INITIALISED
    //cnie used by the user
    var cnie: ParcoursCnie = ParcoursCnie.NOT_INITIALISED

    /**
     * return the string resource of the parcours name
     * @params : parcours the current parcours
     */
    fun getTitle(parcours: String): Int {
        // Matches the raw key exactly and is case-sensitive; it does not read the instance's
        // parcours field. CHANGE_PIN, DEMANDE_PIN and CREATE_PIN share the parcours_pin title, and
        // any unmatched key, for example "TUTO", gets the same parcours_tuto title as FIRST_OPEN.
        return when (parcours) {
            "CODE_OPERATION" -> R.string.parcours_opcode
            "INSCRIPTION" -> R.string.parcours_asso
            "CHANGE_MDP" -> R.string.parcours_modif_mdp
            "CHANGE_PIN" -> R.string.parcours_pin
            "DEMANDE_PIN" -> R.string.parcours_pin
            "AUTHENT" -> R.string.parcours_authtent
            "FIRST_OPEN" -> R.string.parcours_tuto
            "CHANGE_MAIL_TEL" -> R.string.parcours_modif_coord
            "CREATE_PIN" -> R.string.parcours_pin
            else -> R.string.parcours_tuto
        }
    }

    /**
     * when pressing the back key this allow you to go back to the last step of the parcours
     * @params stepper - the step checker to move back
     * @params context - the current context
     * @return intent
     */

    fun goToLastStep(stepper: ParcoursStepChecker, context: Context): Intent {
        // Works on the stepper argument rather than on this, and mutates its step before the
        // Intent is built. Example: INSCRIPTION with CNIE_V1 at PDFNFC moves back to DETECTION,
        // giving an Intent for ChoixCNIEActivity.
        stepper.previousStep(stepper.parcours, stepper.cnie)
        return stepper.getIntentParcours(stepper.step, context)
    }

    /**
     * this allow you to go  to the next step of the parcours
     * @params stepper - the step checker to move forward
     * @params context - the current context
     * @return intent
     */
    fun goToNextStep(stepper: ParcoursStepChecker, context: Context): Intent {
        // Advances stepper.step in place, so calling this twice skips a screen. Example:
        // INSCRIPTION with cnie NOT_INITIALISED at ACCUEIL becomes INFO, and the returned Intent
        // targets InfoActivity.
        stepper.updateStep(stepper.parcours, stepper.cnie)
        Timber.d("getCurrentParcours ${stepper.parcours}")
        Timber.d("getCurrentCnie ${stepper.cnie}")

        // The Intent is built from the already updated step, so it points at the destination
        // screen.
        return stepper.getIntentParcours(stepper.step, context)
    }

    /**
     * return the correct activity if you dont need extra
     * @param step - the step we want to go to
     * @param context - the current context
     * @return Intent
     */

    fun getIntentParcours(step: ParcoursStep, context: Context): Intent {

        // Pure lookup that neither reads nor changes the step field, and it adds no extras, which
        // callers must attach themselves. FINISH_V1 and FINISH_V2 open the same FinnishActivity.
        // Any step value not listed falls to the else branch and opens MainActivity, the same
        // screen as ACCUEIL.
        val intent = when (step) {
            ParcoursStep.INFO -> Intent(context, InfoActivity::class.java)
            ParcoursStep.INFO2 -> Intent(context, InfoActivity2::class.java)
            ParcoursStep.DETECTION -> Intent(context, ChoixCNIEActivity::class.java)
            ParcoursStep.DEROULEMENT -> Intent(context, DeroulementActivity::class.java)
            ParcoursStep.PDFNFC -> Intent(context, PDF417NFCActivity::class.java)
            ParcoursStep.VALIDATION_V1 -> Intent(context, ValidationV1Activity::class.java)
            ParcoursStep.VALIDATION_V2 -> Intent(context, ValidationActivity::class.java)
            ParcoursStep.RECO_FACIALE_V1 -> Intent(context, LivenessActivity::class.java)
            ParcoursStep.DEMANDE -> Intent(context, DemandeEnCoursActivity::class.java)
            ParcoursStep.SCC -> Intent(context, OrchestratorActivity::class.java)
            ParcoursStep.FINISH_V1, ParcoursStep.FINISH_V2 -> Intent(
                context, FinnishActivity::class.java
            )
            ParcoursStep.QR_CODE -> Intent(context, ScanQRCodeActivity::class.java)
            ParcoursStep.ACCUEIL -> Intent(context, MainActivity::class.java)
            ParcoursStep.SELECT_PIN -> Intent(context, NewPinActivity::class.java)
            ParcoursStep.OPERATION -> Intent(context, OperationCodeActivity::class.java)
            ParcoursStep.SPLASH -> Intent(context, SplashActivity::class.java)
            ParcoursStep.NOTIF -> Intent(context, NotifResultActivity::class.java)
            ParcoursStep.CLUF -> Intent(context, ClufActivity::class.java)
            ParcoursStep.TUTO_CNIEV2 -> Intent(context, TutoV2Activity::class.java)
            else -> Intent(context, MainActivity::class.java)
        }
        // Logs the built Intent for debugging only; the return value is unaffected.
        Timber.d("intent : $intent")
        return intent

    }


    /**
     * this function allow to update the current step
     * @param parcours - this is the choiced parcours
     * @param cnie - the CNIE used by the user V1 or V2
     */
    fun updateStep(parcours: ParcoursType, cnie: ParcoursCnie) {
        // Each parcours has up to three tables, chosen by cnie: CNIE_V1, CNIE_V2, and an else
        // table used while the card type is still NOT_INITIALISED. A step missing from the chosen
        // table resets to that table's default, so calling this at a final step such as DEMANDE or
        // FINISH_V2 returns to ACCUEIL in most parcours.
        when (parcours) {
            // Before a card is chosen the path is ACCUEIL, INFO, DETECTION. With V1 it continues
            // DETECTION, DEROULEMENT, PDFNFC, VALIDATION_V1, RECO_FACIALE_V1, DEMANDE. With V2 it
            // continues DETECTION, DEROULEMENT, SCC, VALIDATION_V2, FINISH_V2.
            ParcoursType.INSCRIPTION -> {
                // The cnie value has to change from NOT_INITIALISED to V1 or V2 while the step
                // sits at DETECTION. Otherwise the else table sends DETECTION back to ACCUEIL.
                step = when (cnie) {
                    ParcoursCnie.CNIE_V1 ->
                        when (step) {
                            ParcoursStep.DETECTION -> ParcoursStep.DEROULEMENT
                            ParcoursStep.DEROULEMENT -> ParcoursStep.PDFNFC
                            ParcoursStep.PDFNFC -> ParcoursStep.VALIDATION_V1
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.RECO_FACIALE_V1
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DEMANDE
                            else -> ParcoursStep.ACCUEIL

                        }
                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DETECTION -> ParcoursStep.DEROULEMENT
                        ParcoursStep.DEROULEMENT -> ParcoursStep.SCC
                        ParcoursStep.VALIDATION_V2 -> ParcoursStep.FINISH_V2
                        ParcoursStep.SCC -> ParcoursStep.VALIDATION_V2
                        else -> ParcoursStep.ACCUEIL

                    }
                    else -> when (step) {
                        ParcoursStep.INFO -> ParcoursStep.DETECTION
                        ParcoursStep.ACCUEIL -> ParcoursStep.INFO
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }

            // Same as INSCRIPTION except that it starts through INFO2 instead of INFO and skips
            // DEROULEMENT. V1 goes DETECTION, PDFNFC and on to DEMANDE, and V2 goes DETECTION,
            // SCC, VALIDATION_V2, FINISH_V2.
            ParcoursType.CHANGE_MAIL_TEL -> {

                step = when (cnie) {
                    ParcoursCnie.CNIE_V1 ->
                        when (step) {
                            ParcoursStep.DETECTION -> ParcoursStep.PDFNFC
                            ParcoursStep.PDFNFC -> ParcoursStep.VALIDATION_V1
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.RECO_FACIALE_V1
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DEMANDE
                            else -> ParcoursStep.ACCUEIL

                        }
                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DETECTION -> ParcoursStep.SCC
                        ParcoursStep.VALIDATION_V2 -> ParcoursStep.FINISH_V2
                        ParcoursStep.SCC -> ParcoursStep.VALIDATION_V2
                        else -> ParcoursStep.ACCUEIL

                    }
                    else -> when (step) {
                        ParcoursStep.INFO2 -> ParcoursStep.DETECTION
                        ParcoursStep.ACCUEIL -> ParcoursStep.INFO2
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }
            // Uses exactly the same transitions as CHANGE_MAIL_TEL, so a change to one flow
            // probably needs the same change in the other.
            ParcoursType.CHANGE_MDP -> {
                step = when (cnie) {
                    ParcoursCnie.CNIE_V1 ->
                        when (step) {
                            ParcoursStep.DETECTION -> ParcoursStep.PDFNFC
                            ParcoursStep.PDFNFC -> ParcoursStep.VALIDATION_V1
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.RECO_FACIALE_V1
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DEMANDE
                            else -> ParcoursStep.ACCUEIL

                        }
                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DETECTION -> ParcoursStep.SCC
                        ParcoursStep.VALIDATION_V2 -> ParcoursStep.FINISH_V2
                        ParcoursStep.SCC -> ParcoursStep.VALIDATION_V2
                        else -> ParcoursStep.ACCUEIL

                    }
                    else -> when (step) {
                        ParcoursStep.INFO2 -> ParcoursStep.DETECTION
                        ParcoursStep.ACCUEIL -> ParcoursStep.INFO2
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }
            // The pre-card path is ACCUEIL, INFO2, QR_CODE, DETECTION, and NOTIF also leads to
            // DETECTION. V1 goes DETECTION, PDFNFC, FINISH_V1, and V2 goes DETECTION, SCC,
            // FINISH_V2. Unlike the other flows, an unlisted step inside a card table falls back
            // to DETECTION, so advancing from a FINISH step loops back to card selection.
            ParcoursType.AUTHENT -> {

                step = when (cnie) {
                    ParcoursCnie.CNIE_V1 ->
                        when (step) {
                            ParcoursStep.DETECTION -> ParcoursStep.PDFNFC
                            ParcoursStep.PDFNFC -> ParcoursStep.FINISH_V1
                            else -> ParcoursStep.DETECTION

                        }
                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DETECTION -> ParcoursStep.SCC
                        ParcoursStep.SCC -> ParcoursStep.FINISH_V2
                        else -> ParcoursStep.DETECTION

                    }
                    else -> when (step) {
                        ParcoursStep.INFO2 -> ParcoursStep.QR_CODE
                        ParcoursStep.QR_CODE -> ParcoursStep.DETECTION
                        ParcoursStep.ACCUEIL -> ParcoursStep.INFO2
                        ParcoursStep.NOTIF -> ParcoursStep.DETECTION
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }
            // There is no V1 table, so V1 and NOT_INITIALISED both use the else table, where every
            // step, ACCUEIL included, yields DEMANDE. V2 goes DEMANDE, SCC, SELECT_PIN, FINISH_V2,
            // and any other step restarts at DEMANDE.
            ParcoursType.CHANGE_PIN -> {

                step = when (cnie) {

                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DEMANDE -> ParcoursStep.SCC
                        ParcoursStep.SCC -> ParcoursStep.SELECT_PIN
                        ParcoursStep.SELECT_PIN -> ParcoursStep.FINISH_V2
                        else -> ParcoursStep.DEMANDE

                    }

                    else -> when (step) {
                        ParcoursStep.ACCUEIL -> ParcoursStep.DEMANDE
                        else -> ParcoursStep.DEMANDE

                    }


                }
            }
            // V2 goes DETECTION, OPERATION, SCC, FINISH_V2. Only ACCUEIL to DETECTION is defined
            // without V2, so with cnie set to V1, advancing from DETECTION returns to ACCUEIL.
            ParcoursType.CODE_OPERATION -> {

                step = when (cnie) {

                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.DETECTION -> ParcoursStep.OPERATION
                        ParcoursStep.SCC -> ParcoursStep.FINISH_V2
                        ParcoursStep.OPERATION -> ParcoursStep.SCC
                        else -> ParcoursStep.ACCUEIL

                    }

                    else -> when (step) {
                        ParcoursStep.ACCUEIL -> ParcoursStep.DETECTION
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }
            // The card is detected before the INFO2 screen here. V2 goes DETECTION, INFO2, SCC,
            // DEMANDE, and without V2 only ACCUEIL to DETECTION is defined.
            ParcoursType.CREATE_PIN -> {

                step = when (cnie) {

                    ParcoursCnie.CNIE_V2 -> when (step) {
                        ParcoursStep.INFO2 -> ParcoursStep.SCC
                        ParcoursStep.DETECTION -> ParcoursStep.INFO2
                        ParcoursStep.SCC -> ParcoursStep.DEMANDE
                        else -> ParcoursStep.ACCUEIL

                    }

                    else -> when (step) {
                        ParcoursStep.ACCUEIL -> ParcoursStep.DETECTION
                        else -> ParcoursStep.ACCUEIL

                    }


                }
            }
            // The pre-card table sends ACCUEIL or CLUF to DETECTION and DETECTION to INFO2. V1
            // goes INFO2, INFO, PDFNFC, RECO_FACIALE_V1, FINISH_V1, VALIDATION_V1, DEMANDE, so the
            // finish screen comes before validation. V2 goes INFO2, INFO, TUTO_CNIEV2,
            // RECO_FACIALE_V1, FINISH_V2, so it reuses the V1 liveness screen.
            ParcoursType.TUTO -> {
                step = when (cnie) {
                    ParcoursCnie.CNIE_V1 ->
                        when (step) {
                            ParcoursStep.INFO -> ParcoursStep.PDFNFC
                            ParcoursStep.INFO2 -> ParcoursStep.INFO
                            ParcoursStep.DETECTION -> ParcoursStep.INFO2
                            ParcoursStep.PDFNFC -> ParcoursStep.RECO_FACIALE_V1
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.FINISH_V1
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.DEMANDE
                            ParcoursStep.FINISH_V1 -> ParcoursStep.VALIDATION_V1
                            else -> ParcoursStep.ACCUEIL

                        }
                    ParcoursCnie.CNIE_V2 ->
                        when (step) {
                            ParcoursStep.INFO -> ParcoursStep.TUTO_CNIEV2
                            ParcoursStep.INFO2 -> ParcoursStep.INFO
                            ParcoursStep.DETECTION -> ParcoursStep.INFO2
                            ParcoursStep.TUTO_CNIEV2 -> ParcoursStep.RECO_FACIALE_V1
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.FINISH_V2
                            else -> ParcoursStep.ACCUEIL

                        }
                    else -> when (step) {

                        ParcoursStep.DETECTION -> ParcoursStep.INFO2
                        ParcoursStep.CLUF -> ParcoursStep.DETECTION
                        ParcoursStep.ACCUEIL -> ParcoursStep.DETECTION
                        else -> ParcoursStep.ACCUEIL

                    }
                }
            }
            else -> ParcoursStep.ACCUEIL

        }
    }

    /**
     * this function allow to go back to the previous step of the parcours
     * @params parcours - this is the choiced parcours
     * @params cnie - the CNIE used by the user V1 or V2
     */
    private fun previousStep(parcours: ParcoursType, cnie: ParcoursCnie) {

        // Only goToLastStep reaches this, since it is private. Back navigation does not retrace
        // the forward path one screen at a time. It jumps to card selection (DETECTION), to
        // ACCUEIL, or to a fixed step, depending on parcours and cnie.
        when (parcours) {
            ParcoursType.INSCRIPTION -> {

                // With no card chosen, back always returns to ACCUEIL. With V1, only PDFNFC,
                // VALIDATION_V1 and RECO_FACIALE_V1 return to DETECTION; DEROULEMENT or DEMANDE,
                // for example, go to ACCUEIL.
                when (cnie) {
                    ParcoursCnie.CNIE_V1 -> {
                        step = when (step) {
                            ParcoursStep.PDFNFC -> ParcoursStep.DETECTION
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.DETECTION
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DETECTION
                            else -> ParcoursStep.ACCUEIL

                        }
                    }

                    // Every V2 step, listed or not, goes back to DETECTION; the explicit cases
                    // only document the expected ones.
                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {
                            ParcoursStep.DEROULEMENT -> ParcoursStep.DETECTION
                            ParcoursStep.VALIDATION_V2 -> ParcoursStep.DETECTION
                            ParcoursStep.SCC -> ParcoursStep.DETECTION
                            else -> ParcoursStep.DETECTION

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }


                }


            }

            // Both card tables send every step back to DETECTION, so the user can choose the card
            // again, and the else branch sends NOT_INITIALISED back to ACCUEIL.
            ParcoursType.CHANGE_MAIL_TEL -> {

                when (cnie) {
                    ParcoursCnie.CNIE_V1 -> {
                        step = when (step) {
                            ParcoursStep.PDFNFC -> ParcoursStep.DETECTION
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.DETECTION
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DETECTION
                            else -> ParcoursStep.DETECTION

                        }
                    }

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {
                            ParcoursStep.VALIDATION_V2 -> ParcoursStep.DETECTION
                            ParcoursStep.SCC -> ParcoursStep.DETECTION
                            else -> ParcoursStep.DETECTION

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }


                }


            }

            // Behaves like CHANGE_MAIL_TEL: any step with V1 or V2 returns to DETECTION, and with
            // no card it returns to ACCUEIL.
            ParcoursType.CHANGE_MDP -> {

                when (cnie) {
                    ParcoursCnie.CNIE_V1 -> {
                        step = when (step) {
                            ParcoursStep.PDFNFC -> ParcoursStep.DETECTION
                            ParcoursStep.VALIDATION_V1 -> ParcoursStep.DETECTION
                            ParcoursStep.RECO_FACIALE_V1 -> ParcoursStep.DETECTION
                            else -> ParcoursStep.DETECTION

                        }
                    }

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {
                            ParcoursStep.SCC -> ParcoursStep.DETECTION
                            else -> ParcoursStep.DETECTION

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }


                }


            }
            // Leaving the card-reading step (PDFNFC for V1, SCC for V2) goes to ACCUEIL, while
            // every other step goes to INFO. INFO is absent from the AUTHENT forward tables, so a
            // following goToNextStep with a card set falls to DETECTION. Example: V2 at FINISH_V2
            // goes back to INFO, then forward to DETECTION.
            ParcoursType.AUTHENT -> {

                when (cnie) {
                    ParcoursCnie.CNIE_V1 -> {
                        step = when (step) {
                            ParcoursStep.PDFNFC -> ParcoursStep.ACCUEIL
                            else -> ParcoursStep.INFO

                        }
                    }

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {

                            ParcoursStep.SCC -> ParcoursStep.ACCUEIL
                            else -> ParcoursStep.INFO

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }


                }


            }
            // Whatever the card and step, back leaves the PIN change and returns to ACCUEIL.
            ParcoursType.CHANGE_PIN -> {

                when (cnie) {

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {

                            ParcoursStep.SCC -> ParcoursStep.ACCUEIL
                            ParcoursStep.DEMANDE -> ParcoursStep.ACCUEIL
                            ParcoursStep.SELECT_PIN -> ParcoursStep.ACCUEIL
                            else -> ParcoursStep.ACCUEIL

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }
                }
            }
            // Only V2 at SCC steps back one screen, to OPERATION, where the operation code can be
            // entered again. Every other combination returns to ACCUEIL.
            ParcoursType.CODE_OPERATION -> {

                when (cnie) {

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {

                            ParcoursStep.SCC -> ParcoursStep.OPERATION
                            else -> ParcoursStep.ACCUEIL

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }
                }
            }
            // Every combination returns to ACCUEIL, so backing out of PIN creation always restarts
            // from the home screen.
            ParcoursType.CREATE_PIN -> {

                when (cnie) {

                    ParcoursCnie.CNIE_V2 -> {
                        step = when (step) {

                            ParcoursStep.DEMANDE -> ParcoursStep.ACCUEIL
                            ParcoursStep.DETECTION -> ParcoursStep.ACCUEIL
                            ParcoursStep.SCC -> ParcoursStep.ACCUEIL
                            else -> ParcoursStep.ACCUEIL

                        }
                    }
                    else -> {
                        step = ParcoursStep.ACCUEIL

                    }
                }
            }
            else -> step = ParcoursStep.ACCUEIL

        }
    }


}
