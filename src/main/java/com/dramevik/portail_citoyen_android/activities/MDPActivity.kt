/*
 * Runs the password step of an identity journey: it reads the password, checks it with the server,
 * and routes the user to the next screen. onCreate reads the journey state (stepper), session,
 * push and pid identifiers, liveness photo and config from the launching intent, then wires the
 * buttons. The Next button sends the password on an IO coroutine and switches back to the main
 * thread to handle the reply. That reply is a two-item list of body and status, and the status
 * picks the branch. Every exit either forwards the same extras to the next activity or offers
 * retry or return home through PopUpBuilder popups, which also tell the server about abandoned
 * sessions.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class MDPActivity : AppCompatActivity() {
    /**
     * Journey state; the placeholder instance is replaced in onCreate by the one sent in the
     * intent, and it is passed on to every next screen.
     */
    var stepper = ParcoursStepChecker()
    private var sessionId : String? = null
    /**
     * Set only when the field is non-empty, just before the coroutine that reads it is launched,
     * so it is always initialised when used.
     */
    private lateinit var mdp : String
    private lateinit var imm : InputMethodManager
    /**
     * The liveness photo and config are not used on this screen; they are only carried forward in
     * the intents built below.
     */
    private var photoLiveness : ByteArray? = null
    lateinit var configLiveness : Map<String, String>
    private var pushID: String? = null
    private var pid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        setContentView(R.layout.activity_mdp)
        supportActionBar?.hide()

        // The launching intent must carry a "stepper" extra, because the unchecked cast fails when
        // it is absent.
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker

        // Both controls disable themselves when clicked, so a fresh start enables them again.
        findViewById<Button>(R.id.button_mdp).isEnabled = true
        findViewById<ImageView>(R.id.retour_mdp).isEnabled = true

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Each identifier is re-wrapped in a string template before it is forwarded to the server
        // calls and next intents.
        pushID = "${intent.getStringExtra("pushID")}"
        sessionId = "${intent.getStringExtra("idsession")}"
        pid = "${intent.getStringExtra("pid")}"
        photoLiveness = intent.getByteArrayExtra("photo")
        // Unchecked cast: the sender must put a Map<String, String> under "config".
        configLiveness = intent.getSerializableExtra("config") as Map<String, String>

        //Changement du titre du stepper
        findViewById<TextView>(R.id.titlebar_mdp).text = getString(
            stepper.getTitle(stepper.parcours.toString()),
            getString(R.string.password)
        )

        //Focus du texte et automatique et ouverture du clavier
        findViewById<EditText>(R.id.edit_mdp).requestFocus()
        // Needs imm, which is set above, and the focus request on the previous line, so the
        // keyboard opens on the password field.
        imm.showSoftInput(findViewById(R.id.edit_mdp), 0)

        //Clique sur Suivant
        findViewById<Button>(R.id.button_mdp).setOnClickListener {
            //Empêche de cliquer plusieurs fois d'affilée
            findViewById<Button>(R.id.button_mdp).isEnabled = false
            //Fermeture du clavier
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit_mdp).windowToken, 0)
            //Si du texte a été rentré dans le champ mot de passe
            if (findViewById<EditText>(R.id.edit_mdp).text.toString() != "") {
                // The text is copied into mdp so the background coroutine reads a fixed value, not
                // the live field.
                mdp = findViewById<EditText>(R.id.edit_mdp).text.toString()
                findViewById<TextView>(R.id.wait_text_mdp).text = getString(R.string.authent_inProgress)
                // Shows the wait overlay; every failure path later hides these three views again
                // through Utils.showInvisibles.
                Utils.showVisibles(
                    findViewById(R.id.wait_text_mdp),
                    findViewById(R.id.wait_mdp),
                    findViewById(R.id.wait_layout_mdp)
                )
                // Utilisation de coroutines pour appeler la méthode asynchrone (car gestion du timeout)
                GlobalScope.launch(Dispatchers.IO) {
                    // Status "0" stands for "no answer". It is used when there is no session, and
                    // also when the timeout wrapper (given 6000L) returns null, so both cases
                    // reach the same branch below.
                    val responseAuthent = if(sessionId==null) listOf<String?>(null,"0") else
                        CoroutinesToServer.tryCatchWithTimeoutCoroutine(
                                ReqToServer.validateAuthentByMDP(sessionId!!, mdp,this@MDPActivity, contentResolver),
                                6000L)
                                ?: listOf(null,"0")
                    // Views, popups and startActivity must be touched on the main thread, so the
                    // reply is handled there.
                    withContext(Dispatchers.Main) {
                        when {
                            // Only HTTP 200 is treated as a success; the body is then expected to
                            // be a JSON RespFromServer.
                            responseAuthent[1] == "200" -> {
                                //Desérialisation de la réponse serveur (en RespFromServer)
                                val resp: RespFromServer =
                                    Gson().fromJson(responseAuthent[0], RespFromServer::class.java)

                                // A 200 reply with no command counts as a server error; the popup
                                // action restarts this screen and finishes the current one.
                                if (resp.command == null) {
                                    PopUpBuilder.popUpError(this@MDPActivity,
                                        R.string.error_contact_serveur,
                                        null,
                                        {
                                            Intent(
                                                this@MDPActivity,
                                                MDPActivity::class.java
                                            )
                                                .putExtra("idsession", sessionId)
                                                .putExtra("pushID", pushID)
                                                .putExtra("pid", pid)
                                                .putExtra("photo", photoLiveness)
                                                .putExtra("config", configLiveness as Serializable)
                                                .putExtra("stepper", stepper)
                                                .apply {
                                                    // The "data" extra is forwarded only when the
                                                    // launching intent has one; it is read back as a
                                                    // String and put in again.
                                                    if (this@MDPActivity.intent?.getSerializableExtra("data") != null) {
                                                        this.putExtra(
                                                            "data",
                                                            "${intent.getStringExtra("data")}"
                                                        )
                                                    }
                                                }
                                            //Relance l'écran avec l'intent reçu
                                            startActivity(intent)
                                            finish()
                                        }).showPopup()
                                } else {
                                    // The command field alone decides where the journey goes next.
                                    Timber.d("resp.command " + resp.command)
                                    // "getFacialScore" leads to the liveness screen. Here the
                                    // config comes from the server reply, not the one this screen
                                    // received; any other command lets the stepper pick the next
                                    // intent.
                                    val intentToNext = if (resp.command == "getFacialScore") {
                                        Intent(
                                            this@MDPActivity,
                                            LivenessActivity::class.java
                                        ).putExtra("idsession", sessionId)
                                            .putExtra("pushID", pushID)
                                            .putExtra("pid", pid)
                                            .putExtra("photo", photoLiveness)
                                            .putExtra("config", resp.config as Serializable)
                                            .putExtra("stepper", stepper)
                                            .apply {
                                                if (this@MDPActivity.intent?.getSerializableExtra("data") != null) {
                                                    this.putExtra(
                                                        "data",
                                                        "${intent.getStringExtra("data")}"
                                                    )
                                                }
                                            }
                                    } else {
                                        // goToNextStep returns the Intent; the stepper is added to
                                        // it again so the next screen gets its current state.
                                        stepper.goToNextStep(
                                            stepper,
                                            this@MDPActivity.applicationContext
                                        ).putExtra("stepper", stepper)
                                            .apply {
                                                if (this@MDPActivity.intent?.getSerializableExtra("data") != null) {
                                                    this.putExtra(
                                                        "data",
                                                        "${intent.getStringExtra("data")}"
                                                    )
                                                }
                                            }
                                    }
                                    // This screen is finished after the next one starts, so Back
                                    // does not return to the password form.
                                    startActivity(intentToNext)
                                    finish()
                                }
                            }
                            // No reply or no session: the error popup's action restores the form
                            // so the same password can be sent again.
                            responseAuthent[1] == "0" -> {
                                PopUpBuilder.popUpError(this@MDPActivity, R.string.err_0,
                                    null,
                                    {
                                        // Re-enables Next, which was disabled at the start of the
                                        // click, and restores focus, keyboard and hidden overlay.
                                        findViewById<Button>(R.id.button_mdp).isEnabled = true
                                        //Focus du texte et automatique et ouverture du clavier
                                        findViewById<EditText>(R.id.edit_mdp).requestFocus()
                                        imm.showSoftInput(findViewById(R.id.edit_mdp), 0)
                                        Utils.showInvisibles(
                                            findViewById(R.id.wait_text_mdp),
                                            findViewById(R.id.wait_mdp),
                                            findViewById(R.id.wait_layout_mdp)
                                        )
                                    }).showPopup()
                            }
                            else -> { //Si le serveur a renvoyé une erreur (403 par exemple)
                                // Error statuses such as 403 are still expected to carry a JSON
                                // body. result_msg picks the help text shown in popupRetry; an
                                // empty or non-JSON body gives the generic text.
                                Timber.d(responseAuthent[1])
                                // A body that is missing or not valid JSON makes Gson throw; the
                                // catch turns it into null so a popup is still shown.
                                val resp: RespFromServer? = try {
                                    Gson().fromJson(responseAuthent[0], RespFromServer::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                                // A null resp or null result_msg falls to the else branch of
                                // afficheMessageCore, which gives the generic text.
                                popupRetry(resp?.result_msg)
                            }
                        }
                    }
                }
            } else { //Si rien n'a été rentré dans le mot de passe
                // This text goes through afficheMessageCore, which matches it against server
                // codes; unless it equals one of them, the generic help text is shown.
                popupRetry(getString(R.string.authent_mdp_title))
            }
        }

        //Retour sur la page d'accueil
        findViewById<ImageView>(R.id.retour_mdp).setOnClickListener {
            // Disabled at once so quick repeated taps do not open several confirmation popups.
            findViewById<ImageView>(R.id.retour_mdp).isEnabled = false
            showBackToHome()
        }

        //Clique sur la checkbox 'Afficher le mot de passe'
        findViewById<CheckBox>(R.id.show_mdp).setOnClickListener{
            // The checkbox state is read inside showHide, after the click has already toggled it.
            showHide()
        }

        //Clique sur 'Je ne connais plus mon mot de passe'
        findViewById<TextView>(R.id.mdp_unknown).setOnClickListener{
            // The first action switches the journey to registration; the second closes the popup
            // and restores the password form.
            PopUpBuilder.popUp(this, R.string.mdp_unknown_title, R.string.mdp_unknown_desc, R.string.mdp_unknown_button, R.string.annuler, null,
                { GlobalScope.launch {
                        if(sessionId!=null)
                            ReqToServer.authentFailed(sessionId!!, "Annulation pendant mdp", applicationContext, contentResolver)?:listOf(null,"0")
                        else listOf(null,"0")
                    }
                    // The journey restarts as a registration at the DETECTION step, whatever
                    // journey type came in.
                    stepper.parcours = ParcoursType.INSCRIPTION
                    stepper.step = ParcoursStep.DETECTION
                    //Si l'utilisateur a déjà coché "Ne plus afficher", on continue directement
                    if (Utils.spmGetBool(SharedPreferenceManager.DONT_SHOW_INFO,false,this)) {
                        // The preference defaults to false, so the step is only moved on when the
                        // user has explicitly set it.
                        stepper.updateStep(stepper.parcours, stepper.cnie)
                    }
                    // Unlike the other exits, this one does not call finish(), so this screen
                    // stays below the registration screen on the back stack.
                    startActivity(stepper.goToNextStep(stepper, this).putExtra("stepper", stepper))
                },
                { findViewById<Button>(R.id.button_mdp).isEnabled = true
                    //Focus du texte et automatique et ouverture du clavier
                    findViewById<EditText>(R.id.edit_mdp).requestFocus()
                    imm.showSoftInput(findViewById(R.id.edit_mdp), 0)
                    Utils.showInvisibles(
                        findViewById(R.id.wait_text_mdp),
                        findViewById(R.id.wait_mdp),
                        findViewById(R.id.wait_layout_mdp)
                    )}).showPopup()
        }
    }

    //Permet notamment de détecter quand l'utilisateur appuie sur le bouton retour du téléphone
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        // The hardware Back button and the on-screen back arrow both lead to the same confirmation
        // popup.
        showBackToHome()
    }

    //Fermeture du clavier et confirmation du retour à l'accueil
    private fun showBackToHome(){
        // The keyboard is closed first so it does not cover the confirmation popup.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit_mdp).windowToken, 0)

        // Only the confirm action shown here leaves the screen: it notifies the server, resets the
        // stepper's CNIE state and opens MainActivity.
        PopUpBuilder.backToHome(this,
            R.string.popup_retour_title,
            R.string.popup_retour,
            {
                Timber.d("authentFailed")
                GlobalScope.launch (Dispatchers.IO){
                    // Sent on IO without waiting for a result, so the return home is never held up
                    // by the network.
                    if(sessionId!=null) ReqToServer.authentFailed(sessionId!!, "Annulation avant liveness", applicationContext, contentResolver)
                }

                stepper.cnie = ParcoursCnie.NOT_INITIALISED
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }).showPopup()
    }

    //Popup d'erreur suite à un échec d'authentification de mot de passe
    fun popupRetry(message: String?){
        // The message is a server result code, turned into help text by afficheMessageCore. Retry
        // restores the form; the back-home action notifies the server and returns to MainActivity.
        PopUpBuilder.popUp(this,
            R.string.not_CNIEV2_title, afficheMessageCore(message),
            R.string.retry, R.string.back_home,
            null,
            { findViewById<Button>(R.id.button_mdp).isEnabled = true
                //Focus du texte et automatique et ouverture du clavier
                findViewById<EditText>(R.id.edit_mdp).requestFocus()
                imm.showSoftInput(findViewById(R.id.edit_mdp), 0)
                Utils.showInvisibles(
                    findViewById(R.id.wait_text_mdp),
                    findViewById(R.id.wait_mdp),
                    findViewById(R.id.wait_layout_mdp)
                )},
            { GlobalScope.launch (Dispatchers.IO){
                    // Same abandonment notice as the back-home popup, sent only when a session id
                    // exists.
                    if(sessionId!=null) ReqToServer.authentFailed(sessionId!!, "Annulation avant liveness", applicationContext, contentResolver)
                }
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing removes the password screen, so Back from MainActivity does not return
                // to it.
                finish()
            }
        ).showPopup()
    }

    //Donne l'ID du texte d'aide selon le message retourné par le serveur
    private fun afficheMessageCore(message: String?): Int {
        // Three account-lookup codes share one text. Null and any code not listed, including
        // non-server strings, map to err_serveur_liveness; for example null leads to the generic
        // text.
        return when(message) {
            "E_AUTH_AF_NOT_REGISTERED", "E_AUTH_USER_NOT_FOUND", "E_AUTH_USER_WRONG_USERID"    -> R.string.AUTH_AF_NOT_REGISTERED
            "E_AUTH_AF_LOCKED"                          -> R.string.E_AUTH_AF_LOCKED
            "E_AUTH_AF_BLOCKED"                         -> R.string.E_AUTH_AF_BLOCKED
            "E_AUTH_AF_PWD_WRONGCREDENTIALS"            -> R.string.WRONGCREDENTIALS
            "E_GENERAL_ERROR"                           -> R.string.E_GENERAL_ERROR
            "E_AUTH_TRANSACTION_EXPIRED"                -> R.string.AUTH_TRANSACTION_EXPIRED
            else                                                -> R.string.err_serveur_liveness
        }
    }

    //Affiche ou masque le mot de passe selon la checkbox
    private fun showHide(){
        // Checked shows the plain text; unchecked puts the password mask back. Only the field's
        // display changes, not its content.
        if(findViewById<CheckBox>(R.id.show_mdp).isChecked){
            findViewById<EditText>(R.id.edit_mdp).transformationMethod = HideReturnsTransformationMethod.getInstance()
        }else{
            findViewById<EditText>(R.id.edit_mdp).transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }
}
