/*
 * Shows an on-screen keypad for entering a 4-digit PIN or a 6-digit CAN and fills a row of
 * indicator images as digits are tapped. onCreate reads the title, content and keyboard-type
 * extras and loads the key layout from the pin_config.json asset. It then builds the indicator row
 * and binds the keys to a grid whose PinAdapter callback is updatePin. updatePin collects digits
 * in keyClicked and marks the matching indicator. Once pinCount digits are in, it stores them in
 * SessionDatas under "PIN", calls updateFLowAfterPin and finishes with RESULT_OK.
 */
package com.mivero.cardsdkandroid.keyboard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.mivero.cardsdkandroid.AuthentSDKFactory
import com.mivero.cardsdkandroid.AuthentSDKImpl
import com.mivero.cardsdkandroid.R
import com.mivero.cardsdkandroid.keyboard.adapters.PinAdapter
import com.mivero.cardsdkandroid.keyboard.enums.KeyBoardType
import com.mivero.cardsdkandroid.keyboard.model.Key
import com.mivero.cardsdkandroid.keyboard.model.KeyConfig
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.utils.Utils
import timber.log.Timber

class KeyboardActivity : AppCompatActivity() {

    private var keyConfig: KeyConfig? = null
    private var pins_layout: LinearLayout? = null
    /**
     * Entered digit keys in tap order; its size is the 1-based position of the last filled
     * indicator.
     */
    private val keyClicked = ArrayList<Key>()
    /**
     * Stays 4 when no keyboard-type extra is given; it sets both the number of indicators and the
     * number of digits needed.
     */
    private var pinCount: Int = 4

    companion object {
        const val TITLE_CONTEXT_EXTRA_KEY = "TITLE_CONTEXT_EXTRA_KEY"
        const val CONTENT_CONTEXT_EXTRA_KEY = "CONTENT_CONTEXT_EXTRA_KEY"
        const val KEYBOARD_TYPE_EXTRA_KEY = "KEYBOARD_TYPE_EXTRA_KEY"
        const val PIN_RESULT_EXTRA_KEY = "PIN_RESULT_EXTRA_KEY"
    }

    private val TAG = "KeyboardActivity"
    private var currentKeyboardType = KeyBoardType.PIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyboard)
        supportActionBar?.hide()

        val title = findViewById<TextView>(R.id.context_title)
        if (intent.hasExtra(TITLE_CONTEXT_EXTRA_KEY)) {
            val myTitle = intent.getStringExtra(TITLE_CONTEXT_EXTRA_KEY)
            Timber.d("myTitle : $myTitle")
            title.text = myTitle
        }

        val content = findViewById<TextView>(R.id.context_content)
        if (intent.hasExtra(CONTENT_CONTEXT_EXTRA_KEY)) {
            content.text = intent.getStringExtra(CONTENT_CONTEXT_EXTRA_KEY)
        }

        if (intent.hasExtra(KEYBOARD_TYPE_EXTRA_KEY)) {
            val key = intent.getSerializableExtra(KEYBOARD_TYPE_EXTRA_KEY)
            currentKeyboardType = key as KeyBoardType
            // A PIN has 4 digits, a CAN has 6
            pinCount = if (currentKeyboardType == KeyBoardType.PIN) 4 else 6
        }

        val json = Utils.getJsonObjectFromAsset(applicationContext, "pin_config.json")

        // When the asset can't be read, builder is null and so keyConfig stays null.
        val builder = if (json != null) KeyConfig.Builder().fromJson(json) else null

        // The PIN layout comes from buildWithRandom, while the CAN layout comes from plain build.
        keyConfig = when (currentKeyboardType) {
            KeyBoardType.PIN -> builder?.buildWithRandom()
            KeyBoardType.CAN -> builder?.build()
        }

        pins_layout = findViewById(R.id.pins_layout)
        // Must run after pins_layout is assigned, because populatePins adds its views through
        // pins_layout.
        populatePins()
        val gridView = findViewById<GridView>(R.id.a_grid_view)
        gridView.numColumns = keyConfig!!.numColumn
        gridView.adapter = keyConfig?.keys?.let {
            PinAdapter(
                applicationContext,
                it
            ) { theKey ->
                updatePin(theKey)
            }
        };
    }

    fun populatePins() {
        // Adds one unchecked ImageView per expected digit, padded on every side by 10 dp converted
        // to pixels.
        for (i in 1..pinCount) {
            val imgView = ImageView(applicationContext)
            imgView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            updateImgOfPin(imgView, false)
            val size = Utils.getSizeInDP(applicationContext, 10).toInt()
            imgView.setPadding(size, size, size, size)
            pins_layout?.addView(imgView)
        }
    }

    fun updatePin(theKey: Key) {
        val keyValue = theKey.value
        // Only keys valued 0 to 9 grow keyClicked; action keys never count toward pinCount.
        if (keyValue in 0..9) {
            keyClicked.add(theKey)
        } else if (keyValue == -1) {
            // Action keys carry the value -1 and are identified by their label
            when (theKey.text) {
                "Annuler" -> finish()
                "Effacer" -> razPinView()
            }
        }

        // Runs for every key, action keys included. After a third digit the size is 3, so the
        // third indicator is filled. After "Effacer" the size is 0, which no indicator position
        // matches, so nothing changes.
        updateImgAtPosition(keyClicked.size, theKey)

        // For PIN keys 1, 2, 3, 4, the stored value is "1234".
        if (keyClicked.size == pinCount) {

            (SessionDatas.getInstance()
                .datas).put(
                "PIN",
                keyClicked.map { it.value }
                    .joinToString(""))

            val impl = AuthentSDKFactory.getAuthentSDK() as AuthentSDKImpl
            impl.updateFLowAfterPin()
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    fun updateImgOfPin(imgView: ImageView, isSelected: Boolean) {
        if (isSelected) {
            imgView.setImageResource(R.drawable.baseline_radio_button_checked_white_36)
        } else {
            imgView.setImageResource(R.drawable.baseline_radio_button_unchecked_white_36)
        }
    }

    /**
     * Unchecks every indicator and empties keyClicked, so the next digit fills the first indicator
     * again.
     */
    fun razPinView() {
        pins_layout?.children!!.forEach {
            updateImgOfPin(
                it as ImageView, false
            )
        }
        keyClicked.clear()
    }

    fun updateImgAtPosition(position: Int, key: Key) {
        // Counts from 1 to line up with keyClicked.size. return@forEach ends only the current
        // iteration, and later children carry larger counts that never match.
        var count = 1
        pins_layout!!.children.forEach {
            if (count++ == position) {
                // A PIN shows a checked radio image, while a CAN shows the tapped key's own image.
                when (currentKeyboardType) {
                    KeyBoardType.PIN -> updateImgOfPin(it as ImageView, true)
                    KeyBoardType.CAN -> updateImgOfCan(it as ImageView, key)
                }
                return@forEach
            }
        }
    }

    fun updateImgOfCan(imgView: ImageView, key: Key) {
        // Strips the PNG data-URI prefix, decodes the remaining Base64 text to bytes, and turns
        // those bytes into a bitmap.
        val decodedString: ByteArray =
            Base64.decode(key.img.replace("data:image/png;base64,", ""), Base64.DEFAULT)
        val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        imgView.setImageBitmap(decodedByte)
    }
}
