/*
 * Wraps one Android SharedPreferences file with typed get and put helpers. The file is opened once
 * in the constructor and shared by every method through sharedPref. Each put edits and applies a
 * single key. Maps are stored as JSON object text through putString and rebuilt by getMap. The
 * companion keeps one process-wide instance and the key names that callers pass in.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class SharedPreferenceManager(
    var context: Context,
    private var pref_name: String? = null,
    private var pref_mode: Int? = null
) {
    private val sharedPref: SharedPreferences

    init {
        // Null arguments are replaced by defaults before the file is opened, so the pref_mode!!
        // below always has a value.
        if (this.pref_name == null) this.pref_name = DEFAULT_PREF_NAME
        if (this.pref_mode == null) this.pref_mode = PRIVATE_MODE

        sharedPref = context.getSharedPreferences(this.pref_name, this.pref_mode!!)
    }

    fun putInt(key: String, value: Int?) {
        // A null value returns without writing, so any value already stored under the key is kept.
        if (value == null) {
            return
        }

        val editor = sharedPref.edit()
        editor.putInt(key, value)
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getInt in this process already sees the new value.
        editor.apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPref.getInt(key, defaultValue)
    }

    fun putBool(key: String, value: Boolean) {
        Timber.d("---> putBool for key $key")
        val editor = sharedPref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBool(key: String, defaultValue: Boolean): Boolean {
        Timber.d("---> getBool for key $key")
        val b = sharedPref.getBoolean(key, defaultValue)
        Timber.d("<--- getBool return $b")
        return b
    }

    fun putString(key: String, value: String) {
        val editor = sharedPref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun putStringSet(key: String, value: Set<String>) {
        val editor = sharedPref.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        return sharedPref.getStringSet(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String): String {
        // A missing key returns the non-null defaultValue.
        return sharedPref.getString(key, defaultValue)!!
    }

    /**
     * The map becomes JSON object text stored as a plain string under the key, and getMap reads it
     * back.
     */
    fun putMap(key: String, map: HashMap<String, String>) {
        val jsonObject = JSONObject(map)
        putString(key, jsonObject.toString())
    }

    @Throws(JSONException::class)
    fun getMap(key: String): Map<String, String> {
        // A missing key reads as "" and gives an empty map; any other stored text must parse as a
        // JSON object, or the JSONException reaches the caller.
        val json: String = getString(key, "")
        Timber.d("map : $json")
        return if (json.isEmpty()) {
            emptyMap()
        } else {
            val jsonObject = JSONObject(json)
            val map = HashMap<String, String>()
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns non-string JSON values into text, so a stored number 5 comes
                // back as "5".
                val value = jsonObject.optString(key)
                map[key] = value
            }
            map
        }
    }

    companion object {
        private const val PRIVATE_MODE = 0
        private var instance: SharedPreferenceManager? = null
        private const val DEFAULT_PREF_NAME = "portails-prefs"

        fun getInstance(
            context: Context,
            pref_name: String? = null
        ): SharedPreferenceManager {
            Timber.d("--> getInstance")
            // Only the first call creates the instance; later calls return it whatever context or
            // pref_name they pass. pref_mode is never passed here, so the shared instance always
            // uses PRIVATE_MODE.
            if (instance == null) {
                Timber.d("--- instance is null")
                instance = SharedPreferenceManager(context, pref_name)
            }
            return instance!!
        }

        const val LAUNCHED_BY_INTENT_KEY = "LAUNCHED_BY_INTENT_KEY"
        var ETAPE_MAIL_TEL = 0
        var LAST_MAJ = "LAST_MAJ"
        var DONT_SHOW_INFO_QRCODE = "DONT_SHOW_INFO_QRCODE"
        var DONT_SHOW_INFO = "DONT_SHOW_INFO"
        var DONT_SHOW_INFO_CHANGE_MAIL_TEL = "DONT_SHOW_INFO_CHANGE_MAIL_TEL"
        var DONT_SHOW_INFO_MDP = "DONT_SHOW_INFO_MDP"
        var DONT_SHOW_INFO_PIN = "DONT_SHOW_INFO_PIN"
        var DO_TUTO = "DO_TUTO"
        var ONE_PIN = "ONE_PIN"
        const val CLUF = "CLUF"
        var IS_ENROLLED_KEY = "IS_ENROLLED_KEY"
        const val REQUEST_NUMBER = ""
        var FIRST_IS_V1 = "FIRST_IS_V1"
        var FIRST_IS_V2 = "FIRST_IS_V2"
        var HAD_RESET_PIN = "HAD_RESET_PIN"
        var MADE_RECO_ONCE = "MADE_RECO_ONCE"
    }
}
