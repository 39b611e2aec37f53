/*
 * Drives a multi-step screen that collects an email address and its one-time code, a phone number
 * and its one-time code, and a password, then hands the collected values to the next activity.
 * onCreate first loads a basket and then a password policy from the server on background
 * coroutines. It then shows either the mail step or, for a password-change journey, the password
 * step. The continue button, the retry/ignore button, the back arrow and the system back key all
 * branch on the step number read from SharedPreferenceManager.ETAPE_MAIL_TEL. Fields such as pid,
 * cookie, policy, mailadress, tel and stepper are shared by all of these handlers.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.OverValidationV1
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.Pfcp
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToCore
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ValidationV1Activity : OverValidationV1(){


    /**
     * Applies the locale, reads the incoming intent, starts the background loading and wires every
     * listener. The listeners are attached straight away, without waiting for the loading, so they
     * can fire while policy is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validationv1)
        supportActionBar?.hide()
        // langue is kept in a field because the basket and policy requests below also take it.
        langue = Utils.getLangue(this)
        LocaleManager.getInstance().setLocale(this, langue)
        // The field imm is used by the button handlers, onBackPressed and showBackToHome to hide
        // or show the keyboard.
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager


        // Each handler disables its own control on tap to block a double submission. The controls
        // are enabled here at creation, and the failing branches of the continue handler enable it
        // again.
        findViewById<Button>(R.id.retry_ignore_mail_tel).isEnabled = true
        findViewById<Button>(R.id.continu_mail_tel).isEnabled = true

        findViewById<ImageView>(R.id.button_retour_validationv1).isEnabled = true


        // Called before the coroutine, which reads pid, and before any handler can read stepper.
        getIntentValidation()

        // Loading chain: the basket request runs first, then the policy request, each with a 10000
        // ms timeout. The policy request is only started when the basket answer has status "200";
        // any other status ends in the retry popup.
        GlobalScope.launch(Dispatchers.IO) {
            //Affichage d u popup d'attente
            showWait(true, getString(R.string.wait_prepare_info))

            //On récupère les infos du panier
            val basket = if (pid != null) {
                // The fallback [null, "0"] has the same list shape as a real answer, with the
                // non-200 status "0" in slot 1. It is used both when there is no pid and when
                // initBasket returns null.
                ReqToCore.initBasket(pid!!, langue, getApplicationContext(), getContentResolver()) ?: listOf(null, "0")
            } else
                listOf(null, "0")
            // Answers are lists read by index: slot 0 is the body, slot 1 the status code as a
            // string, and slot 2 the cookie.
            respInit = CoroutinesToServer.tryCatchWithTimeoutCoroutine(basket, 10000L)

            withContext(Dispatchers.IO) {
                if (respInit[1] == "200") {
                    //On récupère la structure pfcp
                    cookie = respInit[2]
                    if(cookie == null){
                        showPopUpRetry()
                    }

                    GlobalScope.launch(Dispatchers.IO) {
                        respPFCP = CoroutinesToServer.tryCatchWithTimeoutCoroutine(
                            ReqToCore.getPFCP(langue, getApplicationContext(), getContentResolver()),
                            10000L
                        )
                        withContext(Dispatchers.IO) {
                            if (respPFCP[1] == "200") {
                                // The policy body is parsed with Gson into Pfcp. The continue
                                // handler's step 5 and both password watchers only check the
                                // password once policy is non-null.
                                policy = Gson().fromJson(respPFCP[0], Pfcp::class.java)
                                if(policy == null){
                                    showPopUpRetry()
                                }

                                    // A password-change journey skips the mail and phone steps and
                                    // opens step 5 directly. Every other journey starts at step 1,
                                    // given the current mailadress.
                                    if(stepper.parcours == ParcoursType.CHANGE_MDP){
                                        affichageEtapes(5, "")
                                    }else{
                                        affichageEtapes(1, mailadress)
                                    }

                            } else {
                                Timber.d(respPFCP[1])
                                showPopUpRetry()
                            }
                        }
                    }

                } else {
                    Timber.d(respInit[1])
                    showPopUpRetry()
                }
            }
        }

        // The continue button reads the field for the current step, checks it locally where a
        // check exists, then calls the matching request helper.
        findViewById<Button>(R.id.continu_mail_tel).setOnClickListener {
            findViewById<Button>(R.id.continu_mail_tel).isEnabled = false
            findViewById<EditText>(R.id.editpassword).let {
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }

            // Step numbers: 1 is email entry, 2 the email code, 3 phone entry, 4 the phone code
            // and 5 the password.
            when (SharedPreferenceManager.ETAPE_MAIL_TEL) {
                // à l'etape des mails, quand on appuis sur continuer
                1 -> {
                    // si le mail n'est pas valide ou si le champs est vide
                    mailadress = findViewById<EditText>(R.id.editAddress).text.toString()
                    // On invalid or empty input no request is sent, so the button is enabled again
                    // here. When the input is valid, the button stays disabled while
                    // requestSendMail runs.
                    if (!Utils.isValidEmail(mailadress) || mailadress == "") {
                        showMessage(R.string.wrong_email)
                        findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
                    }
                    else {
                        requestSendMail()
                    }
                }

                //à l'etape de code otp mail, quand on appuis sur continuer
                2 -> {
                    // No local check is made on the code; it is sent exactly as typed.
                    otpMailadress = findViewById<EditText>(R.id.code_otp).text.toString()

                    requestSendOTPMail()

                }

                // à l'etape des téléphones quand on appuis sur continuer
                3 -> {
                    tel = findViewById<EditText>(R.id.editPhone).text.toString()
                    if (!Utils.isValidPhone(tel) || tel == "") {
                        showMessage(R.string.wrong_tel)
                        findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
                    } else {
                        // Puts the number in international form. For example, "0033612345678"
                        // becomes "+33612345678" and "0612345678" becomes "+212612345678". A
                        // number starting with any other character is kept unchanged.
                        when {
                            tel.startsWith("00") -> {
                                tel = "+" + tel.drop(2)
                            }
                            tel.startsWith("0") -> {
                                tel = "+212" + tel.drop(1)
                            }
                            else -> tel
                        }
                        requestSendPhone()
                    }
                }

                //à l'etape de code otp tel, quand on appuis sur continuer
                4 -> {
                    otpTel = findViewById<EditText>(R.id.code_otp).text.toString()
                    requestSendOTPPhone()
                }

                // à l'etape du mot de passe quand on appuis sur continuer
                5 -> {
                    pass = findViewById<EditText>(R.id.editpassword).text.toString()
                    passValid = findViewById<EditText>(R.id.validatepassword).text.toString()
                    // The request is sent only when the policy is loaded, the password satisfies
                    // it and both fields match. Every other outcome just enables the button again.
                    // A mismatch shows toast_wrong_mdp, while a policy failure shows no message
                    // from this handler.
                    if(policy != null ) {
                        if(isValidPassword(pass, policy!!)) {
                            if (pass == passValid) {
                                requestSendMDP()
                            } else {
                                showMessage(R.string.toast_wrong_mdp)
                                findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
                            }
                        }else{
                            findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
                        }
                    }
                    else{
                        findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
                    }
                }
            }

        }


            // On the entry steps (1 and 3) this button means ignore, and on the code steps (2 and
            // 4) it means resend. There is no branch for step 5, so a tap there leaves the button
            // disabled.
            findViewById<Button>(R.id.retry_ignore_mail_tel).setOnClickListener {
                findViewById<Button>(R.id.retry_ignore_mail_tel).isEnabled = false
                when (SharedPreferenceManager.ETAPE_MAIL_TEL) {

                    //à l'etape des mails, quand on appuis sur ignorer
                    1 -> {
                        // Skipping the email goes straight to the phone step.
                        affichageEtapes(3, mailadress)
                    }

                    //à l'etape de code otp mail, quand on appuis sur reessayer
                    2 -> {
                        requestSendMail()
                    }

                //à l'etape de code otp tel, quand on appuis sur reessayer
                    4 -> {
                        requestSendPhone()
                    }


                //à l'etape des téléphones, quand on appuis sur ignorer
                    3 -> {
                        // On a contact-change journey, skipping the phone ends this screen. If
                        // neither an email nor a phone was entered, a popup offers to go home or
                        // to restart at the email step.
                        if ((stepper.parcours) == ParcoursType.CHANGE_MAIL_TEL){
                            if(mailadress == "" && tel =="") {
                                val popupErr = PopUpBuilder.popUp(
                                    this,
                                    R.string.attention,
                                    R.string.err_no_coord,
                                    R.string.back_home,
                                    R.string.button_no_coord,
                                    null,
                                    {
                                        startActivity(Intent(this, MainActivity::class.java))
                                        finish()
                                    },
                                    {
                                        affichageEtapes(1, mailadress)
                                    })
                                popupErr.showPopup()
                            }
                            else{
                                // stepper picks the target activity. Every collected value,
                                // including cookie as "basketId", travels as an extra, and stepper
                                // itself is passed on as Serializable.
                                var intent =
                                stepper.goToNextStep(stepper, applicationContext)
                                    .putExtra("photo", photoLiveness)
                                    .putExtra("config", config)
                                    .putExtra("telephone", tel)
                                    .putExtra("adressemail", mailadress)
                                    .putExtra("idsession", sessionId)
                                    .putExtra("pushID", pushID)
                                    .putExtra("pid", pid)
                                    .putExtra("basketId", cookie)
                                    .putExtra("stepper", stepper as Serializable)

                                startActivity(intent)
                                finish()

                            }
                        }

                        else{
                            // Any other journey goes on to the password step after skipping the
                            // phone.
                            affichageEtapes(5, tel)
                        }
                    }
                }

            }

        // The back arrow follows the same step table as onBackPressed. From step 1 it asks before
        // leaving, and from later steps it moves back one screen.
        findViewById<ImageView>(R.id.button_retour_validationv1).setOnClickListener {
            findViewById<ImageView>(R.id.button_retour_validationv1).isEnabled = false
            findViewById<EditText>(R.id.editpassword).let {
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }

            when (SharedPreferenceManager.ETAPE_MAIL_TEL) {
                1 -> {
                    showBackToHome()
                }
                //à l'etape de code otp mail, quand on appuis sur retour
                2 -> {
                    affichageEtapes(1, mailadress)
                }

                // à l'etape des téléphones, quand on appuis sur retour
                3 -> {
                    affichageEtapes(1, mailadress)
                }

                // à l'etape de mdp, quand on appuis sur retour
                5 -> {
                    // A password-change journey began at step 5, so back from steps 4 or 5 leaves
                    // the journey instead of returning to the phone step.
                    if ((stepper.parcours) == ParcoursType.CHANGE_MDP){
                    showBackToHome()}
                    else{
                        affichageEtapes(3, tel)
                    }
                }

                // à l'etape de code otp tel, quand on appuis sur retour
                4 -> {
                    if ((stepper.parcours) == ParcoursType.CHANGE_MDP){
                    showBackToHome()}
                    else{
                        affichageEtapes(3, tel)
                    }
                }



            }
        }

        // Toggling the checkbox reapplies the masking to both password fields.
        findViewById<CheckBox>(R.id.checkBox_show_mdp).setOnClickListener {
            showHide()
        }


        findViewById<CardView>(R.id.affiche_PFCP).setOnClickListener {
            showPFCP()
        }

        // On each change, the password is compared with the confirmation, but only once the
        // password satisfies the policy. Before that, the error text keeps whatever it last
        // showed. Nothing happens while policy is still null.
        findViewById<EditText>(R.id.editpassword).addTextChangedListener(object:
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                policy?.let {
                    if(isValidPassword(findViewById<EditText>(R.id.editpassword).text.toString(), it)) {
                        if (findViewById<EditText>(R.id.editpassword).text.toString() == findViewById<EditText>(
                                R.id.validatepassword
                            ).text.toString()
                        ) {
                            findViewById<TextView>(R.id.bad_mdp_v1).setText("")
                        } else {
                            findViewById<TextView>(R.id.bad_mdp_v1).setText(R.string.toast_wrong_mdp)
                        }
                    }
                }
            }
        })

        // Applies the same check as the first watcher, starting from the confirmation field, so
        // the mismatch text updates whichever field is edited. Policy validity is still judged on
        // the first field only.
        findViewById<EditText>(R.id.validatepassword).addTextChangedListener(object:
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                policy?.let {
                    if(isValidPassword(findViewById<EditText>(R.id.editpassword).text.toString(), it)) {
                        if (findViewById<EditText>(R.id.validatepassword).text.toString() == findViewById<EditText>(
                                R.id.editpassword
                            ).text.toString()
                        ) {
                            findViewById<TextView>(R.id.bad_mdp_v1).setText("")
                        } else {
                            findViewById<TextView>(R.id.bad_mdp_v1).setText(R.string.toast_wrong_mdp)
                        }
                    }
                }
            }
        })

    }


    /**
     * Replaces the default back behaviour: super is never called, so the activity only closes
     * through the branches below. The step table matches the back arrow's.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.button_retour_validationv1).isEnabled = false
        findViewById<EditText>(R.id.editpassword).let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }

        when (SharedPreferenceManager.ETAPE_MAIL_TEL) {
            1 -> {
                showBackToHome()
            }
            //à l'etape de code otp mail, quand on appuis sur retour
            2 -> {
                affichageEtapes(1, mailadress)
            }

            // à l'etape des téléphones, quand on appuis sur retour
            3 -> {
                affichageEtapes(1, mailadress)
            }

            // à l'etape de mdp, quand on appuis sur retour
            5 -> {
                if ((stepper.parcours) == ParcoursType.CHANGE_MDP){
                    showBackToHome()}
                else{
                    affichageEtapes(3, tel)
                }
            }

            // à l'etape de code otp tel, quand on appuis sur retour
            4 -> {
                if ((stepper.parcours) == ParcoursType.CHANGE_MDP){
                    showBackToHome()}
                else{
                    affichageEtapes(3, tel)
                }
            }



        }

    }


    /**
     * Both fields always switch together, so they are either both visible or both masked.
     */
    private fun showHide() {
        if(findViewById<CheckBox>(R.id.checkBox_show_mdp).isChecked){
            findViewById<EditText>(R.id.editpassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<EditText>(R.id.validatepassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
        }else{
            findViewById<EditText>(R.id.editpassword).transformationMethod = PasswordTransformationMethod.getInstance()
            findViewById<EditText>(R.id.validatepassword).transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * Hides the keyboard when a drag or a lifted finger lands outside the focused EditText.
     * WebView-based inputs are excluded from this. The event is always passed to super, so the
     * touch still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v: View? = currentFocus
        if ((ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText && !v.javaClass.name.startsWith("android.webkit.")) {
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Converts the raw screen point into the coordinates of the view's parent so it can be
            // compared with left, right, top and bottom. Example: left=20, on-screen x=120 and
            // rawX=100 give x=100+20-120=0. Since 0 is less than 20, the touch counts as outside.
            val x = ev.rawX + v.getLeft() - scrcoords[0]
            val y = ev.rawY + v.getTop() - scrcoords[1]
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()){
                val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken, 0)
        }
    }
    return super.dispatchTouchEvent(ev)
    }


    /**
     * Asks for confirmation before abandoning the journey. Cancelling returns focus and the
     * keyboard to the email field.
     */
    private fun showBackToHome() {
        val popup = PopUpBuilder.popUp(
            this,
            R.string.attention,
            R.string.popup_retour,
            R.string.back_home,
            R.string.annuler,
            null,
            {
                // For an authentication journey, the cancellation is reported on a separate
                // coroutine. The answer is not awaited, so going back to MainActivity does not
                // depend on it.
                if (stepper.parcours == ParcoursType.AUTHENT) {
                    Timber.d("authentFailed")
                    GlobalScope.launch {
                        if (sessionId != null)
                            ReqToServer.authentFailed(
                                sessionId!!,
                                "Annulation pendant saisie mail/tel/MDP",
                                applicationContext,
                                contentResolver
                            ) ?: listOf(null, "0")
                        else
                            listOf(null, "0")
                    }
                }
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            },
            {
                findViewById<EditText>(R.id.editAddress).requestFocus()
                imm.showSoftInput(findViewById<EditText>(R.id.editAddress), 0)
            })
        popup.showPopup()
    }

}
