/*
 * Collects an operation code typed by the user and forwards it to the next step of the current
 * journey. A ParcoursStepChecker must arrive in the "stepper" extra, since onCreate casts it
 * unconditionally and uses it for the screen title. The keyboard opens on the code field at start.
 * It closes on submit, on the back arrow, on back press, and when a touch lands outside the
 * focused field. A valid code moves on with the stepper and code attached. An invalid one
 * re-enables the button and shows an error text.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import timber.log.Timber
import java.util.regex.Pattern

class OperationCodeActivity : AppCompatActivity() {
    private lateinit var operationCode: String
    private lateinit var imm: InputMethodManager

    /**
     * This default is replaced in onCreate by the stepper from the launching intent.
     */
    private var stepper = ParcoursStepChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_operation_code)
        supportActionBar?.hide()
        findViewById<Button>(R.id.button_operation).isEnabled = true

        stepper = intent?.getSerializableExtra("stepper") as ParcoursStepChecker
        // The title resource comes from the journey type and is formatted with the co_top_title
        // string.
        findViewById<TextView>(R.id.titleBar_opcode).setText(
            getString(
                stepper.getTitle(stepper.parcours.toString()),
                getString(R.string.co_top_title)
            )
        )
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested first so that showSoftInput has the field as its target.
        findViewById<EditText>(R.id.editText_operation).requestFocus()
        imm.showSoftInput(findViewById<EditText>(R.id.editText_operation), 0)


        findViewById<Button>(R.id.button_operation).setOnClickListener {
            // The button stays disabled after a valid submit and is re-enabled only when
            // validation fails, so the user can correct the code.
            findViewById<Button>(R.id.button_operation).isEnabled = false
            imm.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.editText_operation).windowToken,
                0
            )
            operationCode = findViewById<EditText>(R.id.editText_operation).text.toString()

            if (isValidOperationCode(operationCode)) {
                val intent =
                    stepper.goToNextStep(stepper, this).putExtra("operation_code", operationCode)
                        .putExtra("stepper", stepper)
                        .putExtra("FOR_ENROLLMENT_KEY", false)
                startActivity(intent)
                finish()
            } else {
                runOnUiThread {
                    findViewById<Button>(R.id.button_operation).isEnabled = true
                    findViewById<TextView>(R.id.desc_operation).text =
                        getString(R.string.bad_opCode)
                }
            }
        }

        // The arrow disables itself so repeated taps cannot start MainActivity more than once.
        findViewById<ImageView>(R.id.retour_operation).setOnClickListener {
            findViewById<ImageView>(R.id.retour_operation).isEnabled = false
            imm.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.editText_operation).windowToken,
                0
            )
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Hides the keyboard when a finger lifts or moves outside the focused EditText, leaving
     * editors whose class is under android.webkit untouched.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText) {
            val componentName = view::class.java.name
            if (!componentName.startsWith("android.webkit.")) {
                val scrollCoords = IntArray(2)
                view.getLocationOnScreen(scrollCoords)
                // The raw screen coordinate is shifted into the field's parent coordinates. For
                // example, left=40, screen x=100 and rawX=90 give 90+40-100=30. That is below 40,
                // so the touch counts as outside.
                val x = ev.rawX + view.getLeft() - scrollCoords[0]
                val y = ev.rawY + view.getTop() - scrollCoords[1]
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        this.window.decorView.applicationWindowToken, 0
                    )
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * matches() requires the whole input to fit the pattern. "++AB12345678" is accepted, while
     * "ab12345678" or an eleven-character code is rejected.
     */
    private fun isValidOperationCode(operation: String): Boolean {
        val pattern = Pattern.compile("[+]*[0-9A-Z]{10}") // optional leading "+" then 10 digits or uppercase letters
        val matcher = pattern.matcher(operation)
        return matcher.matches()
    }

    override fun onBackPressed() {
        // Default back handling runs first, and then the keyboard is hidden and MainActivity is
        // started in place of this screen.
        super.onBackPressed()
        Timber.d("onBackPressed")
        imm.hideSoftInputFromWindow(
            findViewById<EditText>(R.id.editText_operation).windowToken,
            0
        )
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
