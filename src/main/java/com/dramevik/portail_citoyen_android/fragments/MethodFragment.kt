/*
 * A fragment that shows one editable field for either an email address or a phone number, picked
 * by the ValidationType given to newInstance, and prefilled with the given value. onCreate unpacks
 * the arguments before onCreateView uses them to set the keyboard type, the title and the two
 * descriptions. Each edit is copied into the hosting ValidationActivity's email or phone property,
 * so the host must be a ValidationActivity. getField reads the field directly and works only after
 * the view exists.
 */
package com.dramevik.portail_citoyen_android.fragments

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * Bundle keys that newInstance writes and onCreate reads, so both must use the same names.
 */
const val VALIDATION_TYPE = "validation_type"
const val VALUE = "value"

class MethodFragment : Fragment(R.layout.fragment_method) {

    private lateinit var imm: InputMethodManager
    /**
     * Defaults to EMAIL only when the fragment has no arguments; otherwise onCreate overwrites it.
     */
    private var validationType: ValidationType = ValidationType.EMAIL
    /**
     * Assigned in onCreateView, so calling getField before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editText: EditText
    /**
     * Prefill text; a null value leaves the field empty, because TextView shows null as empty
     * text.
     */
    private var value: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("MethodFragment : $id")
        arguments?.let {
            // The result is cast to a non-null type, so a bundle that lacks this key makes the
            // cast throw.
            validationType = it.get(VALIDATION_TYPE) as ValidationType
            value = it.getString(VALUE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
// Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_method, container, false)
        // Throws ClassCastException under any other host, since the watcher and the edittextMail
        // hand-off need ValidationActivity's properties.
        val vActivity = activity as ValidationActivity
        imm = vActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        val methodTitleTV = root.findViewById<TextView>(R.id.validate_method_title)
        val validateMethodDescTV = root.findViewById<TextView>(R.id.validate_method_desc)
        val validateMethodDesc2TV = root.findViewById<TextView>(R.id.validate_method_desc2)

        editText = root.findViewById(R.id.updateAfs_et)
        // These when expressions have no else, so adding a ValidationType constant stops them from
        // compiling until a branch is added.
        editText.inputType =
            when (validationType) {
                // The class bits and variation bits do not overlap, so + acts as bitwise or: 0x01
                // + 0x20 gives 0x21.
                ValidationType.EMAIL -> InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                ValidationType.PHONE -> InputType.TYPE_CLASS_PHONE
            }
        // The activity receives this EditText in both modes, including PHONE.
        vActivity.edittextMail = editText
        // The text is set before the watcher is attached, so the prefilled value is not copied
        // into the activity; only later edits are.
        editText.setText(value)

        editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    Timber.d("beforeTextChanged")
                }

                // Each change pushes the whole current text, not the inserted part: typing "a"
                // then "b" stores "a", then "ab".
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Timber.d("onTextChanged $s")

                    when (validationType) {
                        ValidationType.EMAIL -> vActivity.email = s.toString()
                        ValidationType.PHONE -> vActivity.phone = s.toString()
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    Timber.d("afterTextChanged")
                }
            }
        )

        val title: String
        val desc: String
        val desc2: String
        when (validationType) {
            ValidationType.EMAIL -> {
                title = getString(R.string.validate_method_email)
                desc = getString(R.string.validate_method_desc_email)
                desc2 = getString(R.string.dont_validate_email)
            }
            ValidationType.PHONE -> {
                title = getString(R.string.validate_method_phone)
                desc = getString(R.string.validate_method_desc_phone)
                desc2 = getString(R.string.dont_validate_phone)
            }
        }
        methodTitleTV.text = title

        // The let block yields Unit rather than null, so the plain-text fallback runs only when
        // the context is null.
        context?.let { context ->
            validateMethodDescTV.text = Utils.spanColor(
                context, desc,
                getString(R.string.validate_method_desc_mask)
            )
        } ?: kotlin.run { validateMethodDescTV.text = desc }

        validateMethodDesc2TV.text = desc2

        // Focus is requested first so that the keyboard shown by the toggle types into this field.
        editText.requestFocus()
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        return root
    }

    companion object {
        /**
         * Packs the type as a Serializable together with the prefill value; the arguments bundle
         * is what onCreate reads back.
         */
        @JvmStatic
        fun newInstance(validationType: ValidationType, value: String) =
            MethodFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(VALIDATION_TYPE, validationType)
                    putString(VALUE, value)
                }
            }
    }

    /**
     * Null until setFielFragmentResultListener stores a callback.
     */
    private var mListener: FieldFragmentResult? = null

    fun setFielFragmentResultListener(callback: FieldFragmentResult) {
        this.mListener = callback
    }

    /**
     * Returns the live field text, which can differ from the value passed at creation.
     */
    fun getField(): String {
        return editText.text.toString()
    }
}
