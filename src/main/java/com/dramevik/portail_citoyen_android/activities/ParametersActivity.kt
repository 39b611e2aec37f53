/*
 * Builds the settings screen: three entries start a change flow (contact, password, PIN) through a
 * shared ParcoursStepChecker, and others remove the cache, open notification settings or unlink
 * the phone. A string read with spmGetString acts as a gate: when it is non-empty, the three flow
 * entries are greyed and disabled at creation, and a click shows a wait toast instead of starting
 * a flow. Unlinking asks for confirmation, then either calls deletePuk or resets local state
 * directly. Every reset path sets the same preference flags to false, deletes the Firebase
 * messaging token, unenrolls notifications through IDKSDK and opens SplashActivity on success. The
 * back arrow and the back button both start MainActivity and finish this screen.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.mivero.cardsdkandroid.IDKSDK
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils.spmGetBool
import com.dramevik.portail_citoyen_android.utils.Utils.spmGetString
import com.dramevik.portail_citoyen_android.utils.Utils.spmSetBool
import com.dramevik.portail_citoyen_android.utils.Utils.spmSetString
import com.dramevik.portail_citoyen_android.utils.showCustomToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ParametersActivity : AppCompatActivity() {
    /**
     * One stepper is shared by all three flow entries. Each click sets its parcours before asking
     * for the next Intent, and the same object is sent as the "stepper" extra, so putExtra needs
     * it to be Serializable or Parcelable.
     */
    var stepper = ParcoursStepChecker()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parametres)
        supportActionBar?.hide()

        // All three entries start enabled, and the block below disables them when the gate value
        // is non-empty. The background_pattern colour is applied to the text and icon because
        // disabling the layout leaves its children's colours unchanged.
        findViewById<ConstraintLayout>(R.id.modif_tel_mail).isEnabled = true
        findViewById<ConstraintLayout>(R.id.modif_mdp).isEnabled = true
        findViewById<ConstraintLayout>(R.id.modif_pin).isEnabled = true
        if (spmGetString("","",this)!=""){
            findViewById<ConstraintLayout>(R.id.modif_tel_mail).isEnabled = false
            findViewById<TextView>(R.id.modif_tel_mail_text).setTextColor(resources.getColor(R.color.background_pattern))
            findViewById<ImageView>(R.id.modif_tel_mail_icon).setColorFilter(resources.getColor(R.color.background_pattern))
            findViewById<ConstraintLayout>(R.id.modif_mdp).isEnabled = false
            findViewById<TextView>(R.id.modif_mdp_text).setTextColor(resources.getColor(R.color.background_pattern))
            findViewById<ImageView>(R.id.modif_mdp_icon).setColorFilter(resources.getColor(R.color.background_pattern))
            findViewById<ConstraintLayout>(R.id.modif_pin).isEnabled = false
            findViewById<TextView>(R.id.modif_pin_text).setTextColor(resources.getColor(R.color.background_pattern))
            findViewById<ImageView>(R.id.modif_pin_icon).setColorFilter(resources.getColor(R.color.background_pattern))
        }
        findViewById<ConstraintLayout>(R.id.modif_tel_mail).setOnClickListener {
            // Disabling the entry at the first tap keeps a second tap from launching the flow
            // twice.
            findViewById<ConstraintLayout>(R.id.modif_tel_mail).isEnabled = false
            // The gate is read again at click time instead of relying on the state set in
            // onCreate.
            if (spmGetString("","",this)!=""){
                Toast(this).showCustomToast(this,getString(R.string.msg_wait_demande))
            }
            else{
                stepper.parcours = ParcoursType.CHANGE_MAIL_TEL
                // updateStep runs before goToNextStep only when DONT_SHOW_INFO_CHANGE_MAIL_TEL is
                // true, which defaults to false when unset, so the Intent is computed from the
                // updated step.
                if(spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL,false,this)){
                    stepper.updateStep(stepper.parcours,stepper.cnie)
                }
                // goToNextStep returns an Intent, which gets the stepper and FOR_ENROLLMENT_KEY
                // set to true. This screen then finishes.
                val intent = stepper.goToNextStep(stepper, this)
                    .putExtra("stepper", stepper)
                    .putExtra("FOR_ENROLLMENT_KEY", true)
                startActivity(intent)
                finish()

            }

    }
        findViewById<ConstraintLayout>(R.id.modif_mdp).setOnClickListener{
            // Unlike the other two flows, this one does not finish the activity, so onResume
            // re-enables the entry when the user comes back.
            findViewById<ConstraintLayout>(R.id.modif_mdp).isEnabled = false
            if (spmGetString("","",this)!=""){
                Toast(this).showCustomToast(this,getString(R.string.msg_wait_demande))
            }
            else{
                stepper.parcours = ParcoursType.CHANGE_MDP
                // Same pattern as the contact flow, with the DONT_SHOW_INFO_MDP flag deciding
                // whether updateStep runs first.
                if(spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_MDP,false,this)){
                    stepper.updateStep(stepper.parcours,stepper.cnie)
                }
                val intent = stepper.goToNextStep(stepper, this)
                    .putExtra("stepper", stepper)
                    .putExtra("FOR_ENROLLMENT_KEY", true)
                startActivity(intent)
            }

        }
        findViewById<ConstraintLayout>(R.id.modif_pin).setOnClickListener{
            findViewById<ConstraintLayout>(R.id.modif_pin).isEnabled = false
            if (spmGetString("","",this)!=""){
                Toast(this).showCustomToast(this,getString(R.string.msg_wait_demande))
            }
            else{
                // The PIN flow uses CREATE_PIN and sends FOR_ENROLLMENT_KEY as false, while the
                // other two flows send true.
                stepper.parcours = ParcoursType.CREATE_PIN
                if(spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN,false,this)){
                    stepper.updateStep(stepper.parcours,stepper.cnie)
                }
                val intent = stepper.goToNextStep(stepper, this)
                // The extras are set on the Intent returned by goToNextStep before it is started.
                intent.putExtra("FOR_ENROLLMENT_KEY", false)
                intent.putExtra("stepper", stepper)


                startActivity(intent)
                finish()
            }

        }
        findViewById<ConstraintLayout>(R.id.suppr_cache).setOnClickListener {
            // Cache removal is left entirely to the popup returned by PopUpBuilder.removeCache.
            PopUpBuilder.removeCache(this).showPopup()
        }
        findViewById<ConstraintLayout>(R.id.notif).setOnClickListener {
            // Opens the system notification settings for this app through its action string. Older
            // Android versions read the app_package and app_uid extras and newer ones read
            // Settings.EXTRA_APP_PACKAGE, so all three are set.
            val settingsIntent: Intent = Intent()
                .setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                .putExtra("app_package", packageName)
                .putExtra("app_uid", applicationInfo.uid)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            startActivity(settingsIntent)
        }
        findViewById<ConstraintLayout>(R.id.desasso_phone).setOnClickListener {
            // Click listeners already run on the main thread, where runOnUiThread executes the
            // block at once.
            runOnUiThread {
                // The first lambda does the unlinking and the second does nothing.
                PopUpBuilder.popUp(
                    this@ParametersActivity,
                    R.string.attention,
                    R.string.undeclare_msg,
                    R.string.ok,
                    R.string.annuler,
                    findViewById<ConstraintLayout>(R.id.layout_wait_cnie),
                    {
                       // With a non-empty stored value, its comma-separated fields choose the
                       // path. For example, "a,b,c,X,e" splits into five fields, and index 3, X,
                       // is compared with CREATE_PIN.toString(). On a match, deletePuk also calls
                       // the server before resetting. Otherwise the value is cleared and the state
                       // is reset here.
                       if (spmGetString("","",this@ParametersActivity)!="") {
                           if (spmGetString("", "", this@ParametersActivity).split(",")[3] == ParcoursType.CREATE_PIN.toString()) {
                               deletePuk()
                           } else {
                               // Writing the value back empty makes the checks in onCreate,
                               // onResume and the click listeners see an empty gate.
                               spmSetString("","",this@ParametersActivity)
                               // These thirteen flags are set to false in the same order in all
                               // three reset paths, so a new flag has to be added to each copy.
                               // "CLUF" is a literal key, not a SharedPreferenceManager constant.
                               spmSetBool(
                                   SharedPreferenceManager.IS_ENROLLED_KEY,
                                   false,
                                   this@ParametersActivity
                               )
                               spmSetBool(SharedPreferenceManager.ONE_PIN, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DO_TUTO, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_QRCODE, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_MDP, false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this@ParametersActivity)
                               spmSetBool("CLUF", false, this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.FIRST_IS_V1,false,this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.FIRST_IS_V2,false,this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.HAD_RESET_PIN,false,this@ParametersActivity)
                               spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE,false,this@ParametersActivity)
                               // The Task returned by deleteToken is not awaited, so unenrollment
                               // starts without waiting for it.
                               FirebaseMessaging.getInstance().deleteToken()
                               // Only a successful result navigates: SplashActivity starts and
                               // this screen finishes. A failure is only logged, and the user
                               // stays here with the preferences already reset.
                               IDKSDK.getEnrollInstance().unEnrollNotif(this@ParametersActivity) { result ->
                                   result.onSuccess { success ->
                                       Timber.d("unEnrollNotif success")
                                       val intent = Intent(this@ParametersActivity, SplashActivity::class.java)
                                       startActivity(intent)
                                       finish()
                                   }
                                   result.onFailure { error ->
                                       Timber.e(error,"unEnrollNotif error")
                                   }
                               }
                           }
                       }
                        else {
                            // With an empty gate value, nothing needs clearing, so only the flags
                            // are reset before the same token deletion and unenrollment.
                            spmSetBool(
                                SharedPreferenceManager.IS_ENROLLED_KEY,
                                false,
                                this@ParametersActivity
                            )
                            spmSetBool(SharedPreferenceManager.ONE_PIN, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DO_TUTO, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_QRCODE, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_MDP, false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this@ParametersActivity)
                            spmSetBool("CLUF", false, this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.FIRST_IS_V1,false,this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.FIRST_IS_V2,false,this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.HAD_RESET_PIN,false,this@ParametersActivity)
                            spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE,false,this@ParametersActivity)
                            FirebaseMessaging.getInstance().deleteToken()
                            IDKSDK.getEnrollInstance().unEnrollNotif(this@ParametersActivity) { result ->
                                result.onSuccess { success ->
                                    Timber.d("unEnrollNotif success")
                                    val intent = Intent(this@ParametersActivity, SplashActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                                result.onFailure { error ->
                                    Timber.e(error,"unEnrollNotif error")
                                }
                            }
                        }
                        },
                        { }).showPopup()
                }

        }
        findViewById<ImageView>(R.id.retour_parametres).setOnClickListener{

            // The back arrow always starts MainActivity explicitly instead of returning through
            // the task stack.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
    override fun onResume() {
        super.onResume()
        // Only the password entry is re-enabled, because it is the one flow that leaves this
        // activity alive. Its click disabled it before the flow started.
        if (spmGetString("","",this)=="") {
            findViewById<ConstraintLayout>(R.id.modif_mdp).isEnabled = true
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, MainActivity is started explicitly, so back leads there
        // whatever the task stack holds.
        startActivity(Intent(this, MainActivity::class.java))
        finish()

    }
    /**
     * Splits the stored value into fields and sends fields 0 and 4, with the contentResolver, to
     * ReqToServer.deleteRequestPUKInServer. It then clears the value and flags and unenrolls like
     * the other reset paths.
     */
    fun deletePuk(){
        // The split runs on the calling thread before the launch, so the coroutine uses the fields
        // as they were at confirmation.
        val splitedTab = spmGetString("", "", this).split(",")
        // Everything below runs on a Dispatchers.IO thread in GlobalScope, not tied to this
        // activity's lifecycle. This includes the preference writes and the unenroll call.
        GlobalScope.launch(Dispatchers.IO) {
            val result = ReqToServer.deleteRequestPUKInServer(
            splitedTab[0],
            splitedTab[4],
            this@ParametersActivity,contentResolver
        )
            // The request result goes through tryCatchWithTimeoutCoroutine with a timeout argument
            // of 6000. Its return value is not checked, so the reset below runs once the call
            // returns.
            CoroutinesToServer.tryCatchWithTimeoutCoroutine(result, 6000)
            // Clearing the stored value makes later gate checks on this screen read empty.
            spmSetString("","",this@ParametersActivity)

            spmSetBool(
                SharedPreferenceManager.IS_ENROLLED_KEY,
                false,
                this@ParametersActivity
            )
            spmSetBool(SharedPreferenceManager.ONE_PIN, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DO_TUTO, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_QRCODE, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_CHANGE_MAIL_TEL, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_MDP, false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.DONT_SHOW_INFO_PIN, false, this@ParametersActivity)
            spmSetBool("CLUF", false, this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.FIRST_IS_V1,false,this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.FIRST_IS_V2,false,this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.HAD_RESET_PIN,false,this@ParametersActivity)
            spmSetBool(SharedPreferenceManager.MADE_RECO_ONCE,false,this@ParametersActivity)
            FirebaseMessaging.getInstance().deleteToken()
            // As in the other paths, only the success callback navigates to SplashActivity and
            // finishes this screen. A failure is only logged.
            IDKSDK.getEnrollInstance().unEnrollNotif(this@ParametersActivity) { result ->
                result.onSuccess { success ->
                    Timber.d("unEnrollNotif success")
                    val intent = Intent(this@ParametersActivity, SplashActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                result.onFailure { error ->
                    Timber.e(error,"unEnrollNotif error")
                }
            }

        }
    }
}
