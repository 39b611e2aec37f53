/*
 * Follows a pending request on screen: it reads a comma-separated request record, asks the server
 * for that request's status, and draws up to four progress steps. From there the user can validate
 * the request or go on to PIN creation. onCreate splits the record into requestNumber and runs
 * checkAndShowPUK for CREATE_PIN records and checkStatusDemande for every other type. Both checks
 * run on GlobalScope, keep the parsed StatusResponse in statusResponse, and call showEtapeDemande,
 * which switches to the UI thread. The main button reads statusResponse to choose validePin or
 * valideDemande, so it only goes further once a check has filled that field. Each popUpError call
 * passes retry, which restarts this activity.
 */
package com.dramevik.portail_citoyen_android.activities

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.StatusResponse
import com.dramevik.portail_citoyen_android.utils.Utils
import java.io.Serializable
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/*
Cette activité récupère un numéro de demande, s'assure qu'il est correct et puis vient le valider.
 */
class DemandeEnCoursActivity : AppCompatActivity() {

    /**
     * Holds the comma-separated fields of the stored record. Fields 0 and 1 go to the server
     * calls, field 2 appears in the first step's text, and field 3 holds a ParcoursType string
     * that chooses titles, texts and which check runs. It is only assigned when the stored string
     * is not empty.
     */
    private lateinit var requestNumber : List<String>
    /**
     * Stays null until a check gets the status string "200" back; while it is null, the main
     * button only returns to MainActivity.
     */
    private var statusResponse : StatusResponse? = null
    /**
     * Passed to sendValidate as the request kind: "new" for INSCRIPTION and TUTO records, "update"
     * for every other type.
     */
    private lateinit var isEnrollement: String
    private var comefrom = false // si vrai, une demande en attente n'affiche que la première étape
    /**
     * validePin rewrites its parcours, step and cnie before the next screen, and retry puts it in
     * the "stepper" extra.
     */
    private val stepper = ParcoursStepChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_demande_en_cours)
        supportActionBar?.hide()
        // Enabled again on each creation because the click handler disables it before validating.
        findViewById<Button>(R.id.button_demande_en_cours).isEnabled = true
        // The same three wait views are passed to Utils.showVisibles once the user taps the main
        // button.
        Utils.showInvisibles(arrayOf(findViewById(R.id.progressBar_demande),findViewById(R.id.wait_layout_demande),findViewById(R.id.wait_demande)))
        // Read before either check is launched, since both checks use it to choose between step 1
        // and step 2 for a pending request.
        comefrom = intent.getBooleanExtra("comefrom",false)

        // On Android 13 and later, posting notifications needs a runtime permission, which is
        // requested here with request code 0 when it is not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Timber.d("tiramisu")
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),0)
            }
        }
        // A record needs at least four fields, because field 3 is read throughout. With three or
        // fewer, step 4 is drawn as a failure, the stored value is overwritten, and the error
        // popup is shown.
        if (Utils.spmGetString("","",this) != ""){
            requestNumber = (Utils.spmGetString("","",this)).split(",")
            if(requestNumber.size > 3){
                // TUTO records reuse the INSCRIPTION title resource. The chosen title is formatted
                // with demande_top_title as its argument.
                findViewById<TextView>(R.id.titleBar_demande).text =  if( requestNumber[3] == ParcoursType.TUTO.toString())
                                                                        getString(stepper.getTitle(ParcoursType.INSCRIPTION.toString()),
                                                                        getString(R.string.demande_top_title))
                                                                    else getString(stepper.getTitle(requestNumber[3]),getString(R.string.demande_top_title))
                isEnrollement = if (requestNumber[3] == ParcoursType.INSCRIPTION.toString() || requestNumber[3] == ParcoursType.TUTO.toString()) "new" else "update"
                // CREATE_PIN records are checked through the PUK request; every other type goes
                // through the enrollment check.
                if (requestNumber[3] == ParcoursType.CREATE_PIN.toString()) checkAndShowPUK() else checkStatusDemande()
            } else{
                showEtapeDemande(4)
                Utils.spmSetString("","",this)
                PopUpBuilder.popUpErrorWithoutRetry(this,R.string.error_request_number, null).showPopup()
            }
            // The button listeners are attached only on this branch. In the else branch below,
            // none of the three buttons gets a handler.
            findViewById<Button>(R.id.button_demande_en_cours).setOnClickListener {
                Timber.d("button_demande_en_cours")
                // Disabled at once so a second tap cannot send a second validation. Only a new
                // onCreate, for example through retry, enables it again.
                findViewById<Button>(R.id.button_demande_en_cours).isEnabled = false
                // Clears every notification this app has shown before the request is validated.
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                // Uses the same grouping as the title: INSCRIPTION and TUTO share the creation
                // message, CREATE_PIN gets its own, and every other type gets the change message.
                findViewById<TextView>(R.id.wait_demande).text = when ( requestNumber[3]){
                    ParcoursType.INSCRIPTION.toString(), ParcoursType.TUTO.toString()-> getString(R.string.wait_end_create_demande)
                    ParcoursType.CREATE_PIN.toString() -> getString(R.string.wait_prepare_info)
                    else -> getString(R.string.wait_end_change_demande)
                }
                // statusResponse is only set after a check returned "200". Before that, or after a
                // failed check, a tap goes back to MainActivity.
                if(this.statusResponse != null){
                    if ( requestNumber[3] == ParcoursType.CREATE_PIN.toString()) {
                        Utils.showVisibles(arrayOf(findViewById(R.id.wait_layout_demande),findViewById(R.id.wait_demande),findViewById(R.id.progressBar_demande)))
                        validePin()
                    } else {
                        Utils.showVisibles(arrayOf(findViewById(R.id.wait_layout_demande),findViewById(R.id.wait_demande),findViewById(R.id.progressBar_demande)))
                        valideDemande()
                    }
                } else {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                }
            }

            // The home button and the back arrow both behave like onBackPressed: they open
            // MainActivity and finish this screen.
            findViewById<Button>(R.id.button_accueil_demande).setOnClickListener {
                Timber.d("button_accueil_demande")
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            findViewById<ImageView>(R.id.retour_button_suivi).setOnClickListener {
                Timber.d("retour_button_suivi")
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }else {
            // Overwrites the stored value before the error popup is shown.
            Utils.spmSetString("","",this)
            PopUpBuilder.popUpErrorWithoutRetry(this,R.string.error_request_number, null).showPopup()
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart")
        // Applies the saved language again each time the screen becomes visible.
        LocaleManager.getInstance().setLocale(this,Utils.getLangue(this))
    }

    /**
     * Back always opens MainActivity and finishes this screen, so the user does not return to the
     * previous activity.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Goes on only when the PUK check result is 200. The stepper is switched to CHANGE_PIN at the
     * DEMANDE step for CNIE_V2, and goToNextStep builds the intent that carries it. Any other
     * result, such as 425 for a request that is still pending, returns to MainActivity.
     */
    private fun validePin(){
        Timber.d("validePin")
        when(statusResponse?.result){
            200->{
                Utils.showVisibles(arrayOf(findViewById(R.id.progressBar_demande),findViewById(R.id.wait_layout_demande),findViewById(R.id.wait_demande)))
                stepper.parcours = ParcoursType.CHANGE_PIN
                stepper.step = ParcoursStep.DEMANDE
                stepper.cnie = ParcoursCnie.CNIE_V2
                val intent = stepper.goToNextStep(stepper,this).putExtra("stepper",stepper as Serializable)
                startActivity(intent)
                finish()
            }
            else->{
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun valideDemande(){
        // Sends the validation only when the enrollment status is 1, the state that
        // checkStatusDemande draws as step 3. Any other status, for example 0 while the request is
        // pending, returns to MainActivity.
        when(statusResponse?.result){
            1-> {
                Utils.showVisibles(arrayOf(findViewById(R.id.progressBar_demande),findViewById(R.id.wait_demande),findViewById(R.id.wait_layout_demande)))
                GlobalScope.launch(Dispatchers.IO) {
                    val utf8Validate = ReqToServer.sendValidate(requestNumber[0],requestNumber[1],isEnrollement,this@DemandeEnCoursActivity,contentResolver)//requete de validation de la demande
                    // Waits at most 6000 ms for the reply. The returned list holds the body at
                    // index 0 and the status code as a string at index 1.
                    val resultValidate = CoroutinesToServer.tryCatchWithTimeoutCoroutine(utf8Validate, 6000L)
                    withContext(Dispatchers.IO) {
                        when (resultValidate[1]) {
                            "0" -> {
                                // "0" gets the validation error popup; retry restarts the
                                // activity, which checks the status again before the user can
                                // validate a second time.
                                PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.error_validation, null, ::retry).showPopup()
                            }

                            "200" -> {
                                // On success the stored record is overwritten, the IS_ENROLLED_KEY
                                // flag is set to true, and the app goes back to MainActivity.
                                Utils.spmSetString("","",this@DemandeEnCoursActivity)
                                Utils.spmSetBool(SharedPreferenceManager.IS_ENROLLED_KEY, true,this@DemandeEnCoursActivity)
                                startActivity(Intent(this@DemandeEnCoursActivity, MainActivity::class.java))
                                finish()
                            }

                            "400" -> {
                                // "400" is reported as a server contact error, with the same retry
                                // as the other failures.
                                PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.error_contact_serveur, null, ::retry).showPopup()
                            }

                            else-> {
                                Timber.d(resultValidate[1])
                                // Any status other than 0, 200 or 400 is expected to carry a JSON
                                // body whose result_msg chooses the popup; an empty or non-JSON
                                // body gets the generic one.
                                val respFromServer: RespFromServer? = try {
                                    Gson().fromJson(resultValidate[0], RespFromServer::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                                // A null result_msg, from a body that does not parse, falls to the
                                // generic popup in afficheMessageCore.
                                afficheMessageCore(respFromServer?.result_msg)
                            }
                        }
                    }
                }
            }
            else-> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun checkStatusDemande(){
        // Maps the enrollment result to the steps. 0 means pending, 1 means ready to validate with
        // the button relabelled, 2 and 3 are failures with their own texts, and any other value is
        // a generic failure. Every failure also overwrites the stored record.
        Timber.d("checkAndShowStatus")
        GlobalScope.launch(Dispatchers.IO) {
            val utf8CheckReq = ReqToServer.checkEnrollRequest(requestNumber[0],this@DemandeEnCoursActivity,requestNumber[1],contentResolver)//requête de vérification de la demande
            val resultCheckReq = CoroutinesToServer.tryCatchWithTimeoutCoroutine(utf8CheckReq, 6000L)
            withContext(Dispatchers.IO) {
                when(resultCheckReq[1]){
                    "200" -> {
                        // Kept in the field so that the later button tap can decide between
                        // validating and going home.
                        statusResponse = Gson().fromJson(resultCheckReq[0], StatusResponse::class.java)
                        when (statusResponse?.result){
                            // For example, opened with comefrom true, a pending request lights
                            // only step 1; opened without the extra, it lights steps 1 and 2.
                            0-> if(comefrom) showEtapeDemande(1) else showEtapeDemande(2)
                            1-> {
                                runOnUiThread{
                                    // INSCRIPTION and TUTO records get the validate-request label;
                                    // the other types get the validate-change label.
                                    findViewById<Button>(R.id.button_demande_en_cours).setText(
                                        if (requestNumber[3] == ParcoursType.INSCRIPTION.toString() || requestNumber[3] == ParcoursType.TUTO.toString()) getString(R.string.button_valid_demande)
                                        else getString(R.string.button_valid_change))
                                }
                                showEtapeDemande(3)
                            }
                            2->{
                                // The specific message is posted after showEtapeDemande(4), so it
                                // replaces the generic failure text that step 4 writes into text3.
                                // If the two calls were swapped, the generic text would win.
                                showEtapeDemande(4)
                                runOnUiThread{
                                    findViewById<TextView>(R.id.text3_demande_en_cours).text = getString(R.string.err_demande)
                                }
                                Utils.spmSetString("", "", this@DemandeEnCoursActivity)
                            }
                            3->{
                                showEtapeDemande(4)
                                runOnUiThread{
                                    findViewById<TextView>(R.id.text3_demande_en_cours).text = getString(R.string.wrong_request_number)
                                }
                                Utils.spmSetString("", "", this@DemandeEnCoursActivity)
                            }
                            else->{
                                Timber.d("resp.result ${statusResponse?.result}")
                                showEtapeDemande(4)
                                runOnUiThread{
                                    findViewById<TextView>(R.id.text3_demande_en_cours).text = getString(R.string.error_request_number)
                                }
                                Utils.spmSetString("", "", this@DemandeEnCoursActivity)
                            }
                        }
                    }
                    "0"->{
                        // "0" from the request helper gets the err_0 popup with retry, while any
                        // other non-200 status gets the server contact popup.
                        PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.err_0, null, ::retry).showPopup()
                    }
                    else->{
                        Timber.d(resultCheckReq[1])
                        PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.error_contact_serveur, null, ::retry).showPopup()
                    }
                }
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun checkAndShowPUK(){
        Timber.d("checkAndShowPUK")
        GlobalScope.launch(Dispatchers.IO){
            val utf8CheckReq = ReqToServer.checkRequestPUK(requestNumber[0],this@DemandeEnCoursActivity,contentResolver)//requete de vérification du puk
            val resultCheckReq = CoroutinesToServer.tryCatchWithTimeoutCoroutine(utf8CheckReq, 6000L)
            withContext(Dispatchers.IO) {
                when(resultCheckReq[1]) {
                    "200" -> {
                        statusResponse = Gson().fromJson(resultCheckReq[0], StatusResponse::class.java)
                        // The PUK check uses different codes. 425 is pending, 200 means the PIN
                        // can be chosen, 410 is expired, and any other value is shown as denied;
                        // expired and denied also overwrite the stored record.
                        when (statusResponse?.result) {
                            425 -> if(comefrom) showEtapeDemande(1) else showEtapeDemande(2)
                            200->{
                                // Relabels the button for PIN choice before step 3 is drawn;
                                // validePin later needs the same result of 200 to continue.
                                runOnUiThread{ findViewById<Button>(R.id.button_demande_en_cours).text = getString(R.string.choose_PIN) }
                                showEtapeDemande(3)
                            }
                            410->{
                                showEtapeDemande(4)
                                runOnUiThread {
                                    findViewById<TextView>(R.id.text3_demande_en_cours).text = getString(R.string.expired_demande)
                                }
                                Utils.spmSetString("", "", this@DemandeEnCoursActivity)
                            }
                            else->{
                                Timber.d("resp.result ${statusResponse?.result}")
                                showEtapeDemande(4)
                                runOnUiThread {
                                    findViewById<TextView>(R.id.text3_demande_en_cours).text = getString(R.string.deny_demande)
                                }
                                Utils.spmSetString("", "", this@DemandeEnCoursActivity)
                            }
                        }
                    }
                    "0"->{
                        PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.err_0, null, ::retry).showPopup()
                    }
                    else->{
                        Timber.d(resultCheckReq[1])
                        PopUpBuilder.popUpError(this@DemandeEnCoursActivity,R.string.error_contact_serveur, null, ::retry).showPopup()
                    }
                }
            }
        }
    }

    /**
     * Steps add up: step n lights rows 1 to n. Step 3 also sets row 3's text by type and hides
     * text4, while step 4 lights rows 1 and 2 and marks row 3 as failed. All drawing is posted to
     * the UI thread, so the IO coroutines can call this directly. Any value outside 1 to 4 changes
     * nothing.
     */
    fun showEtapeDemande(etape : Int){
        Timber.d("showEtapeDemande")
        runOnUiThread {
            when(etape) {
                1 -> {
                    afficheViews(true, findViewById(R.id.text1_demande_en_cours), findViewById(R.id.boule1), findViewById(R.id.separator1_demande))
                }

                2 -> {
                    afficheViews(true, findViewById(R.id.text1_demande_en_cours), findViewById(R.id.boule1), findViewById(R.id.separator1_demande))
                    afficheViews(true, findViewById(R.id.text2_demande_en_cours), findViewById(R.id.boule2), findViewById(R.id.separator2_demande))
                }

                3 -> {
                    afficheViews(true, findViewById(R.id.text1_demande_en_cours), findViewById(R.id.boule1), findViewById(R.id.separator1_demande))
                    afficheViews(true, findViewById(R.id.text2_demande_en_cours), findViewById(R.id.boule2), findViewById(R.id.separator2_demande))
                    afficheViews(true, findViewById(R.id.text3_demande_en_cours), findViewById(R.id.boule3), findViewById(R.id.separator3_demande))
                    // CREATE_PIN gets the PIN success text, CHANGE_MAIL_TEL and CHANGE_MDP share
                    // the change success text, and every other type gets the request success text.
                    findViewById<TextView>(R.id.text3_demande_en_cours).text = when(requestNumber[3] ){
                        ParcoursType.CREATE_PIN.toString()-> getString(R.string.text3_demande_reussi_pin)
                        ParcoursType.CHANGE_MAIL_TEL.toString(),ParcoursType.CHANGE_MDP.toString()-> getString(R.string.text3_change_reussi)
                        else-> getString(R.string.text3_demande_reussi)
                    }
                    findViewById<TextView>(R.id.text4_demande_en_cours).visibility = View.GONE
                }
                4 -> {
                    afficheViews(true, findViewById(R.id.text1_demande_en_cours), findViewById(R.id.boule1), findViewById(R.id.separator1_demande))
                    afficheViews(true, findViewById(R.id.text2_demande_en_cours), findViewById(R.id.boule2), findViewById(R.id.separator2_demande))
                    afficheViews(false, findViewById(R.id.text3_demande_en_cours), findViewById(R.id.boule3), findViewById(R.id.separator3_demande))
                    findViewById<TextView>(R.id.text4_demande_en_cours).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each call also rewrites text1 from text1_demande, using the label for field 3 and the value
     * of field 2. getOrElse keeps this from throwing when the record is too short, as on the
     * onCreate error path. When reussi is false, the icon becomes cancel, the row takes the second
     * colour, the main button is hidden and the home button is shown.
     */
    private fun afficheViews(reussi : Boolean, texte: TextView,boule:ImageView,separator:View) {
        Timber.d("afficheViews")
        texte.setTextColor(ContextCompat.getColor(this, R.color.main_color_app))
        findViewById<TextView>(R.id.text1_demande_en_cours).text=getString(R.string.text1_demande,getTexteParcours(requestNumber.getOrElse(3){""}),requestNumber.getOrElse(2){""})
        separator.setBackgroundColor(ContextCompat.getColor(this, R.color.main_color_app))
        boule.visibility = View.VISIBLE
        if (!reussi){
            boule.setImageResource(R.drawable.cancel)
            texte.setTextColor(ContextCompat.getColor(this, R.color.second_color_logo))
            separator.setBackgroundColor(ContextCompat.getColor(this, R.color.second_color_logo))
            // The failure text is chosen only by whether the type is CREATE_PIN. The check callers
            // may overwrite it afterwards with a more specific message.
            texte.text = if(requestNumber.getOrNull(3) == ParcoursType.CREATE_PIN.toString()) getString(R.string.text3_demande_echec_pin)
                            else getString(R.string.text3_demande_echec)
            findViewById<Button>(R.id.button_demande_en_cours).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button_accueil_demande).visibility = View.VISIBLE
        }
    }

    /**
     * Maps field 3 to a label resource. CREATE_PIN and CHANGE_PIN share the PIN label, INSCRIPTION
     * and TUTO share the association label, and unmatched values also get the PIN label.
     */
    private fun getTexteParcours(parcours: String):String{
        val statutCode = when (parcours) {
            ParcoursType.CHANGE_MAIL_TEL.toString() -> R.string.text1_demande_tm
            ParcoursType.CHANGE_MDP.toString() -> R.string.text1_demande_mdp
            ParcoursType.CREATE_PIN.toString() -> R.string.text1_demande_pin
            ParcoursType.CHANGE_PIN.toString() -> R.string.text1_demande_pin
            ParcoursType.INSCRIPTION.toString(), ParcoursType.TUTO.toString() -> R.string.text1_demande_asso
            else -> R.string.text1_demande_pin
        }
        return getString(statutCode)
    }

    /**
     * Two server message codes have their own popups; anything else, including null, gets the
     * generic error. All three offer retry.
     */
    fun afficheMessageCore(message: String?){
        when(message){
            "E_MOBILE_POLICY_MAXENROLLEDREACHED"-> PopUpBuilder.popUpError(this,R.string.error_max_phone_reached, null, ::retry).showPopup()
            "E_AC_CODE_MAXUSEREACHED"-> PopUpBuilder.popUpError(this,R.string.error_max_user_reached, null, ::retry).showPopup()
            else-> PopUpBuilder.popUpError(this,R.string.error_msg, null, ::retry).showPopup()
        }
    }

    /**
     * Starts a fresh copy of this screen and finishes this one. The new onCreate reloads the
     * stored record and runs the check again. The comefrom extra is not passed, so after a retry a
     * pending request lights steps 1 and 2.
     */
    fun retry() {
        val intent = Intent(this,DemandeEnCoursActivity::class.java).putExtra("stepper",stepper as Serializable)
        startActivity(intent)
        finish()
    }
}
