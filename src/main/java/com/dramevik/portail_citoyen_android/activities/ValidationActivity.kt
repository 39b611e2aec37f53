/*
 * Runs the validation screen of a citizen-portal flow: it confirms the user's email and phone by
 * one-time codes and, in the password-change flow, sets a new password through the IDKSDK enroll
 * instance. Outside the password flow, onCreate starts a chain (enrollToken, then getUserAfs) that
 * loads the account's contacts before the first step is shown. A ValidationStepChecker holds the
 * current sub-step, and replaceFragment maps it to a fragment and button labels. The ignore and
 * validate buttons are disabled on tap and re-enabled by replaceFragment or by error paths. A
 * ParcoursStepChecker, received and passed on as the "stepper" extra, decides where the flow goes
 * next.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import com.mivero.cardsdkandroid.IDKSDK
import com.mivero.cardsdkandroid.exceptions.ExceptionCode
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.model.AFsResult
import com.mivero.cardsdkandroid.utils.OTPType
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.fragments.MethodFragment
import com.dramevik.portail_citoyen_android.fragments.OtpFragment
import com.dramevik.portail_citoyen_android.fragments.PwdFragment
import com.dramevik.portail_citoyen_android.utils.ButtonPopup
import com.dramevik.portail_citoyen_android.utils.FirebaseUtils
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.ValidationStep
import com.dramevik.portail_citoyen_android.utils.ValidationStepChecker
import com.dramevik.portail_citoyen_android.utils.ValidationType
import com.dramevik.portail_citoyen_android.views.PortailTopBar
import java.io.Serializable
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ma.gov.dgsn.eid.R.id
import timber.log.Timber

class ValidationActivity : AppCompatActivity() {

    /**
     * Bound only inside validatePwd, where it gets focus and the soft keyboard before the password
     * is sent.
     */
    private lateinit var mdpValue1: EditText
    private lateinit var imm: InputMethodManager
    /**
     * Sub-step state inside this screen; updateStep advances it after a success and ignoreStep
     * skips a step, and replaceFragment reads it after each change.
     */
    private val stepperValidation = ValidationStepChecker()
    /**
     * Replaced in onCreate by the "stepper" extra; the non-null cast throws if the extra is
     * missing, so callers must always send it.
     */
    var stepper = ParcoursStepChecker()
    /**
     * Public so they can be written from outside this class; this class only reads them when the
     * validate button is tapped.
     */
    var otpValue: String? = null
    var pwdValue: String? = null
    var confirmpwd: String? = null
    /**
     * Set only after getUserAfs succeeds; the EMAIL and PHONE steps read them, so those steps may
     * only be shown after that call.
     */
    lateinit var phone: String
    lateinit var email: String
    lateinit var edittextMail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        Timber.tag("ValidationActivity")
        setContentView(R.layout.activity_validation)
        supportActionBar?.hide()
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Overwrites the default checker with the one from the previous screen so the flow type
        // (parcours) is kept across activities.
        stepper = intent?.getSerializableExtra("stepper") as ParcoursStepChecker
        findViewById<Button>(R.id.ignore_step).isEnabled = true
        findViewById<Button>(R.id.validate_step).isEnabled = true
        // Marks this screen's position in the flow before the title and the next-step logic read
        // the stepper.
        stepper.step = ParcoursStep.VALIDATION_V2

        findViewById<PortailTopBar>(R.id.topbar).findViewById<TextView>(R.id.top_bar_title).text =
            getString(
                stepper.getTitle(stepper.parcours.toString()),
                getString(R.string.m_t_top_title)
            )

        // The password-change flow needs no contact data, so it goes straight to the PWD step;
        // other flows wait for enrollToken and getUserAfs, with a progress bar shown and the
        // fragment container hidden.
        if (stepper.parcours == ParcoursType.CHANGE_MDP) {
            stepperValidation.putValidationStep(ValidationStep.PWD)
            replaceFragment()
            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
        } else {
            enrollToken()
            findViewById<FragmentContainerView>(R.id.fragment_container).visibility = GONE
            findViewById<ProgressBar>(R.id.wait_user_afs).visibility = VISIBLE
        }

        findViewById<Button>(R.id.ignore_step).setOnClickListener {
            Timber.d("ignore_step")
            Timber.d("stepperValidation.getValidationStep() ${stepperValidation.getValidationStep()}")
            // Disabled at once so a double tap cannot skip two steps; replaceFragment or the popup
            // branch enables it again.
            findViewById<Button>(R.id.ignore_step).isEnabled = false
            // In the mail/phone change flow, skipping the phone step leaves this screen for the
            // next flow step instead of advancing the local sub-step.
            if (stepperValidation.getValidationStep() == ValidationStep.PHONE && stepper.parcours == ParcoursType.CHANGE_MAIL_TEL) {
                startActivity(
                    stepper.goToNextStep(stepper, this).putExtra("stepper", stepper as Serializable)
                )
                finish()
            } else if (stepperValidation.getValidationStep() == ValidationStep.PWD && stepper.parcours == ParcoursType.CHANGE_MDP) {
                PopUpBuilder.backToHome(
                    this,
                    R.string.button_change_mdp,
                    R.string.no_modif_mdp
                ) {
                    finish()
                }.showPopup()
                findViewById<Button>(R.id.ignore_step).isEnabled = true
            } else {
                stepperValidation.ignoreStep()
                replaceFragment()
            }
        }

        findViewById<Button>(R.id.validate_step).setOnClickListener {
            Timber.d("validate_step")
            // Disabled until the step's request ends; replaceFragment and the error handlers
            // enable it again.
            findViewById<Button>(R.id.validate_step).isEnabled = false
            when (stepperValidation.getValidationStep()) {
                ValidationStep.EMAIL         -> {
                    Timber.d("========= j'envoie un Email a $email")
                    sendOTP(OTPType.EMAIL, this.email)
                }

                ValidationStep.OTP_EMAIL     -> {
                    // Null and empty codes get the same otpEmpty popup; only a non-empty code
                    // reaches the SDK.
                    if (otpValue != null) {
                        if (otpValue!!.isNotEmpty()) {
                            Timber.d("frag field received")
                            validateOTP(OTPType.EMAIL, this.otpValue!!)
                        } else {
                            Timber.e("otpValue is Empty")
                            PopUpBuilder.otpEmpty(this).showPopup()
                        }
                    } else {
                        Timber.e("otpValue is Null")
                        PopUpBuilder.otpEmpty(this).showPopup()
                    }
                }

                ValidationStep.PHONE         -> {
                    Timber.d("========= j'envoie un SMS a $phone")
                    sendOTP(OTPType.PHONENUMBER, this.phone)
                }

                ValidationStep.OTP_PHONE     -> {
                    if (otpValue != null) {
                        if (otpValue!!.isNotEmpty()) {
                            Timber.d("frag field received")
                            validateOTP(OTPType.PHONENUMBER, this.otpValue!!)
                        } else {
                            Timber.e("otpValue is Empty")
                            PopUpBuilder.otpEmpty(this).showPopup()
                        }
                    } else {
                        Timber.e("otpValue is Null")
                        PopUpBuilder.otpEmpty(this).showPopup()
                    }
                }

                ValidationStep.PWD           -> {
                    Timber.d("pwdValue set: ${pwdValue != null}")
                    Timber.d("confirmpwd set: ${confirmpwd != null}")
                    // Both fields must be set and equal; on a mismatch the button is simply
                    // enabled again with no message.
                    if (pwdValue == confirmpwd && pwdValue != null && confirmpwd != null) {
                        validatePwd(pwdValue!!)
                    } else {
                        findViewById<Button>(R.id.validate_step).isEnabled = true
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Hides the soft keyboard when a touch lifts or moves outside the focused EditText, then
     * always passes the event on.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_MOVE) && view is EditText && !view.javaClass.name.startsWith(
                "android.webkit."
            )
        ) {
            val scrcoords = IntArray(2)
            view.getLocationOnScreen(scrcoords)
            // Converts the raw screen position into the EditText parent's coordinates so it can be
            // compared with left/right/top/bottom; for example, with rawX 500, left 40 and screen
            // x 60, x is 480.
            val x = event.rawX + view.left - scrcoords[0]
            val y = event.rawY + view.top - scrcoords[1]
            if (x < view.left || x > view.right || y < view.top || y > view.bottom)
                (this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(this.window.decorView.applicationWindowToken, 0)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Maps the current sub-step to a fragment and button labels; any step beyond the five handled
     * ones ends the screen through goToFinish.
     */
    private fun replaceFragment() {
        Timber.d("replaceFragment")
        // Enabling both buttons here is what unlocks them after every successful step change.
        findViewById<Button>(R.id.ignore_step).isEnabled = true
        findViewById<Button>(R.id.validate_step).isEnabled = true
        when (stepperValidation.getValidationStep()) {

            ValidationStep.EMAIL -> {
                showMethodFrag(
                    bundleOf(
                        "validation_type" to ValidationType.EMAIL,
                        "value" to email
                    )
                )
            }

            ValidationStep.OTP_EMAIL -> {
                showOtpFrag(bundleOf("validation_type_otp" to ValidationType.EMAIL))
            }

            ValidationStep.PHONE -> {
                showMethodFrag(
                    bundleOf(
                        "validation_type" to ValidationType.PHONE,
                        "value" to phone
                    )
                )
            }

            ValidationStep.OTP_PHONE -> {
                showOtpFrag(bundleOf("validation_type_otp" to ValidationType.PHONE))
            }

            // The password step also changes the top-bar title to the password title, and the
            // fragment gets no arguments.
            ValidationStep.PWD -> {
                runOnUiThread {
                    findViewById<PortailTopBar>(R.id.topbar).findViewById<TextView>(R.id.top_bar_title).text =
                        getString(
                            stepper.getTitle(stepper.parcours.toString()),
                            getString(R.string.mdp_top_title)
                        )
                }
                val replaceFrag = supportFragmentManager.beginTransaction()
                replaceFrag.setReorderingAllowed(true)
                replaceFrag.replace(
                    id.fragment_container, PwdFragment::class.java, null
                )
                replaceFrag.commit()
                // Labels are set on the main dispatcher because replaceFragment is also reached
                // from SDK callbacks.
                GlobalScope.launch(Main) {
                    findViewById<Button>(R.id.validate_step).text = getString(R.string.send)
                    findViewById<Button>(R.id.ignore_step).text = getString(R.string.ignore)
                }
            }

            else -> {
                goToFinish()
            }
        }
    }

    private fun showMethodFrag(dataBundle: Bundle) {
        Timber.d("showMethodFrag")
        val replaceFrag = supportFragmentManager.beginTransaction()
        replaceFrag.setReorderingAllowed(true)
        replaceFrag.replace(
            id.fragment_container, MethodFragment::class.java, dataBundle, null
        )
        replaceFrag.commit()
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.validate_step).text = getString(R.string.send)
            findViewById<Button>(R.id.ignore_step).text = getString(R.string.ignore)
        }
    }

    /**
     * On the code-entry step the ignore button is labeled back, since ignoreStep is what it runs
     * there.
     */
    private fun showOtpFrag(dataBundle: Bundle) {
        Timber.d("showOtpFrag")
        val replaceFrag = supportFragmentManager.beginTransaction()
        replaceFrag.setReorderingAllowed(true)
        replaceFrag.replace(
            id.fragment_container, OtpFragment::class.java, dataBundle, null
        )
        replaceFrag.commit()
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.validate_step).text = getString(R.string.send)
            findViewById<Button>(R.id.ignore_step).text = getString(R.string.back)
        }
    }

    /**
     * First link of the data-loading chain: a Firebase token is made, registered for notifications
     * through enrollNotif, and only on success does getUserAfs run. Each error popup retries this
     * whole method.
     */
    internal fun enrollToken() {
        Timber.d("enrollToken")
        findViewById<FragmentContainerView>(R.id.fragment_container).visibility = GONE
        findViewById<ProgressBar>(R.id.wait_user_afs).visibility = VISIBLE
        FirebaseUtils().generateToken(this) { result ->
            if (result.isSuccess) {
                result.getOrNull()?.let {
                    IDKSDK.getEnrollInstance()
                        .enrollNotif(this@ValidationActivity, it) { notifResult ->
                            if (notifResult.isSuccess) {
                                // Only a successful notification registration moves on; its
                                // failure shows a retry popup that restarts from token generation.
                                getUserAfs()
                            }
                            notifResult.exceptionOrNull()?.let { notifError ->
                                Timber.e(notifError)
                                PopUpBuilder.internalError(this) { enrollToken() }.showPopup()
                            }
                        }
                }
            }
            // A token failure offers retry (enrollToken again) or cancel (finish), and re-enables
            // the buttons.
            result.exceptionOrNull()?.let { error ->
                Timber.e(error, "Error Generating token")
                findViewById<Button>(R.id.ignore_step).isEnabled = true
                findViewById<Button>(R.id.validate_step).isEnabled = true
                PopUpBuilder(getString(R.string.error_msg_title),
                             getString(R.string.error_msg_detail),
                             ButtonPopup(R.string.recommencer) { enrollToken() },
                             ButtonPopup(R.string.annuler) { finish() }).buildBasePopup(
                    this
                ).showPopup()
            }
        }
    }

    /**
     * Loads the account's contact entries; errors are cast to IDMobileException, so the SDK must
     * report failures with that type or the cast throws.
     */
    internal fun getUserAfs() {
        Timber.d("getUserAfs")
        IDKSDK.getEnrollInstance().getUserAfs { result ->
            result.exceptionOrNull()?.let {
                val error = (it as IDMobileException)
                findViewById<Button>(R.id.ignore_step).isEnabled = true
                findViewById<Button>(R.id.validate_step).isEnabled = true
                // Network errors and other errors both retry this call, but only non-network
                // errors are logged.
                if (error.code == ExceptionCode.NETWORK_ERROR) {
                    PopUpBuilder.networkError(this) { getUserAfs() }.showPopup()
                } else {
                    Timber.e(it)
                    PopUpBuilder.internalError(this) { getUserAfs() }.showPopup()
                }
            }

            if (result.isSuccess) {
                val userAfsResponse = result.getOrNull()
                val afsResult = userAfsResponse?.userAFs
                // When afsResult is null the short-circuit skips the launch and shows the
                // internal-error popup; otherwise the block runs on the main thread to fill email
                // and phone, swap the spinner for the container and show the first step.
                if (afsResult == null || GlobalScope.launch(Main) {
                        // Fill the contact data from the account, then show the first step
                        email = getValueFromType(afsResult, OTPType.EMAIL)
                        phone = getValueFromType(afsResult, OTPType.PHONENUMBER)
                        findViewById<ProgressBar>(R.id.wait_user_afs).visibility = GONE
                        findViewById<FragmentContainerView>(R.id.fragment_container).visibility = VISIBLE
                        replaceFragment()
                    } == null) {
                    PopUpBuilder.internalError(this) { getUserAfs() }.showPopup()
                }
            }
        }
    }


    /**
     * Returns the value of the last contact entry of the given type with a non-null value, or ""
     * when none exists; for phones, spaces are removed, so "06 12 34 56 78" becomes "0612345678".
     */
    internal fun getValueFromType(afsResult: AFsResult, type: OTPType): String {
        Timber.d("getValueFromType")
        var value = ""
        afsResult.afs
            .forEach {
                if (it.type == type) {
                    if (it.value != null) {
                        value = if (type == OTPType.PHONENUMBER) {
                            it.value!!.replace(" ", "")
                        } else {
                            it.value!!
                        }
                    }
                }
            }
        return value
    }

    /**
     * Checks an entered code; the validate button is swapped for a spinner until the callback
     * runs, and each error path restores it.
     */
    private fun validateOTP(type: OTPType, otpValue: String) {
        Timber.d("validateOTP")
        val sdk = IDKSDK.getEnrollInstance()
        findViewById<Button>(R.id.validate_step).visibility = GONE
        findViewById<ProgressBar>(R.id.wait_otp_request).visibility = VISIBLE
        sdk.validateOTP(type, otpValue) { result ->
            result.exceptionOrNull()?.let {
                val error = (it as IDMobileException)
                runOnUiThread {
                    findViewById<Button>(R.id.ignore_step).isEnabled = true
                    findViewById<Button>(R.id.validate_step).isEnabled = true
                }
                // Network errors restore the button when the popup is dismissed, a wrong code
                // restores it at once so the user can try again, and any other code error goes to
                // onValidateOTPError, whose popup retries the same code.
                when (error.code) {
                    ExceptionCode.NETWORK_ERROR -> PopUpBuilder.networkError(this) {
                        findViewById<Button>(R.id.validate_step).visibility = VISIBLE
                        findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
                    }.showPopup()
                    ExceptionCode.WRONG_OTP -> {
                        PopUpBuilder.wrongOTP(this).showPopup()
                        GlobalScope.launch(Main) {
                            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
                            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
                        }
                    }

                    else -> onValidateOTPError(type, otpValue, error)
                }
            }
            if (result.isSuccess) {
                result.getOrNull()?.let {
                    onOTPValidated()
                }
            }
        }
    }

    /**
     * Runs on the main dispatcher because it is called from the SDK callback and changes views and
     * starts activities.
     */
    private fun onOTPValidated() {
        Timber.d("onOTPValidated")
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
            // After the phone code in the mail/phone change flow, this screen hands off to the
            // next flow step; otherwise the sub-step advances and the next fragment is shown.
            if (stepperValidation.getValidationStep() == ValidationStep.OTP_PHONE && stepper.parcours == ParcoursType.CHANGE_MAIL_TEL) {
                startActivity(
                    stepper.goToNextStep(stepper, this@ValidationActivity)
                        .putExtra("stepper", stepper as Serializable)
                )
                finish()
            } else {
                stepperValidation.updateStep()
                replaceFragment()
            }
        }
    }

    private fun onValidateOTPError(otpType: OTPType, otpValue: String, error: Exception) {
        Timber.e(error)
        PopUpBuilder.internalError(this) { validateOTP(otpType, otpValue) }.showPopup()
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
        }
    }

    /**
     * Checks the receiver format before any network call; a bad email or phone shows a popup,
     * re-enables the buttons and returns without contacting the SDK.
     */
    internal fun sendOTP(otpType: OTPType, receiver: String) {
        Timber.d("sendOTP")
        if (otpType == OTPType.EMAIL && !isValidEmail(receiver)) {
            PopUpBuilder.badEmail(this).showPopup()
            findViewById<Button>(R.id.ignore_step).isEnabled = true
            findViewById<Button>(R.id.validate_step).isEnabled = true
            return
        }

        var destination = receiver
        // isValidPhone guarantees at least ten characters here, so the substring calls cannot go
        // out of range. Example: "00212612345678" becomes "+212612345678", and "0612345678"
        // becomes "+212612345678".
        if (otpType == OTPType.PHONENUMBER) {
            if (!isValidPhone(destination)) {
                PopUpBuilder.badPhone(this).showPopup()
                findViewById<Button>(R.id.ignore_step).isEnabled = true
                findViewById<Button>(R.id.validate_step).isEnabled = true
                return
            } else {
                // Turn "00..." and local "0..." numbers into the international "+" form
                destination =
                    if (destination.substring(0, 2) == "00") "+" + destination.substring(2)
                    else if (destination.substring(0, 1) == "0") "+212" + destination.substring(1)
                    else destination
            }
        }

        val sdk = IDKSDK.getEnrollInstance()
        findViewById<Button>(R.id.validate_step).visibility = GONE
        findViewById<ProgressBar>(R.id.wait_otp_request).visibility = VISIBLE
        // The message language comes from Utils.getLangue; retries reuse the already converted
        // destination, which starts with "+" and so passes through the conversion unchanged.
        sdk.sendOTP(
            otpType, destination, Utils.getLangue(applicationContext)
        ) { result ->
            result.exceptionOrNull()?.let {
                val error = (it as IDMobileException)
                runOnUiThread {
                    findViewById<Button>(R.id.ignore_step).isEnabled = true
                    findViewById<Button>(R.id.validate_step).isEnabled = true
                }
                when (error.code) {
                    ExceptionCode.NETWORK_ERROR -> PopUpBuilder.networkError(this) {
                        sendOTP(otpType, destination)
                    }.showPopup()

                    -401 -> PopUpBuilder.badPhone(this).showPopup()
                    else -> {
                        Timber.e(it)
                        PopUpBuilder.internalError(this, false) {
                            sendOTP(otpType, destination)
                        }.showPopup()
                    }
                }
                // Every error path ends by restoring the validate button and hiding the spinner,
                // whatever popup was shown.
                GlobalScope.launch(Main) {
                    findViewById<Button>(R.id.validate_step).visibility = VISIBLE
                    findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
                }
            }
            if (result.isSuccess) {
                // Success advances through onOTPSent, which moves an EMAIL or PHONE step to its
                // code-entry step.
                result.getOrNull()?.let { onOTPSent() }
            }
        }
    }

    private fun isValidEmail(target: String): Boolean {
        Timber.d("isValidEmail")
        val emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")
        return emailPattern.matcher(target).matches()
    }

    private fun isValidPhone(target: String): Boolean {
        Timber.d("isValidPhone")
        // Allows any number of leading plus signs followed by 10 to 15 digits, so "+212612345678"
        // and "0612345678" pass, while spaces or dashes fail.
        val phonePattern = Pattern.compile("[+]*[0-9]{10,15}")
        return phonePattern.matcher(target).matches()
    }

    private fun onOTPSent() {
        Timber.d("onOTPSent")
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
            stepperValidation.updateStep()
            replaceFragment()
        }
    }

    /**
     * Sends the new password to the SDK; a null value shows the requirements popup and re-enables
     * the buttons without any SDK call.
     */
    internal fun validatePwd(pwd: String?) {
        Timber.d("validatePwd")
        Timber.d("pwd set: ${pwd != null}")
        // Focus and keyboard go to the first password field before the request, so the user can
        // retype after an error.
        mdpValue1 = findViewById(id.mdp_value_1)
        mdpValue1.requestFocus()
        imm.showSoftInput(mdpValue1, 0)

        pwd?.let {
            GlobalScope.launch(Main) {
                findViewById<Button>(R.id.validate_step).visibility = GONE
                findViewById<ProgressBar>(R.id.wait_otp_request).visibility = VISIBLE
            }
            IDKSDK.getEnrollInstance().setPassword(pwd) { result ->
                if (result.isSuccess) {
                    result.getOrNull()?.let {
                        GlobalScope.launch(Main) {
                            findViewById<Button>(R.id.validate_step).visibility = VISIBLE
                            findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
                            // Advancing past PWD leads replaceFragment to its default branch and
                            // so to goToFinish when no step follows.
                            stepperValidation.updateStep()
                            replaceFragment()
                        }
                        Timber.d("set PWD success")
                    }
                }
                result.exceptionOrNull()?.let { error ->
                    Timber.d("validatePwd onFailure")
                    runOnUiThread {
                        findViewById<Button>(R.id.ignore_step).isEnabled = true
                        findViewById<Button>(R.id.validate_step).isEnabled = true
                    }
                    // Shared by the policy popups: dismissing them brings back the validate button
                    // and hides the spinner.
                    val okButton: () -> Unit = {
                        findViewById<Button>(R.id.validate_step).visibility = VISIBLE
                        findViewById<ProgressBar>(R.id.wait_otp_request).visibility = GONE
                    }
                    // The generic policy message is the default; codes not listed in the when
                    // below keep it and are only logged.
                    var popup1 = PopUpBuilder(getString(R.string.error_msg_title),
                                              getString(R.string.err_policy_msg),
                                              ButtonPopup(R.string.ok, okButton))
                    when ((error as IDMobileException).code) {
                        ExceptionCode.PWD_POLICY_COMMON_PWD -> popup1 = PopUpBuilder(
                            getString(R.string.error_msg_title),
                            getString(R.string.common_password),
                            ButtonPopup(R.string.ok, okButton)
                        )

                        ExceptionCode.PWD_POLICY_CANT_CONTAIN_LOGIN -> popup1 = PopUpBuilder(
                            getString(R.string.error_msg_title),
                            getString(R.string.password_contains_login),
                            ButtonPopup(R.string.ok, okButton)
                        )

                        ExceptionCode.PWD_POLICY_RENEWED_PWD -> popup1 = PopUpBuilder(
                            getString(R.string.error_msg_title),
                            getString(R.string.reused_password),
                            ButtonPopup(R.string.ok, okButton)
                        )

                        ExceptionCode.PWD_POLICY_RENEWED_DELAY_TOO_SHORT -> popup1 = PopUpBuilder(
                            getString(R.string.error_msg_title),
                            getString(R.string.password_renew_delay),
                            ButtonPopup(R.string.ok, okButton)
                        )

                        // Network errors show their own retry popup and leave the let early, so
                        // the base popup below is not shown for them.
                        ExceptionCode.NETWORK_ERROR -> {
                            PopUpBuilder.networkError(this) { validatePwd(pwd) }
                                .showPopup()
                            return@let
                        }

                        // Only the unknown-error popup also offers a retry that calls validatePwd
                        // with the same password.
                        ExceptionCode.UNKNOWN_ERROR -> popup1 = PopUpBuilder(
                            getString(R.string.error_msg_title),
                            getString(R.string.error_set_pwd),
                            ButtonPopup(R.string.ok, okButton),
                            ButtonPopup(R.string.recommencer) { validatePwd(pwd) }
                        )

                        else -> Timber.e(error)
                    }
                    popup1.buildBasePopup(this).showPopup()
                }
            }
        } ?: run {
            PopUpBuilder(getString(R.string.error_msg_title),
                         getString(R.string.error_pwd_requirement),
                         ButtonPopup(R.string.ok) { }).buildBasePopup(this)
                .showPopup()
            runOnUiThread {
                findViewById<Button>(R.id.ignore_step).isEnabled = true
                findViewById<Button>(R.id.validate_step).isEnabled = true
            }
        }
    }

    /**
     * Hands the stepper to FinnishActivity along with a flag marking that the user came from
     * enrolment, then closes this screen.
     */
    internal fun goToFinish() {
        Timber.d("goToFinish")
        val intent = Intent(applicationContext, FinnishActivity::class.java)
        intent.putExtra("COME_FROM_ENROLL_EXTRA_KEY", true)
        intent.putExtra("stepper", stepper as Serializable)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        Timber.d("onBackPressed")
        // The transactions in this class never call addToBackStack, so unless something else adds
        // an entry, back always opens the go-to-home popup.
        if (supportFragmentManager.backStackEntryCount == 0) {
            PopUpBuilder.goToHome(this).showPopup()
        } else {
            supportFragmentManager.popBackStack()
        }
    }
}
