/*
 * Collects a new password twice, checks the first entry against a password policy fetched from the
 * enrollment SDK, and passes the accepted values to the hosting ValidationActivity. onCreate
 * starts the asynchronous policy request, whose callback stores the result in pwdPolicy; until it
 * arrives, both text watchers treat the password as not ready. Each keystroke in either field
 * reruns checkPolicy, which writes the first broken rule into bad_mdp, then compares the two
 * fields and sets the activity's pwdValue and confirmpwd only when the policy passes and both
 * entries match. A separate dialog, built by showPFCP and filled by updatePFCPrules, lists the
 * policy's active rules and merges some pairs onto one line.
 */
package com.dramevik.portail_citoyen_android.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.mivero.cardsdkandroid.IDKSDK
import com.mivero.cardsdkandroid.exceptions.ExceptionCode
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.model.IDKPasswordPolicy
import com.mivero.cardsdkandroid.model.IDKResponse
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.ValidationActivity
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.indexesOf

import java.util.Locale
import java.util.NoSuchElementException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Must be hosted by ValidationActivity: onCreateView casts activity to it with an unchecked cast,
 * so any other host throws ClassCastException there.
 */
class PwdFragment : Fragment() {
    /**
     * Only this field is held to the policy; mdpValue2 is only compared with it for equality. It
     * is assigned in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mdpValue1: EditText
    private lateinit var mdpValue2: EditText
    private lateinit var badMdp: TextView
    /**
     * Set in onCreateView and reused by the dialog button in showPFCP to bring the keyboard back
     * to the first field.
     */
    lateinit var imm: InputMethodManager
    /**
     * Stays null until the getPwdPolicy callback succeeds. While it is null, the watchers treat
     * every entry as not ready and showPFCP skips filling the rule rows.
     */
    private var pwdPolicy: IDKPasswordPolicy? = null
    private lateinit var langue : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment has no context, let yields null and Kotlin's nullable toString stores
        // the text "null", which never equals "ar", so no counts get blanked later.
        langue = context?.let { Utils.getLangue(it) }.toString()
        // The request starts before the view exists. Its callback only assigns pwdPolicy, so a
        // response that arrives before or after onCreateView is used from the next keystroke on.
        getPwdPolicy()
        // newInstance supplies an empty Bundle, so this block has nothing to read.
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {    // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_pwd, container, false)
        val cardDesc : TextView = view.findViewById(R.id.pwd_desc)
        badMdp = view.findViewById(R.id.bad_mdp)
        mdpValue1 = view.findViewById(R.id.mdp_value_1)
        mdpValue2 = view.findViewById(R.id.mdp_value_2)
        // Both watchers below capture this reference and write its pwdValue and confirmpwd fields
        // directly.
        val vActivity = activity as ValidationActivity
        imm = vActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // spanColor gets the full instruction text and its mask string; without a context the
        // plain instruction is shown with no styling.
        if (context != null) {
            cardDesc.text = Utils.spanColor(context!!,getString(R.string.consigne_mdp),getString(R.string.consigne_mdp_mask))
        } else {
            cardDesc.text = getString(R.string.consigne_mdp)
        }
        val showPFCP: TextView = view.findViewById(R.id.show_pfcp)
        showPFCP.setOnClickListener {
            showPFCP()
        }

        // The same view is read as a TextView here and as a CheckBox in showHide. A CheckBox
        // toggles before its click listener runs, so showHide already sees the new isChecked
        // state.
        val showHidePass: TextView = view.findViewById(R.id.checkBox_show_mdp2)
        showHidePass.setOnClickListener {
            showHide()
        }

        //focus & show keyboard
        mdpValue1.requestFocus()
        // Together with requestFocus above, this opens the keyboard on the first field as soon as
        // the page is built; SHOW_FORCED keeps it open until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS)


        // The first field's watcher has three outcomes: the policy fails and both activity values
        // are cleared, the policy passes but the fields differ and the mismatch message is shown,
        // or both hold and the values are published.
        mdpValue1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The policy check runs on every keystroke and, when it fails, writes its own
                // message into bad_mdp. While the first field breaks the policy, the activity
                // values are cleared to null.
                val isPasswordReady = if ((pwdPolicy != null) && (checkPolicy(
                        mdpValue1.text.toString(),
                        pwdPolicy!!
                    ))
                ) {
                    true
                } else {
                    false
                }


                //compare mdpValue1 and mdpValue2 to control
                val pwd2 = mdpValue2.text.toString()
                // Example: with a policy of minLength 8 and every other rule passing, typing
                // "Abcdef1!" here while the second field holds "Abcdef1" passes the policy but
                // fails the comparison, so bad_mdp shows toast_wrong_mdp and both activity values
                // become null.
                if (isPasswordReady) {
                    if (pwd2 == mdpValue1.text.toString()) {
                        // Looked up through requireView instead of the badMdp field; requireView
                        // throws IllegalStateException if the fragment's view has been destroyed.
                        requireView().findViewById<TextView>(R.id.bad_mdp).text = ""
                        vActivity.pwdValue = mdpValue1.text.toString()
                        vActivity.confirmpwd = mdpValue2.text.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.bad_mdp).text =
                            getString(R.string.toast_wrong_mdp)
                        vActivity.pwdValue = null
                        vActivity.confirmpwd = null
                    }
                } else {
                    vActivity.pwdValue = null
                    vActivity.confirmpwd = null
                }
            }
        })

        // The second field's watcher still validates mdpValue1, because only the first entry is
        // held to the policy; typing the confirmation therefore shows or clears the same messages
        // as typing the first entry.
        mdpValue2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val isPasswordReady = if ((pwdPolicy != null) && (checkPolicy(
                        mdpValue1.text.toString(),
                        pwdPolicy!!
                    ))
                ) {
                    true
                } else {
                    false
                }
                //compare mdpValue1 and mdpValue2 to control
                val pwd2 = mdpValue2.text.toString()
                if (isPasswordReady) {
                    // The comparison is exact String equality, so a difference in case or a
                    // trailing space counts as a mismatch and keeps both activity values null.
                    if (pwd2 == mdpValue1.text.toString()) {
                        requireView().findViewById<TextView>(R.id.bad_mdp).text = ""

                        vActivity.pwdValue = mdpValue1.text.toString()
                        vActivity.confirmpwd = mdpValue2.text.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.bad_mdp).text =
                            getString(R.string.toast_wrong_mdp)
                        vActivity.pwdValue = null
                        vActivity.confirmpwd = null
                    }
                }
            }
        })

        return view
    }
    /**
     * Returns the first entry when both fields hold identical text, including when both are empty,
     * and null otherwise; it does not consult the policy.
     */
    private fun getField():String? {
        val pwd2 = mdpValue2.text.toString()
        if (pwd2 == mdpValue1.text.toString()) {
             return mdpValue1.text.toString()
        } else {
            return null
        }

    }

    /**
     * Builds a new rules dialog from pfcp_popup on every call, looks up each rule's row container
     * and its text view, fills them from the policy and shows the dialog.
     */
    private fun showPFCP(){
        val dialog = context?.let { Dialog(it) }
        dialog?.setContentView(R.layout.pfcp_popup)

        val btnMdp = dialog?.findViewById(R.id.btn_mdp) as Button

        val puceMaxMinTxt = dialog?.findViewById(R.id.max_min_length) as ConstraintLayout
        val puceMaxMinLengthTxt= dialog.findViewById(R.id.max_min_length_text) as TextView
        val puceIDinPwd = dialog?.findViewById(R.id.id_in_pwd)as ConstraintLayout
        val puceIdInPwdTxt = dialog.findViewById(R.id.id_in_pwd_text) as TextView

        val puceMaxConsRepeat = dialog?.findViewById(R.id.max_cons_repeat)as ConstraintLayout
        val puceMaxConsRepeatTxt= dialog.findViewById(R.id.max_cons_repeat_text) as TextView

        val puceMinLower = dialog?.findViewById(R.id.min_lower)as ConstraintLayout
        val puceMinLowerTxt= dialog.findViewById(R.id.min_lower_text) as TextView

        val puceMinUpper = dialog?.findViewById(R.id.min_upper)as ConstraintLayout
        val puceMinUpperTxt= dialog.findViewById(R.id.min_upper_text) as TextView

        val puceMinSpec = dialog?.findViewById(R.id.min_spec)as ConstraintLayout
        val puceMinSpecTxt= dialog.findViewById(R.id.min_spec_text) as TextView

        val puceMinNum = dialog?.findViewById(R.id.min_num)as ConstraintLayout
        val puceMinNumTxt= dialog.findViewById(R.id.min_num_text) as TextView

        val windows = dialog?.window
        // get policy
        if(pwdPolicy != null) {
            updatePFCPrules(pwdPolicy!!,puceMaxMinTxt, puceMaxMinLengthTxt,puceIDinPwd,puceIdInPwdTxt,puceMaxConsRepeat,puceMaxConsRepeatTxt,puceMinLower,puceMinLowerTxt,puceMinUpper,puceMinUpperTxt,puceMinSpec,puceMinSpecTxt,puceMinNum,puceMinNumTxt)
        }
        // Closing the dialog returns focus to the first field and asks for the keyboard, so the
        // user can continue typing where the page started.
        btnMdp.setOnClickListener {
            // Dispatchers.Main posts this work to the main thread instead of running it inside the
            // click callback, and GlobalScope is not tied to the fragment's lifecycle.
            GlobalScope.launch(Dispatchers.Main) {
                dialog.dismiss()
                mdpValue1.requestFocus()
                imm.showSoftInput(mdpValue1, 0)
            }
        }
        // The window exists from the Dialog's construction, so its background can be set before
        // show is called.
        windows?.setBackgroundDrawableResource(R.drawable.window_popup)
        GlobalScope.launch(Dispatchers.Main) {
            dialog?.show()
        }
    }
     /**
      * Makes one row visible for each nonzero rule and chooses the string by count: the S strings
      * for 1, S2 for 2 and P otherwise. Each text and its mask go to Utils.spanPolice with
      * roboto_black.ttf. The order matters: the merge steps run after the single rows are filled,
      * so they overwrite the digit and lowercase rows and hide the special and uppercase rows.
      */
     @SuppressLint("CutPasteId")
     private fun updatePFCPrules(pwdPolicy: IDKPasswordPolicy,puceMaxMinLength: ConstraintLayout,puceMaxMinLengthTxt: TextView, puceIDinPwd: ConstraintLayout, puceIDinPwdTxt: TextView,
              puceMaxConsRepeat: ConstraintLayout, puceMaxConsRepeatTxt: TextView,puceMinLower: ConstraintLayout,puceMinLowerTxt: TextView,puceMinUpper: ConstraintLayout,puceMinUpperTxt: TextView,puceMinSpec: ConstraintLayout,puceMinSpecTxt: TextView,puceMinNum: ConstraintLayout,puceMinNumTxt: TextView){
        val maxCharsRepeat = pwdPolicy.maxRepeatChar
        // A count of 0 switches the rule off; the row is neither made visible nor written.
        if(maxCharsRepeat != 0) {
            puceMaxConsRepeat.visibility = View.VISIBLE
            var maxRepeat = maxCharsRepeat.toString()
            var displayText: String
            var maskText: String
                // Example: maxRepeatChar 3 gives "3", which matches neither "1" nor "2", so
                // PFCP_max_repeated_P is formatted with "3". With langue "ar" and maxRepeatChar 2,
                // the count is blanked before PFCP_max_repeated_S2 and its mask are formatted.
                if (maxRepeat == "1") {
                    // Inside this branch maxRepeat is already "1", so only the language decides
                    // whether the count is blanked; the same pattern repeats in each branch below.
                    if (langue == "ar" && (maxRepeat == "1" || maxRepeat == "2")){
                        maxRepeat  = ""
                    }
                    displayText = getString(R.string.PFCP_max_repeated_S, maxRepeat)
                    maskText = getString(R.string.PFCP_max_repeated_S_mask, maxRepeat)

                } else {
                    if (maxRepeat == "2") {
                        if (langue == "ar" && (maxRepeat == "1" || maxRepeat == "2")){
                            maxRepeat  = ""
                        }
                        displayText = getString(R.string.PFCP_max_repeated_S2, maxRepeat)
                        maskText = getString(R.string.PFCP_max_repeated_S2_mask, maxRepeat)
                    } else {
                        if (langue == "ar" && (maxRepeat == "1" || maxRepeat == "2")){
                            maxRepeat  = ""
                        }
                        displayText = getString(R.string.PFCP_max_repeated_P, maxRepeat)
                        maskText = getString(R.string.PFCP_max_repeated_P_mask, maxRepeat)
                    }
                }
            // When the fragment is detached, context is null and the row receives null text, which
            // TextView shows as empty.
            puceMaxConsRepeatTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    displayText,
                    maskText,
                    "roboto_black.ttf"
                )
            }
            }
        val minDigits = pwdPolicy.minNumber
        // Declared outside the if so the merge step can reuse the digit strings; both stay empty
        // when minNumber is 0.
        var displayText = ""
        var maskText = ""
        if (minDigits != 0) {
            puceMinNum.visibility = View.VISIBLE

            // This String shadows the Int only inside the block; the merge test further down
            // compares the outer Int minDigits with 0.
            var minDigits = minDigits.toString()
            if (minDigits == "1") {
                if (langue == "ar" && (minDigits == "1" || minDigits == "2")){
                    minDigits  = ""
                }
                displayText = getString(R.string.PFCP_min_digits_S, minDigits)
                maskText = getString(R.string.PFCP_min_digits_S_mask, minDigits)
            } else {
                if (minDigits == "2") {
                    if (langue == "ar" && (minDigits == "1" || minDigits == "2")) {
                        minDigits = ""
                    }
                    displayText = getString(R.string.PFCP_min_digits_S2, minDigits)
                    maskText = getString(R.string.PFCP_min_digits_S2_mask, minDigits)
                } else {
                    if (langue == "ar" && (minDigits == "1" || minDigits == "2")) {
                        minDigits = ""
                    }
                    displayText = getString(R.string.PFCP_min_digits_P, minDigits)
                    maskText = getString(R.string.PFCP_min_digits_P_mask, minDigits)
                }
            }
            puceMinNumTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    displayText,
                    maskText,
                    "roboto_black.ttf"
                )
            }

        }
        // Kept outside the if for the same reason as the digit strings: the merge step reads them.
        var displayTextSpec = ""
        var maskTextSpec = ""
        val minCharSpecial = pwdPolicy.minCharSpecial
        if(minCharSpecial!= 0) {
            puceMinSpec.visibility = View.VISIBLE

            // Shadows the Int for this block only, like minDigits above.
            var minCharSpecial = minCharSpecial.toString()
            if (minCharSpecial == "1") {
                if (langue == "ar" && (minCharSpecial == "1" || minCharSpecial == "2")){
                    minCharSpecial  = ""
                }
                displayTextSpec = getString(R.string.PFCP_min_special_S, minCharSpecial)
                maskTextSpec = getString(R.string.PFCP_min_special_S_mask, minCharSpecial)
            } else {
                if (minCharSpecial == "2") {
                    if (langue == "ar" && (minCharSpecial == "1" || minCharSpecial == "2")){
                        minCharSpecial  = ""
                    }
                    displayTextSpec = getString(R.string.PFCP_min_special_S2, minCharSpecial)
                    maskTextSpec = getString(R.string.PFCP_min_special_S2_mask, minCharSpecial)
                } else {
                    if (langue == "ar" && (minCharSpecial == "1" || minCharSpecial == "2")){
                        minCharSpecial  = ""
                    }
                    displayTextSpec = getString(R.string.PFCP_min_special_P, minCharSpecial)
                    maskTextSpec = getString(R.string.PFCP_min_special_P_mask, minCharSpecial)
                }
            }
            puceMinSpecTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    displayTextSpec,
                    maskTextSpec,
                    "roboto_black.ttf"
                )
            }
        }

        //Si et seulement si minDigit et minSpecial sont nonNul, alors on les span
        if(minDigits != 0 && minCharSpecial != 0) {
            // Runs only when both counts are nonzero. indexesOf finds where the mask occurs and
            // last() takes the final match; when there is no match, last() throws
            // NoSuchElementException, which is caught and logged, and the text is shown without
            // the font span.
            val spannableStringDigit = SpannableString(displayText)
                try {
                    val startIndex = displayText.indexesOf(maskText).last()
                    //set style
                    spannableStringDigit.setSpan(
                        context?.let { Utils.getFontWithName(it, "roboto_black.ttf") },
                        startIndex,
                        startIndex + maskText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }catch (e: NoSuchElementException){
                    Timber.e(e.localizedMessage)
                }

            // The special text is lowercased with Locale.ROOT so that it reads as the second half
            // of one sentence. The mask itself is not lowercased, so the span applies only when
            // the mask text already matches the lowercased text.
            val spannableStringSpecial = SpannableString(displayTextSpec.toLowerCase(Locale.ROOT))
                try {
                    val startIndex = displayTextSpec.toLowerCase(Locale.ROOT).indexesOf(maskTextSpec).last()
                    //set style
                    spannableStringSpecial.setSpan(
                        context?.let { Utils.getFontWithName(it, "roboto_black.ttf") },
                        startIndex,
                        startIndex + maskTextSpec.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }catch (e: NoSuchElementException){
                    Timber.e(e.localizedMessage)
                }

            //concatenation
            puceMinNumTxt.text = TextUtils.concat(spannableStringDigit,", ",spannableStringSpecial)
                // Hidden after the merged text was written, so the digit row alone shows both
                // rules, in the form "<digit text>, <special text>".
                puceMinSpec.visibility = View.GONE
        }
        //Si length et maxlength sont != 0 ==> afficher la puce
        if(pwdPolicy.minLength != 0 && pwdPolicy.maxLength != 0) {
            // Example: minLength 8 and maxLength 64 format PFCP_num_chars and its mask with "8"
            // and "64". If either value is 0 the row is left as the layout has it.
            puceMaxMinLength.visibility = View.VISIBLE
            puceMaxMinLengthTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    getString(
                        R.string.PFCP_num_chars,
                        pwdPolicy.minLength.toString(),
                        pwdPolicy.maxLength.toString()
                    ),
                    getString(
                        R.string.PFCP_num_chars_mask,
                        pwdPolicy.minLength.toString(),
                        pwdPolicy.maxLength.toString()
                    ),
                    "roboto_black.ttf"
                )
            }
        }
        //minLowercase
        var displayTextLower = ""
        // Empty unless minLowerCase is nonzero; the lower and upper merge below reads these
        // strings.
        var maskTextLower = ""
        val minLower = pwdPolicy.minLowerCase
        if(minLower != 0) {
            puceMinLower.visibility = View.VISIBLE
            // Shadows the Int inside this block; the merge test below sees the original Int.
            var minLower = minLower.toString()
            if (minLower == "1") {
                if (langue == "ar" && (minLower == "1" || minLower == "2")){
                    minLower  = ""
                }
                displayTextLower = getString(R.string.PFCP_min_lowercase_S, minLower)
                maskTextLower = getString(R.string.PFCP_min_lowercase_S_mask, minLower)
            } else {
                if (minLower == "2") {
                    if (langue == "ar" && (minLower == "1" || minLower == "2")){
                        minLower  = ""
                    }
                    displayTextLower = getString(R.string.PFCP_min_lowercase_S2, minLower)
                    maskTextLower = getString(R.string.PFCP_min_lowercase_S2_mask, minLower)
                } else {
                    if (langue == "ar" && (minLower == "1" || minLower == "2")){
                        minLower  = ""
                    }
                    displayTextLower = getString(R.string.PFCP_min_lowercase_P, minLower)
                    maskTextLower = getString(R.string.PFCP_min_lowercase_P_mask, minLower)
                }
            }
            puceMinLowerTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    displayTextLower,
                    maskTextLower,
                    "roboto_black.ttf"
                )
            }

        }
        //minUpperCase
        var displayTextUpper = ""
        var maskTextUpper = ""
        val minUpper = pwdPolicy.minUpperCase
        if(minUpper !=0) {
            puceMinUpper.visibility = View.VISIBLE
            // Shadows the Int inside this block, as minLower does above.
            var minUpper = minUpper.toString()
            if (minUpper == "1") {
                if (langue == "ar" && (minUpper == "1" || minUpper == "2")){
                    minUpper  = ""
                }
                displayTextUpper = getString(R.string.PFCP_min_uppercase_S, minUpper)
                maskTextUpper = getString(R.string.PFCP_min_uppercase_S_mask, minUpper)
            } else {
                if (minUpper == "2") {
                    if (langue == "ar" && (minUpper == "1" || minUpper == "2")){
                        minUpper  = ""
                    }
                    displayTextUpper = getString(R.string.PFCP_min_uppercase_S2, minUpper)
                    maskTextUpper = getString(R.string.PFCP_min_uppercase_S2_mask, minUpper)
                } else {
                    if (langue == "ar" && (minUpper == "1" || minUpper == "2")){
                        minUpper  = ""
                    }
                    displayTextUpper = getString(R.string.PFCP_min_uppercase_P, minUpper)
                    maskTextUpper = getString(R.string.PFCP_min_uppercase_P_mask, minUpper)
                }
            }
            puceMinUpperTxt.text = context?.let {
                Utils.spanPolice(
                    it,
                    displayTextUpper,
                    maskTextUpper,
                    "roboto_black.ttf"
                )
            }

        }

        // Merges the lowercase and uppercase rules into the lowercase row, following the same
        // steps as the digit and special merge: each part gets its own font span, and the
        // uppercase text is lowercased with Locale.ROOT.
        if(minLower != 0 && minUpper != 0) {
            //split in 2 text for span
            //minLower

            val spannableStringLower = SpannableString(displayTextLower)

            try {
                val startIndex = displayTextLower.indexesOf(maskTextLower).last()

                //set style
                spannableStringLower.setSpan(
                    context?.let { Utils.getFontWithName(it, "roboto_black.ttf") },
                    startIndex,
                    startIndex + maskTextLower.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }catch (e: NoSuchElementException){
                Timber.e(e.localizedMessage)
            }



            // The uppercase mask is searched in the lowercased text without being lowercased
            // itself, so a mask with capital letters finds no match and this part is shown without
            // the span.
            val spannableStringUpper = SpannableString(displayTextUpper.toLowerCase(Locale.ROOT))

            try {
                val startIndex = displayTextUpper.toLowerCase(Locale.ROOT).indexesOf(maskTextUpper).last()

                //set style
                spannableStringUpper.setSpan(
                    context?.let { Utils.getFontWithName(it, "roboto_black.ttf") },
                    startIndex,
                    startIndex + maskTextUpper.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }catch (e: NoSuchElementException){
                Timber.e(e.localizedMessage)
            }


            //concatenation
            puceMinLowerTxt.text = TextUtils.concat(spannableStringLower,", ",spannableStringUpper)
            // Hidden only after the merged text is written into the lowercase row.
            puceMinUpper.visibility = View.GONE
        }

        //user ID in pwd
        puceIDinPwd.visibility = View.VISIBLE
        puceIDinPwdTxt.text = context?.let {
            Utils.spanPolice(
                it,
                getString(
                    R.string.puce_userID_partOfPwd
                ),
                getString(
                    R.string.puce_userID_partOfPwd_mask),
                "roboto_black.ttf")
        }
        //paswordSpecialChars is already in minCharSpecial

    }

    /**
     * Switches both fields together between plain text and masked characters according to the
     * checkbox's current state.
     */
    private fun showHide(){
        if (  requireView().findViewById<CheckBox>(R.id.checkBox_show_mdp2).isChecked) {
            //montrer le contenu du masque
            requireView().findViewById<EditText>(R.id.mdp_value_1).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            requireView().findViewById<EditText>(R.id.mdp_value_2).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<EditText>(R.id.mdp_value_1).transformationMethod =
                PasswordTransformationMethod.getInstance()
            requireView().findViewById<EditText>(R.id.mdp_value_2).transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }
    /**
     * Tests the rules in a fixed order (length, digits, lowercase, uppercase, special, repeats)
     * and stops at the first failure, writing only that rule's message into bad_mdp. Example: with
     * min 8, max 20, minNumber 2 and the entry "abcdefg1", the length of 8 passes, one digit is
     * fewer than 2, so PFCP_min_digits_P with "2" is shown and false is returned.
     */
    private fun checkPolicy(pwd: String,pwdPolicy: IDKPasswordPolicy):Boolean{
        // A maxLength of 0 sets no upper limit.
        if(pwd.length < pwdPolicy.minLength || (pwdPolicy.maxLength != 0 && pwd.length > pwdPolicy.maxLength)){
            // The message is PFCP_num_chars even when maxLength is 0, in which case "0" is
            // formatted as the upper bound.
            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(R.string.PFCP_num_chars,pwdPolicy.minLength.toString(), pwdPolicy.maxLength.toString())
            return false
        }
        //minNumber
        var numbers = 0
        // Char.isDigit counts any Unicode decimal digit, not only the ASCII 0 to 9.
        pwd.forEach { char ->
            if(char.isDigit()){
                numbers++
            }
        }
        if(numbers < pwdPolicy.minNumber){
            // Only the S and P strings are used here. The S2 strings shown in the dialog are never
            // chosen, so a minimum of 2 gets the plural message.
            var msg: Int = R.string.PFCP_min_digits_S
            if(pwdPolicy.minNumber == 1){
                msg = R.string.PFCP_min_digits_S
            }else{
                msg = R.string.PFCP_min_digits_P
            }
            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(msg,pwdPolicy.minNumber.toString())
            return false
        }

        //minLowercase
        var lowerCharsPwd = 0
        // isLowerCase and isUpperCase follow Unicode case, so digits, symbols and letters without
        // case count toward neither rule.
        pwd.forEach { cara ->
            if(cara.isLowerCase()){
                lowerCharsPwd++
            }
        }
        if(lowerCharsPwd < pwdPolicy.minLowerCase){
            var msg: Int = R.string.PFCP_min_lowercase_S
            if(pwdPolicy.minLowerCase == 1){
                msg = R.string.PFCP_min_lowercase_S
            }else{
                msg = R.string.PFCP_min_lowercase_P
            }
            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(msg, pwdPolicy.minLowerCase.toString())
            return false
        }

        //minUpperCase
        var upperChars = 0
        pwd.forEach { char ->
            if(char.isUpperCase()){
                upperChars++
            }
        }
        if(upperChars < pwdPolicy.minUpperCase){
            var msg: Int = R.string.PFCP_min_uppercase_S
            if(pwdPolicy.minUpperCase == 1){
                msg = R.string.PFCP_min_uppercase_S
            }else{
                msg = R.string.PFCP_min_uppercase_P
            }
            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(msg,pwdPolicy.minUpperCase.toString())
            return false
        }



        //minSpecialChars
        var specialChars = 0
        // A character counts as special only if it appears in the policy's specChars; a character
        // listed there can also count toward the digit or case rules above.
        pwd.forEach { char ->
            if(char in pwdPolicy.specChars){
                specialChars++
            }
        }
        if(specialChars <  pwdPolicy.minCharSpecial){
            var msg: Int = R.string.PFCP_min_special_S
            if(pwdPolicy.minCharSpecial == 1){
                msg = R.string.PFCP_min_special_S
            }else{
                msg = R.string.PFCP_min_special_P
            }
            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(msg,pwdPolicy.minCharSpecial.toString())
            return false
        }
        //check maxRepeatMax
        if(Utils.exceedsRepeatedChars(pwd,pwdPolicy.maxRepeatChar)){
            var msg: Int = R.string.PFCP_max_repeated_S
            if(pwdPolicy.maxRepeatChar == 1){
                msg = R.string.PFCP_max_repeated_S
            }else{
                msg = R.string.PFCP_max_repeated_P
            }

            requireView().findViewById<TextView>(R.id.bad_mdp).text = getString(msg, pwdPolicy.maxRepeatChar.toString())
            return false
        }

        // Reached only when every rule passed; bad_mdp keeps its previous text, and the callers
        // clear it when the two fields also match.
        return true

    }

    /**
     * newInstance attaches an empty arguments Bundle, which onCreate does not read.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            PwdFragment().apply {
                arguments = Bundle().apply {
               //placer les extras ici si besion
                }
            }
    }
      /**
       * Requests the policy from the SDK's enroll instance. On failure, a popup's retry action
       * calls this method again, so each retry starts a new request. On success, only a non-null
       * policy replaces pwdPolicy.
       */
      internal fun getPwdPolicy() {
        IDKSDK.getEnrollInstance().getPasswordPolicy { result: Result<IDKResponse> ->
            result.onFailure {
                // The failure is cast to IDMobileException. NETWORK_ERROR opens the network popup
                // and any other code opens the internal-error popup; both offer the same retry.
                if ((it as IDMobileException).code == ExceptionCode.NETWORK_ERROR) {
                    //Pas de connexion
                    context?.let { context ->
                        PopUpBuilder.networkError(context) {
                            getPwdPolicy()
                        }.showPopup()
                    }
                }else{
                    Timber.e(it)
                    context?.let { context ->
                        PopUpBuilder.internalError(context) {
                       getPwdPolicy()
                        }.showPopup()
                    }
                }
                // Logged for both failure kinds, after the popup has been requested.
                Timber.e(it, "Error on getpolicy")
            }
            result.onSuccess {
                val idkResponse = it as IDKResponse
                val rule = idkResponse.pwdPolicy
                // A response without a policy leaves any earlier value in place; on a first fetch
                // pwdPolicy stays null, so the watchers keep treating every entry as not ready.
                if (rule != null) {
                    // The watchers read this on the next keystroke only, so text typed before the
                    // policy arrives is not rechecked until it changes.
                    pwdPolicy=rule
                    Timber.d(pwdPolicy.toString())

                } else {
                    Timber.e("Error on getpolicy")

                }
            }
        }
    }

}
