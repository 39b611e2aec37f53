/*
 * Wraps one SharedPreferences file with small get, put and remove helpers. The file name defaults
 * to authSDK-pref and the mode to 0, which is the value of Context.MODE_PRIVATE. getInstance keeps
 * a single instance once it is first called. Writes use apply, so memory updates at once and disk
 * updates later in the background.
 */
package com.mivero.cardsdkandroid.managers

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceManager(
    var context: Context,
    var pref_name: String? = null,
    var pref_mode: Int? = null
) {

    private val sharedPref: SharedPreferences
    init {
        if (pref_name == null) this.pref_name = DEFAULT_PREF_NAME
        if (pref_mode == null) this.pref_mode = PRIVATE_MODE

        sharedPref = this.context.getSharedPreferences(this.pref_name, this.pref_mode!!)
    }

    companion object {
        private const val PRIVATE_MODE = 0
        private const val DEFAULT_PREF_NAME = "authSDK-pref"
        private var instance: SharedPreferenceManager? = null
        const val MOBILE_ID_KEY = "Mobile_Id"

        /**
         * Only the first call's context and pref_name take effect. Later arguments are ignored
         * once the instance exists.
         */
        fun getInstance(
            context: Context,
            pref_name: String? = null
        ): SharedPreferenceManager {
            if (instance == null) {
                instance = SharedPreferenceManager(context, pref_name)
            }
            return instance!!
        }
    }

    fun putInt(key: String, value: Int?){
        // A null value writes nothing and keeps any stored value.
        if (value == null) return
        val editor = sharedPref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String, defaultValue: Int) : Int {
        return sharedPref.getInt(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        val editor = sharedPref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // A missing key returns defaultValue.
        return sharedPref.getString(key, defaultValue)!!
    }

    fun removeValue(key: String) {
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()
    }
}
