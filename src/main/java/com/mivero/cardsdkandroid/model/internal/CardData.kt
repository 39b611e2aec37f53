/*
 * Holds a card hint code; the string constructor throws JSONException if "hintCode" is missing or
 * not numeric.
 */
package com.mivero.cardsdkandroid.model.internal

import org.json.JSONObject

class CardData {
    var hintCode = 0L

    constructor()

    constructor(jsonString: String) {
        val parser = JSONObject(jsonString)
        this.hintCode = parser.getLong("hintCode")
    }
}
