/*
 * Base activity for a step-by-step validation screen that gathers an email, a phone number,
 * one-time codes and a password, and sends each value to a server. Subclasses fill the shared
 * fields (cookie, langue, imm, the entered values). The request methods read those fields on a
 * GlobalScope IO coroutine, which is not tied to this activity's lifecycle, and then hand the
 * server response to a result function. affichageEtapes moves the screen between numbered steps,
 * where 1 to 4 cover the email and phone entries and their codes and 5 is the password. At step 5
 * showPFCP and updatePFCPrules show the password policy, and isValidPassword checks a candidate
 * against that same policy.
 */
package com.dramevik.portail_citoyen_android.utils

import android.app.Dialog
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramevik.portail_citoyen_android.R
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Open so that screens can extend it. Most state is a var with a protected setter: subclasses
 * write it, and the request and display methods here read it. The request methods need langue to
 * be assigned before they run, and the display methods need imm.
 */
open class OverValidationV1 :  AppCompatActivity() {
    /**
     * Replaced from the intent by getIntentValidation. Its parcours value decides which extras are
     * read there and which title affichageElements shows.
     */
    var stepper = ParcoursStepChecker()
        protected set
    var sessionId: String? = null
        protected set
    /**
     * isValidPassword compares this case-insensitively against the password when the policy
     * forbids the user id inside it.
     */
    internal var pid: String? = null
    internal var pushID: String? = null
    /**
     * Only read from the intent for parcours other than AUTHENT and TUTO, so it stays null for
     * those two.
     */
    internal var photoLiveness: ByteArray? = null
    /**
     * For TUTO it is never set and stays null.
     */
    internal var config: Serializable? = null
    /**
     * Written by requestValidateBasket just before it calls validateBasketResult, which gets only
     * the activity. The response therefore reaches it through this field.
     */
    internal var responseSeveur :  List<String?> = listOf()
    var respInit :  List<String?> = listOf()
        protected set
    var respPFCP:  List<String?> = listOf()
    /**
     * When null, showPFCP leaves the rule rows of the dialog as the layout defines them.
     */
    var policy: Pfcp? = null
    /**
     * When null, every basket request skips ReqToCore and sends the fallback list listOf(null,
     * "0") to the timeout helper.
     */
    var cookie: String? = null
    /**
     * Lateinit. The request methods and updatePFCPrules read it, so reading it before a subclass
     * assigns it throws UninitializedPropertyAccessException. isValidPassword uses
     * Utils.getLangue(this) instead, so it does not depend on this field.
     */
    lateinit var langue: String
        protected set
    /**
     * Lateinit. It is used by showPFCP and affichageEtapes to hide or show the soft keyboard, so
     * it must be set before either runs.
     */
    protected lateinit var imm: InputMethodManager
    /**
     * These entered values are copied into locals at the moment a request coroutine runs. A change
     * made after that does not affect the request already under way.
     */
    var mailadress: String = ""
        protected set
    protected var otpMailadress: String = ""
    internal var tel: String = ""
    protected var otpTel: String = ""
    internal var pass: String = ""
    protected var passValid: String = ""
    internal var photoCorrected: String = ""

    /**
     * Reads the launching intent. "stepper" must be present and be a ParcoursStepChecker, or the
     * cast throws. A missing "pid", "pushID" or "idsession" extra turns into the four-letter
     * string "null", not a Kotlin null.
     */
    fun getIntentValidation() {
        stepper = intent.getSerializableExtra("stepper") as ParcoursStepChecker
        pid = "${intent.getStringExtra("pid")}"
        pushID = "${intent.getStringExtra("pushID")}"
        sessionId = "${intent.getStringExtra("idsession")}"
        // The photo extra is read only outside the AUTHENT and TUTO paths. For TUTO the next
        // branch reads photoCorrected instead, and a missing one also becomes the text "null".
        if (stepper.parcours != ParcoursType.AUTHENT && stepper.parcours != ParcoursType.TUTO)
            photoLiveness = intent.getByteArrayExtra("photo")
        // For any parcours other than TUTO, "config" is cast to a non-null Serializable, so a
        // missing extra makes that cast throw.
        if(stepper.parcours == ParcoursType.TUTO)
            photoCorrected = "${intent.getStringExtra("photoCorrected")}"
        else  config = intent.getSerializableExtra("config") as Serializable

    }

    /**
     * Shows no wait overlay here. facialRecoRequest gets the activity and the operation code and
     * runs on the IO dispatcher.
     */
    fun requestFacialReco(operationCode: String){
        Timber.d("requestFacialReco")
        GlobalScope.launch(Dispatchers.IO) { facialRecoRequest(this@OverValidationV1, operationCode) }
    }

    /**
     * Unlike the other basket requests, this one shows no wait overlay. It replaces a null helper
     * result with the fallback list before storing it.
     */
    fun requestValidateBasket() {
        GlobalScope.launch(Dispatchers.IO){
            // A mutable property cannot be smart-cast, so the value is read once into a local.
            // This makes the non-null branch compile and fixes the cookie for the whole request
            // even if the field changes meanwhile.
            val cookie = cookie
            val requestData = if (cookie != null) {
                val langue = langue
                ReqToCore.getOperationCode(
                        cookie,
                        langue,
                        "macnie/v1/reader/basket/operationcode",
                    applicationContext,contentResolver
                ) ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }
            // The same fallback is used whether the cookie was missing, ReqToCore returned null or
            // the helper returned null. validateBasketResult therefore always sees a non-null
            // list.
            responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000) ?: listOf(null, "0")
            withContext(Dispatchers.IO){ validateBasketResult(this@OverValidationV1) } }
    }

    //Panier Validation
    /**
     * Send EMAIL request to core
     */
    fun requestSendMail() {

        // Same pattern for every value sent below. The wait overlay is shown through runOnUiThread
        // because this block runs on an IO thread and showWait touches views. The value is then
        // sent to a basket endpoint and the helper's answer goes to a result function.
        GlobalScope.launch(Dispatchers.IO){
            runOnUiThread {
                showWait(true, getString(R.string.wait_send_otp_mail,mailadress))
            }
            // Copied into a local for the smart cast; without a cookie, ReqToCore is not called at
            // all.
            val cookie = cookie
            val requestData = if (cookie != null) {
                val mailadress = mailadress
                val langue = langue
                // Registers the address itself. requestSendOTPMail later sends the code to the
                // validateemail path.
                ReqToCore.setOrValidateValueInBasket(
                        mailadress,
                        cookie,
                        langue,
                        "macnie/v1/reader/basket/registeremail",
                        applicationContext,contentResolver
                )
                    ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }

            // Unlike requestValidateBasket, a null from the helper is passed on unchanged, so
            // sendMailResult must accept null.
            val responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000)
            withContext(Dispatchers.IO) {
                sendMailResult(this@OverValidationV1, responseSeveur)
            }
        }
    }

    /**
     * Send OTP EMAIL request to core
     */
    fun requestSendOTPMail() {
        // Same flow as requestSendMail, but it sends otpMailadress and uses the generic
        // verification wait text instead of the one naming the address.
        GlobalScope.launch(Dispatchers.IO){
            runOnUiThread {
                showWait(true, getString(R.string.wait_verify_otp))
            }
            val cookie = cookie
            val requestData = if (cookie != null) {
                val otpMailadress = otpMailadress
                val langue = langue
                ReqToCore.setOrValidateValueInBasket(
                        otpMailadress,
                        cookie,
                        langue,
                        "macnie/v1/reader/basket/validateemail",
                        applicationContext,contentResolver
                )
                    ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }

            // The result, possibly null, goes straight to sendOtpMailResult without being stored
            // on the activity.
            val responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000)
            withContext(Dispatchers.IO) {
                sendOtpMailResult(this@OverValidationV1, responseSeveur)
            }
        }
    }

    /**
     * Send PHONE request to core
     */
    fun requestSendPhone() {
        // Phone counterpart of requestSendMail. The wait text includes tel, and the number goes to
        // the registerphone path.
        GlobalScope.launch(Dispatchers.IO){
            runOnUiThread {
                showWait(true, getString(R.string.wait_send_otp_phone,tel))
            }
            val cookie = cookie
            val requestData = if (cookie != null) {
                val tel = tel
                val langue = langue
                ReqToCore.setOrValidateValueInBasket(
                        tel,
                        cookie,
                        langue,
                        "macnie/v1/reader/basket/registerphone",
                        applicationContext,contentResolver
                )
                    ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }

            // A possibly null result is handed to sendPhoneResult on the same IO dispatcher.
            val responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000)
            withContext(Dispatchers.IO) {
                sendPhoneResult(this@OverValidationV1, responseSeveur)
            }
        }
    }

    /**
     * Send OTP PHONE request to core
     */
    fun requestSendOTPPhone() {
        // Sends otpTel to the validatephone path, after showing the same verification text used
        // for the email code.
        GlobalScope.launch(Dispatchers.IO){
            runOnUiThread {
                showWait(true, getString(R.string.wait_verify_otp))
            }
            val cookie = cookie
            val requestData = if (cookie != null) {
                val otpTel = otpTel
                val langue = langue
                ReqToCore.setOrValidateValueInBasket(
                        otpTel,
                        cookie,
                        langue,
                        "macnie/v1/reader/basket/validatephone",
                        applicationContext,contentResolver
                )
                    ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }

            val responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000)
            withContext(Dispatchers.IO) {
                sendOtpPhoneResult(this@OverValidationV1, responseSeveur)
            }
        }
    }


    /**
     * Send MDP request to core
     */
    fun requestSendMDP() {
        // Sends pass as it stands. Nothing in this method calls isValidPassword, so the check has
        // to happen before this call.
        GlobalScope.launch(Dispatchers.IO){
            runOnUiThread{ showWait(true, getString(R.string.wait_register_info))}
            val cookie = cookie
            val requestData = if (cookie != null) {
                val pass = pass
                val langue = langue
                // Same endpoint call as the other steps, with the registerpassword path and the
                // shared cookie and language.
                ReqToCore.setOrValidateValueInBasket(pass, cookie, langue, "macnie/v1/reader/basket/registerpassword",applicationContext,contentResolver)
                    ?: listOf(null, "0")
            } else {
                listOf(null, "0")
            }

            val responseSeveur = CoroutinesToServer.tryCatchWithTimeoutCoroutine(requestData,6000)
            withContext(Dispatchers.IO) { sendMdpResult(this@OverValidationV1, responseSeveur) }
        }
    }




    //Password
    fun showPFCP(){
        // Hides the keyboard opened for the password field so it does not cover the policy dialog.
        // The close button below reopens it.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.editpassword).windowToken, 1)
        // A new Dialog is built on every call, so calling this twice creates two separate dialogs.
        val pfcp = Dialog(this)
        pfcp.setContentView(R.layout.pfcp_popup)
        val close = pfcp.findViewById<Button>(R.id.btn_mdp)
        val puceMaxMinLength = pfcp.findViewById<ConstraintLayout>(R.id.max_min_length)
        val puceMaxMinLengthTxt = pfcp.findViewById<TextView>(R.id.max_min_length_text)
        val puceIDinPwd = pfcp.findViewById<ConstraintLayout>(R.id.id_in_pwd)
        val puceIDinPwdTxt = pfcp.findViewById<TextView>(R.id.id_in_pwd_text)
        val puceMaxConsRepeat = pfcp.findViewById<ConstraintLayout>(R.id.max_cons_repeat)
        val puceMaxConsRepeatTxt = pfcp.findViewById<TextView>(R.id.max_cons_repeat_text)
        val puceMinLower = pfcp.findViewById<ConstraintLayout>(R.id.min_lower)
        val puceMinLowerTxt = pfcp.findViewById<TextView>(R.id.min_lower_text)
        val puceMinUpper = pfcp.findViewById<ConstraintLayout>(R.id.min_upper)
        val puceMinUpperTxt = pfcp.findViewById<TextView>(R.id.min_upper_text)
        val puceMinSpec = pfcp.findViewById<ConstraintLayout>(R.id.min_spec)
        val puceMinSpecTxt = pfcp.findViewById<TextView>(R.id.min_spec_text)
        val puceMinNum = pfcp.findViewById<ConstraintLayout>(R.id.min_num)
        val puceMinNumTxt = pfcp.findViewById<TextView>(R.id.min_num_text)
        val puceNameInPwd = pfcp.findViewById<ConstraintLayout>(R.id.name_in_pwd)
        val puceNameInPwdTxt = pfcp.findViewById<TextView>(R.id.name_in_pwd_text)

        pfcp.window?.setBackgroundDrawableResource(R.drawable.window_popup)
        // Rule rows are filled only when a policy was received. Otherwise the dialog keeps
        // whatever visibility pfcp_popup gives them.
        policy?.let{
            updatePFCPrules(
                    it,
                    puceMaxMinLength,
                    puceMaxMinLengthTxt,
                    puceIDinPwd,
                    puceIDinPwdTxt,
                    puceMaxConsRepeat,
                    puceMaxConsRepeatTxt,
                    puceMinLower,
                    puceMinLowerTxt,
                    puceMinUpper,
                    puceMinUpperTxt,
                    puceMinSpec,
                    puceMinSpecTxt,
                    puceMinNum,
                    puceMinNumTxt,
                    puceNameInPwd,
                    puceNameInPwdTxt
            )
        }
        // Closing returns focus and the keyboard to the password field before the dialog is
        // cancelled.
        close.setOnClickListener{
            findViewById<EditText>(R.id.editpassword).requestFocus()
            imm.showSoftInput(findViewById<EditText>(R.id.editpassword),0)
            pfcp.cancel()
        }

        // Display goes through the Main dispatcher, which posts it instead of running it at once.
        // The dialog therefore appears after the UI work that called this method, such as
        // affichageEtapes, has finished.
        GlobalScope.launch(Dispatchers.Main){
            showPfcpDialog(pfcp)
        }
    }

    /**
     * Turns each policy field into a visible rule line, formatted through Utils.spanPolice with
     * the rule text, its mask and the roboto_black.ttf font. A rule whose field is null is left as
     * the layout has it. Two pairs are then merged into one line: lowercase with uppercase, and
     * digits with special characters.
     */
    fun updatePFCPrules(respServer: Pfcp,
                                puceMaxMinLength:ConstraintLayout,
                                puceMaxMinLengthTxt:TextView,
                                puceIDinPwd:ConstraintLayout,
                                puceIDinPwdTxt:TextView,
                                puceMaxConsRepeat:ConstraintLayout,
                                puceMaxConsRepeatTxt:TextView,
                                puceMinLower:ConstraintLayout,
                                puceMinLowerTxt:TextView,
                                puceMinUpper:ConstraintLayout,
                                puceMinUpperTxt:TextView,
                                puceMinSpec:ConstraintLayout,
                                puceMinSpecTxt:TextView,
                                puceMinNum:ConstraintLayout,
                                puceMinNumTxt:TextView,
                                puceNameInPwd:ConstraintLayout,
                                puceNameInPwdTxt:TextView){

        // Declared without a value so that every branch below must assign each one exactly once.
        // The else branches assign "" so that the merge blocks can read txtMin, txtMaj, txtNum and
        // txtSpec on every path.
        val txt:String
        val mask:String
        val txtNum:String
        val maskNum:String
        val txtSpec:String
        val maskSpec:String
        val txtMaj:String
        val maskMaj:String
        val txtMin:String
        val maskMin:String

        // The length row needs both bounds; if either is null it stays as the layout has it.
        if(null != respServer.maxpwdlength && null != respServer.minpwdlength){
            puceMaxMinLength.visibility = View.VISIBLE
            val ruleText = getString(R.string.PFCP_num_chars, respServer.minpwdlength.toString(), respServer.maxpwdlength.toString())
            val ruleMask = getString(R.string.PFCP_num_chars_mask, respServer.minpwdlength.toString(), respServer.maxpwdlength.toString())
            puceMaxMinLengthTxt.text = Utils.spanPolice(this,ruleText,ruleMask,"roboto_black.ttf")
        }
        // Compared with true, so a null flag hides nothing and shows nothing, just like false.
        if(respServer.namepartofpwd == true) {
            puceNameInPwd.visibility = View.VISIBLE
            val ruleText =getString(R.string.puce_NamePartOfPwd)
            val ruleMask = getString(R.string.puce_NamePartOfPwd_mask)
            puceNameInPwdTxt.text = Utils.spanPolice(this,ruleText,ruleMask,"roboto_black.ttf")
        }
        // The user-id rule is shown when the flag is false, meaning the id may not appear in the
        // password.
        if(!respServer.useridpartofpwd!!) {
            puceIDinPwd.visibility = View.VISIBLE
            val ruleText =getString(R.string.puce_userID_partOfPwd)
            val ruleMask = getString(R.string.puce_userID_partOfPwd_mask)
            puceIDinPwdTxt.text = Utils.spanPolice(this,ruleText,ruleMask,"roboto_black.ttf")
        }
        // Three string variants are chosen from the count's text. "1" selects S, "2" selects S2,
        // and anything else selects P, so 5 gives PFCP_max_repeated_P formatted with "5". When
        // langue is "ar", the count is blanked in all three variants here.
        if(null != respServer.maxconsecutivelyrepeating) {
            puceMaxConsRepeat.visibility = View.VISIBLE
            val revalue = respServer.maxconsecutivelyrepeating.toString()
            if(revalue == "1"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txt = getString(R.string.PFCP_max_repeated_S,countText)
                mask = getString(R.string.PFCP_max_repeated_S_mask,countText)
            }
            else if(revalue == "2"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txt = getString(R.string.PFCP_max_repeated_S2,countText)
                mask = getString(R.string.PFCP_max_repeated_S2_mask,countText)
            }
            else {
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txt = getString(R.string.PFCP_max_repeated_P,countText)
                mask = getString(R.string.PFCP_max_repeated_P_mask,countText)
            }
            puceMaxConsRepeatTxt.text = Utils.spanPolice(this,txt, mask, "roboto_black.ttf")

        }
        // Same variant rule as above. For example, minlowercase 3 with langue "fr" gives
        // PFCP_min_lowercase_P with "3", while with "ar" it gives the same resource with an empty
        // count.
        if(null != respServer.minlowercase) {
            puceMinLower.visibility = View.VISIBLE
            val revalue = respServer.minlowercase.toString()
            if(revalue =="1"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMin = getString(R.string.PFCP_min_lowercase_S,countText)
                maskMin = getString(R.string.PFCP_min_lowercase_S_mask,countText)
            }
            else if(revalue =="2"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMin = getString(R.string.PFCP_min_lowercase_S2,countText)
                maskMin = getString(R.string.PFCP_min_lowercase_S2_mask,countText)
            }
            else{
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMin = getString(R.string.PFCP_min_lowercase_P,countText)
                maskMin = getString(R.string.PFCP_min_lowercase_P_mask,countText)
            }
            puceMinLowerTxt.text = Utils.spanPolice(this,txtMin,maskMin,"roboto_black.ttf")

        }
        else{
            // With no lowercase rule, the empty text and mask keep later reads defined. The merge
            // block below only runs when both counts exist.
            txtMin = ""
            maskMin = ""
        }
        if(null != respServer.minuppercase) {
            puceMinUpper.visibility = View.VISIBLE
            val revalue = respServer.minuppercase.toString()
            if(revalue == "1"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMaj = getString(R.string.PFCP_min_uppercase_S,countText)
                maskMaj = getString(R.string.PFCP_min_uppercase_S_mask,countText)
            }
            else if( revalue == "2"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMaj = getString(R.string.PFCP_min_uppercase_S2,countText)
                maskMaj = getString(R.string.PFCP_min_uppercase_S2_mask,countText)
            }
            else {
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtMaj = getString(R.string.PFCP_min_uppercase_P,countText)
                maskMaj = getString(R.string.PFCP_min_uppercase_P_mask,countText)
            }
            puceMinUpperTxt.text = Utils.spanPolice(this,txtMaj, maskMaj, "roboto_black.ttf")

        }
        else{
            txtMaj = ""
            maskMaj = ""
        }

        // When both lowercase and uppercase counts exist, they are combined into one line on the
        // lowercase row and the uppercase row is hidden.
        if(null != respServer.minlowercase && null != respServer.minuppercase){
            val spanMin = SpannableString(txtMin)

            try {
                // indexesOf is expected to list where the mask occurs. last() on an empty list
                // throws NoSuchElementException, which is caught below, so a missing mask leaves
                // that part of the text without the font span.
                val index = txtMin.indexesOf(maskMin).last()
                spanMin.setSpan(Utils.getFontWithName(this,"roboto_black.ttf"),index,index+maskMin.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.util.NoSuchElementException) {
                Timber.e(e.localizedMessage)
            }
            // The uppercase text is lowered with Locale.ROOT so that it reads as the second half
            // of one sentence. Its mask is searched in this lowered text, so a mask with capitals
            // is not found and that span is skipped.
            val txtMajLower = txtMaj.toLowerCase(Locale.ROOT)
            val spanMaj = SpannableString(txtMajLower)
            try {
                val index = txtMajLower.indexesOf(maskMaj).last()
                spanMaj.setSpan(Utils.getFontWithName(this,"roboto_black.ttf"),index,index+maskMaj.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.util.NoSuchElementException) {
                Timber.e(e.localizedMessage)
            }
            // The result is "lowerText, upperText" on the lowercase row. It overwrites the text
            // spanPolice set on that row earlier.
            puceMinLowerTxt.text = TextUtils.concat(spanMin,", ",spanMaj)
            // GONE is used so that the uppercase row also gives up its space in the layout.
            puceMinUpper.visibility = View.GONE
        }

        // Same three-way variant and Arabic blanking as the other count rules.
        if(null != respServer.minnumerical) {
            puceMinNum.visibility = View.VISIBLE
            val revalue = respServer.minnumerical.toString()
            if(revalue == "1"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtNum = getString(R.string.PFCP_min_digits_S,countText)
                maskNum = getString(R.string.PFCP_min_digits_S_mask,countText)
            }
            else if(revalue == "2"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtNum = getString(R.string.PFCP_min_digits_S2,countText)
                maskNum = getString(R.string.PFCP_min_digits_S2_mask,countText)
            }
            else{
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtNum = getString(R.string.PFCP_min_digits_P,countText)
                maskNum = getString(R.string.PFCP_min_digits_P_mask,countText)
            }
            puceMinNumTxt.text = Utils.spanPolice(this,txtNum, maskNum, "roboto_black.ttf")

        }
        else{
            txtNum = ""
            maskNum = ""
        }
        // Same pattern for the count of special characters.
        if(null != respServer.minspecial) {
            puceMinSpec.visibility = View.VISIBLE
            val revalue = respServer.minspecial.toString()
            if(revalue == "1"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtSpec = getString(R.string.PFCP_min_special_S,countText)
                maskSpec = getString(R.string.PFCP_min_special_S_mask,countText)
            }
            else if(revalue =="2"){
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtSpec = getString(R.string.PFCP_min_special_S2,countText)
                maskSpec = getString(R.string.PFCP_min_special_S2_mask,countText)
            }
            else {
                var countText = revalue
                if(langue == "ar")
                    countText = ""
                txtSpec = getString(R.string.PFCP_min_special_P,countText)
                maskSpec = getString(R.string.PFCP_min_special_P_mask,countText)
            }
            puceMinSpecTxt.text = Utils.spanPolice(this,txtSpec, maskSpec, "roboto_black.ttf")

        }
        else{
            txtSpec = ""
            maskSpec = ""
        }


        // Mirrors the lowercase and uppercase merge. Digits and special characters share the digit
        // row, and the special row is removed.
        if(null != respServer.minnumerical && null != respServer.minspecial){
            val spanNum = SpannableString(txtNum)
            try {
                val index = txtNum.indexesOf(maskNum).last()
                spanNum.setSpan(Utils.getFontWithName(this,"roboto_black.ttf"),index,index+maskNum.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.util.NoSuchElementException) {
                Timber.e(e.localizedMessage)
            }

            val txtSpecLower = txtSpec.toLowerCase(Locale.ROOT)
            val spanSpec = SpannableString(txtSpecLower)
            try {
                val index = txtSpecLower.indexesOf(maskSpec).last()
                spanSpec.setSpan(Utils.getFontWithName(this,"roboto_black.ttf"),index,index+maskSpec.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.util.NoSuchElementException) {
                Timber.e(e.localizedMessage)
            }

            // This overwrites the spanPolice text set on the digit row above.
            puceMinNumTxt.text = TextUtils.concat(spanNum,", ",spanSpec)
            puceMinSpec.visibility = View.GONE
        }

    }

    /**
     * Checks the password against the policy; shows the first broken rule in bad_mdp_v1
     */
    fun isValidPassword(pass: String, respServer: Pfcp): Boolean {
        // Rules are checked in a fixed order and the first failure wins, so only one message is
        // shown at a time. An empty password is reported before any policy rule.
        if (pass == "") {
            findViewById<TextView>(R.id.bad_mdp_v1).text = getString(R.string.toast_not_pass)
            return false
        }
        // Utils.exceedsRepeatedChars gets the limit as an Int, parsed from the field's text.
        if (null != respServer.maxconsecutivelyrepeating) {
            val revalue = respServer.maxconsecutivelyrepeating.toString()
            if (Utils.exceedsRepeatedChars(pass, revalue.toInt())) {
                val message = if (revalue == "1") R.string.PFCP_max_repeated_S
                    else if (revalue == "2") R.string.PFCP_max_repeated_S2
                    else R.string.PFCP_max_repeated_P
                // Unlike updatePFCPrules, the Arabic blanking applies only to the counts 1 and 2.
                // For a count of 3 or more the number is kept.
                val countText = if (Utils.getLangue(this) == "ar" && (revalue == "1" || revalue == "2")) "" else revalue
                findViewById<TextView>(R.id.bad_mdp_v1).text = getString(message, countText)
                return false
            }
        }
        if (null != respServer.minnumerical) {
            // Only the ASCII digits 0 to 9 count. For example, "abc12" has 2 matches, so with
            // minnumerical 3 it fails and shows PFCP_min_digits_P with "3".
            val found = Regex("[0-9]").findAll(pass).toList()
            val revalue = respServer.minnumerical.toString()
            if (found.size < revalue.toInt()) {
                val message = if (revalue == "1") R.string.PFCP_min_digits_S
                    else if (revalue == "2") R.string.PFCP_min_digits_S2
                    else R.string.PFCP_min_digits_P
                val countText = if (Utils.getLangue(this) == "ar" && (revalue == "1" || revalue == "2")) "" else revalue
                findViewById<TextView>(R.id.bad_mdp_v1).text = getString(message, countText)
                return false
            }
        }
        // The bounds are inclusive. With min 8 and max 20, both 8 and 20 characters pass. A null
        // bound is not checked. The rules inside run only when the length fits, so a wrong
        // length is always reported after the first three checks.
        if ((respServer.maxpwdlength == null || pass.length <= respServer.maxpwdlength!!) && (respServer.minpwdlength == null || pass.length >= respServer.minpwdlength!!)) {
            if (null != respServer.minspecial) {
                // Counts characters that belong to a fixed character class. Letters, digits and
                // any character outside the class do not count toward the special-character
                // minimum.
                val found = Regex("[&~\\\"#{([-|`_@)]=+}\$%*,?;.:/! \u00a3\u00b0]").findAll(pass).toList()
                val revalue = respServer.minspecial.toString()
                if (found.size < revalue.toInt()) {
                    val message = if (revalue == "1") R.string.PFCP_min_special_S
                        else if (revalue == "2") R.string.PFCP_min_special_S2
                        else R.string.PFCP_min_special_P
                    val countText = if (Utils.getLangue(this) == "ar" && (revalue == "1" || revalue == "2")) "" else revalue
                    findViewById<TextView>(R.id.bad_mdp_v1).text = getString(message, countText)
                    return false
                }
            }
            if (null != respServer.minlowercase) {
                // Only ASCII a to z count, so accented lowercase letters do not help reach the
                // minimum.
                val found = Regex("[a-z]").findAll(pass).toList()
                val revalue = respServer.minlowercase.toString()
                if (found.size < revalue.toInt()) {
                    val message = if (revalue == "1") R.string.PFCP_min_lowercase_S
                        else if (revalue == "2") R.string.PFCP_min_lowercase_S2
                        else R.string.PFCP_min_lowercase_P
                    val countText = if (Utils.getLangue(this) == "ar" && (revalue == "1" || revalue == "2")) "" else revalue
                    findViewById<TextView>(R.id.bad_mdp_v1).text = getString(message, countText)
                    return false
                }
            }
            if (null != respServer.minuppercase) {
                // Likewise, only ASCII A to Z count as uppercase.
                val found = Regex("[A-Z]").findAll(pass).toList()
                val revalue = respServer.minuppercase.toString()
                if (found.size < revalue.toInt()) {
                    val message = if (revalue == "1") R.string.PFCP_min_uppercase_S
                        else if (revalue == "2") R.string.PFCP_min_uppercase_S2
                        else R.string.PFCP_min_uppercase_P
                    val countText = if (Utils.getLangue(this) == "ar" && (revalue == "1" || revalue == "2")) "" else revalue
                    findViewById<TextView>(R.id.bad_mdp_v1).text = getString(message, countText)
                    return false
                }
            }
            // The containment check ignores case on both sides using Locale.ROOT, and it is
            // skipped when pid is null.
            if (!respServer.useridpartofpwd!!) {
                val lowerPid = pid?.toLowerCase(Locale.ROOT)
                if (lowerPid != null && pass.toLowerCase(Locale.ROOT).contains(lowerPid)) {
                    findViewById<TextView>(R.id.bad_mdp_v1).text = getString(R.string.puce_userID_partOfPwd)
                    return false
                }
            }
            // Reached only when the length fits and every rule inside has passed; the message text
            // is left as it was.
            return true
        }
        // Reached only when the length is outside the bounds. The message states both bounds,
        // whichever one was broken.
        findViewById<TextView>(R.id.bad_mdp_v1).text = getString(R.string.PFCP_num_chars, respServer.minpwdlength.toString(), respServer.maxpwdlength.toString())
        return false
    }

    /**
     * Can be called from any thread; the work moves to the UI thread. It re-enables the continue
     * button and hides the wait overlay before the toast appears.
     */
    fun showMessage(message:Int){
        runOnUiThread{
            findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
            showWait(false,"")
            val toast = Toast(this)
            val string = getString(message)
            toast.showCustomToast(this, string)
        }
    }

    /**
     * Shows the server error popup on the UI thread; its action hands this activity to
     * retryPopUpAction.
     */
    fun showPopUpRetry(){
        runOnUiThread{
            val popup = PopUpBuilder.popUpError(this,
                    R.string.error_contact_serveur,
                    null
            ) { retryPopUpAction(this) }
            popup.showPopup()
        }
    }

    /**
     * Touches views, so it must run on the UI thread, which is why the request methods wrap it in
     * runOnUiThread. Hiding does not clear the message text.
     */
    fun showWait(wait:Boolean,message:String) {
        if(wait){

            Utils.showVisibles(arrayOf<View>(findViewById<ConstraintLayout>(R.id.layout_wait_validation), findViewById<ProgressBar>(R.id.wait_validation), findViewById<TextView>(R.id.wait_text_validation)))
            findViewById<TextView>(R.id.wait_text_validation).text = message
        }
        else {
            Utils.showInvisibles(arrayOf<View>(findViewById<ConstraintLayout>(R.id.layout_wait_validation), findViewById<ProgressBar>(R.id.wait_validation), findViewById<TextView>(R.id.wait_text_validation)))
        }
    }


    /**
     * Switches the screen to the step given by etape. Steps 1 to 4 are the email and phone inputs
     * and their code fields, each at progress 60, and step 5 is the password at 80. type is passed
     * to affichageElements to fill the instruction text.
     */
    fun affichageEtapes(etape:Int,type:String) {
        runOnUiThread {
            showWait(false,"")
            // The three navigation controls are enabled again on every step change, whatever state
            // they were left in before.
            findViewById<Button>(R.id.retry_ignore_mail_tel).isEnabled = true
            findViewById<Button>(R.id.continu_mail_tel).isEnabled = true
            findViewById<ImageView>(R.id.button_retour_validationv1).isEnabled = true

            val title: String
            val visible: Array<View>?
            val invisible: Array<View>

            // There is no else branch. Any other number changes no views, but it is still stored
            // below.
            when(etape) {
                5 -> {
                    title = getString(R.string.mdp_top_title)
                    visible = arrayOf(findViewById<ConstraintLayout>(R.id.password_choice), findViewById<CheckBox>(R.id.checkBox_show_mdp))
                    invisible  = arrayOf(findViewById<ConstraintLayout>(R.id.mail_phone))

                    // Step 5 hides the email and phone block and shows the password field with its
                    // show-password checkbox.
                    affichageElements(title, 80, R.string.mdp_title, R.string.consigne_mdp, R.string.consigne_mdp_mask, R.string.ignore_mail, R.string.retry_otp,visible,invisible,type,R.drawable.password)

                    // Set to GONE after affichageElements so that the block takes no layout space,
                    // whatever visibility showInvisibles gave it.
                    findViewById<ConstraintLayout>(R.id.mail_phone).visibility = View.GONE
                    Utils.showInvisibles(arrayOf<View>(findViewById<Button>(R.id.retry_ignore_mail_tel), findViewById<TextView>(R.id.consigne_ignore)))

                    // Opening the password step always opens the policy dialog as well.
                    showPFCP()
                }
                // Step 4 is the phone code. It reuses code_otp, and the button reads as a retry
                // (retry_otp) instead of a skip.
                4 -> {
                    title = getString(R.string.m_t_top_title)
                    visible =  arrayOf(findViewById<EditText>(R.id.code_otp), findViewById<ConstraintLayout>(R.id.mail_phone), findViewById<Button>(R.id.retry_ignore_mail_tel))
                    invisible = arrayOf(findViewById<EditText>(R.id.editPhone), findViewById<EditText>(R.id.editAddress), findViewById<TextView>(R.id.consigne_ignore), findViewById<ConstraintLayout>(R.id.password_choice), findViewById<CheckBox>(R.id.checkBox_show_mdp))

                    affichageElements(title, 60, R.string.tel_title, R.string.consigne_tel_desc, R.string.consigne_tel_mask, R.string.ignore_tel, R.string.retry_otp,visible,invisible,type,R.drawable.message)

                    findViewById<EditText>(R.id.code_otp).requestFocus()
                    imm.showSoftInput(findViewById<EditText>(R.id.code_otp),0)
                    findViewById<ConstraintLayout>(R.id.password_choice).visibility = View.GONE
                }
                // Step 3 is the phone number input. The button text is the skip text, and the
                // instruction uses consigne_tel.
                3 -> {
                    title = getString(R.string.m_t_top_title)
                    visible = arrayOf(findViewById<EditText>(R.id.editPhone), findViewById<TextView>(R.id.consigne_ignore), findViewById<ConstraintLayout>(R.id.mail_phone), findViewById<Button>(R.id.retry_ignore_mail_tel))
                    invisible = arrayOf(findViewById<EditText>(R.id.code_otp), findViewById<EditText>(R.id.editAddress), findViewById<ConstraintLayout>(R.id.password_choice), findViewById<CheckBox>(R.id.checkBox_show_mdp))

                    affichageElements(title, 60, R.string.tel_title, R.string.consigne_tel, R.string.consigne_m_t_mask, R.string.ignore_tel, R.string.ignore,visible,invisible,type,R.drawable.message)

                    findViewById<EditText>(R.id.editPhone).requestFocus()
                    imm.showSoftInput(findViewById<EditText>(R.id.editPhone),0)
                    findViewById<ConstraintLayout>(R.id.password_choice).visibility = View.GONE

                }
                // Step 2 is the email code. It is the same layout as step 4 with the email strings
                // and icon.
                2-> {
                    title = getString(R.string.m_t_top_title)
                    visible = arrayOf(findViewById<EditText>(R.id.code_otp), findViewById<TextView>(R.id.consigne_ignore), findViewById<ConstraintLayout>(R.id.mail_phone), findViewById<Button>(R.id.retry_ignore_mail_tel))
                    invisible = arrayOf(findViewById<EditText>(R.id.editAddress), findViewById<TextView>(R.id.consigne_ignore), findViewById<ConstraintLayout>(R.id.password_choice), findViewById<CheckBox>(R.id.checkBox_show_mdp))

                    affichageElements(title, 60, R.string.mail_title, R.string.consigne_mail_desc, R.string.consigne_mail_mask, R.string.ignore_mail, R.string.retry_otp,visible,invisible,type,R.drawable.ic_outline_mail)

                    findViewById<EditText>(R.id.code_otp).requestFocus()
                    imm.showSoftInput(findViewById<EditText>(R.id.code_otp),0)
                    findViewById<ConstraintLayout>(R.id.password_choice).visibility = View.GONE

                }
                // Step 1 is the email address input, with the skip button and the consigne_mail
                // instruction.
                1 ->{
                    title = getString(R.string.m_t_top_title)
                    visible = arrayOf(findViewById<EditText>(R.id.editAddress), findViewById<TextView>(R.id.consigne_ignore), findViewById<ConstraintLayout>(R.id.mail_phone), findViewById<Button>(R.id.retry_ignore_mail_tel))
                    invisible = arrayOf(findViewById<EditText>(R.id.code_otp), findViewById<EditText>(R.id.editPhone), findViewById<ConstraintLayout>(R.id.password_choice), findViewById<CheckBox>(R.id.checkBox_show_mdp))

                    affichageElements(title, 60, R.string.mail_title, R.string.consigne_mail, R.string.consigne_m_t_mask, R.string.ignore_mail, R.string.ignore,visible,invisible,type,R.drawable.ic_outline_mail)

                    findViewById<EditText>(R.id.editAddress).requestFocus()
                    imm.showSoftInput(findViewById<EditText>(R.id.editAddress),0)
                    findViewById<ConstraintLayout>(R.id.password_choice).visibility = View.GONE

                }
            }

            // Stored in a shared static field for every call, including numbers that matched no
            // branch.
            SharedPreferenceManager.ETAPE_MAIL_TEL = etape
        }
    }


    /**
     * Fills the shared header, progress bar, instruction texts, button label and icon. It then
     * applies the visible and hidden view lists.
     */
    fun affichageElements(titre:String, progress:Int, consigne:Int, consigne_suite:Int, consigne_desc_mask:Int, ignore_consigne:Int, button:Int, views_visibles:Array<View>?, views_invisibles:Array<View>?,type:String,image:Int){
        // For TUTO the title is taken as if parcours were INSCRIPTION; otherwise the current
        // parcours chooses it. In both cases titre fills the format argument.
        findViewById<TextView>(R.id.titre_mail_tel).text =  if(stepper.parcours == ParcoursType.TUTO) getString(stepper.getTitle(ParcoursType.INSCRIPTION.toString()),titre) else getString(stepper.getTitle(stepper.parcours.toString()),titre)
        findViewById<ProgressBar>(R.id.progressBar_mail_tel).progress = progress
        findViewById<TextView>(R.id.consigne_mail_tel).text = getString(consigne)
        findViewById<Button>(R.id.retry_ignore_mail_tel).text = getString(button)
        findViewById<ImageView>(R.id.image_icon_validation).setImageResource(image)
        // An empty type uses the instruction string without a format argument; otherwise type
        // fills its placeholder. The mask is passed to Utils.spanColor either way.
        findViewById<TextView>(R.id.desc_consigne).text =
            if(type == "") Utils.spanColor(this,getString(consigne_suite),getString(consigne_desc_mask))
            else Utils.spanColor(this,getString(consigne_suite,type),getString(consigne_desc_mask))
        findViewById<TextView>(R.id.consigne_ignore).text = getString(ignore_consigne)
        // Visible views are applied before hidden ones, so a view listed in both arrays ends up
        // hidden.
        views_visibles?.let{Utils.showVisibles(it)}
        views_invisibles?.let{Utils.showInvisibles(it)}
        // In TUTO the progress bar is removed after its value was set, so the number has no
        // visible effect there.
        if(stepper.parcours == ParcoursType.TUTO)
            findViewById<ProgressBar>(R.id.progressBar_mail_tel).visibility = View.GONE
    }

}
