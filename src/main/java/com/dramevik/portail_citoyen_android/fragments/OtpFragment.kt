/*
 * A fragment that collects a one-time code after an email or phone step, using the ValidationType
 * stored under its own argument key. onCreate reads the type; onCreateView then switches the
 * window to pan mode, focuses the code field, shows the keyboard and picks the title and
 * description for that type. Each edit copies the full code text into the hosting
 * ValidationActivity's otpValue, so the host must be a ValidationActivity. getOtpValue reads the
 * field and is valid only once the view exists.
 */
package com.dramevik.portail_citoyen_android.fragments

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.ValidationActivity
import com.dramevik.portail_citoyen_android.utils.Utils
import com.dramevik.portail_citoyen_android.utils.ValidationType
import timber.log.Timber

/**
 * This key differs from MethodFragment's VALIDATION_TYPE, so arguments must come from this class's
 * newInstance.
 */
const val VALIDATION_TYPE_OTP = "validation_type_otp"

class OtpFragment : Fragment() {

    private lateinit var otpValueEditText: EditText
    /**
     * Stays EMAIL only when there are no arguments.
     */
    private var validationType: ValidationType = ValidationType.EMAIL
    private lateinit var imm: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key makes this non-null cast throw.
            validationType = it.get(VALIDATION_TYPE_OTP) as ValidationType
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
// Inflate the layout for this fragment
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val root = inflater.inflate(R.layout.fragment_otp, container, false)

        val title = root.findViewById<TextView>(R.id.validate_opt_title)
        val desc = root.findViewById<TextView>(R.id.validate_otp_desc)
        // Casting to ValidationActivity throws under any other host; the watcher below writes into
        // its otpValue.
        val vActivity = activity as ValidationActivity
        imm = vActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager


        otpValueEditText = root.findViewById(R.id.otp_value_et)
        // The field takes focus before the keyboard toggle, so keystrokes land in the code field.
        otpValueEditText.requestFocus()

        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_NOT_ALWAYS
        )

        otpValueEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    Timber.d("beforeTextChanged")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Timber.d("onTextChanged $s")
                    // Stores the whole field text on each change; no length or digit check is made
                    // here.
                    vActivity.otpValue = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                    Timber.d("afterTextChanged")
                }
            }
        )

        val titleText: String
        val descText: String
        val maskText: String
        // maskText is the part of the description to color.
        when (validationType) {
            ValidationType.EMAIL -> {
                titleText = getString(R.string.validate_method_email)
                descText = getString(R.string.otp_verif_email)
                maskText = getString(R.string.otp_verif_email_mask)
            }
            ValidationType.PHONE -> {
                titleText = getString(R.string.validate_method_phone)
                descText = getString(R.string.otp_verif_phone)
                maskText = getString(R.string.otp_verif_phone_mask)
            }
        }

        // The title strings are the same ones MethodFragment uses for each type.
        title.text = titleText
        // The let block yields Unit, not null, so desc.setText runs only when there is no context.
        context?.let { context ->
            desc.text = Utils.spanColor(context, descText, maskText)
        } ?: desc.setText(descText)

        return root
    }

    companion object {
        /**
         * Stores only the type, as a Serializable, under VALIDATION_TYPE_OTP.
         */
        @JvmStatic
        fun newInstance(validationType: ValidationType) =
            OtpFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(VALIDATION_TYPE_OTP, validationType)
                }
            }
    }

    /**
     * Reads the current field text; it throws if called before onCreateView has assigned the
     * field.
     */
    fun getOtpValue(): String {
        return otpValueEditText.text.toString()
    }
}
