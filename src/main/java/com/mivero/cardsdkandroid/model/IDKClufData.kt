package com.mivero.cardsdkandroid.model

import com.mivero.cardsdkandroid.exceptions.IDKJSONException
import org.json.JSONObject

/**
 * Model class for CLUF data
 * @param text Text content
 * @param format Format of the content
 */
class IDKClufData {
    var text: String
    var format: String

    constructor(text: String, format: String) {
        this.text = text
        this.format = format
    }

    constructor(jsonObject: JSONObject) {
        // Both keys are checked up front so a missing field surfaces as IDKJSONException instead
        // of a generic JSONException.
        if (!jsonObject.has("Text") || !jsonObject.has("Format")) {
            throw IDKJSONException("Text and / or Format not found in json response")
        }
        this.text = jsonObject.getString("Text")
        this.format = jsonObject.getString("Format")
    }
}
