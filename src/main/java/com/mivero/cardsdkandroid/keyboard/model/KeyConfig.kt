/*
 * Holds a keypad layout as a column count and an ordered key list, filled from JSON through the
 * nested Builder. build or buildWithRandom wraps the builder's list itself, not a copy. It may
 * shuffle that list, then always adds two label-only control keys.
 */
package com.mivero.cardsdkandroid.keyboard.model

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

class KeyConfig (
    val numColumn: Int,
    var keys: ArrayList<Key>
){
    private val TAG = "PinConfig"
    fun addCleanAndAnnulElement() {
        // Needs at least nine keys or add throws IndexOutOfBoundsException. With ten digit keys,
        // Effacer lands at index 9, the last digit moves to 10 and Annuler ends at 11.
        keys.add(9, Key("",-1, "Effacer"))
        keys.add(Key("", -1, "Annuler"))
    }

    fun randomizeKeys(){
        val pads : ArrayList<Key> = ArrayList(keys.size);
        // The range is fixed at the starting size, so each pass moves one random key into pads
        // until the old list is empty. The result is a random permutation.
        for (i: Int in 0 until keys.size) {
            val item = keys.random()
            pads.add(item)
            keys.remove(item)
        }
        keys = pads
    }

    data class Builder(
        var numColumn: Int = 0,
        var keys: ArrayList<Key>? = null
    ) {

        private val TAG = "PinConfig-Builder"

        fun build(): KeyConfig? {
            if (keys == null) return null

            val result = KeyConfig(numColumn, keys!!)
            result.addCleanAndAnnulElement()
            return result
        }

        fun buildWithRandom(): KeyConfig? {
            if (keys == null) return null

            val result = KeyConfig(numColumn, keys!!)
            // Shuffling before adding the control keys keeps them at fixed positions.
            result.randomizeKeys()
            result.addCleanAndAnnulElement()
            return result
        }

        fun fromJson(jsonObject: JSONObject): Builder? {
            Log.d(TAG,"fromJSONObject")
            numColumn = jsonObject.getInt("column")
            keys = ArrayList()
            val jsonPins = jsonObject.getJSONArray("pins")
            for (i: Int in 0 until jsonPins.length()) {
                val jsonPin = jsonPins.getJSONObject(i)
                // A missing value becomes -1 and a missing text becomes an empty string, while a
                // missing img throws JSONException.
                keys!!.add(Key(jsonPin.getString("img"), jsonPin.optInt("value", -1), jsonPin.optString("text")))
            }
            Log.d(TAG,"pin size : ${keys!!.size}")
            return this
        }
    }
}
