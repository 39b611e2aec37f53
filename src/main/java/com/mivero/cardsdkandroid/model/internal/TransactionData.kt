/*
 * Parses a transaction response JSON into session fields, string arrays and nested AF suite
 * configs; absent arrays leave the empty defaults.
 */
package com.mivero.cardsdkandroid.model.internal

import org.json.JSONException
import org.json.JSONObject

class TransactionData {
    lateinit var sessionId : String
    var dataIDsToCollect = emptyArray<String>()
    var authMethods = emptyArray<String>()
    var aFSuiteConfigs = emptyArray<Array<String>>()
    var selectedAFSuite = emptyArray<String>()
    var status = 0
    lateinit var selectedAuthenticationMethod: String

    /**
     * Leaves the lateinit fields unset, so reading them before assignment throws.
     */
    constructor()

    constructor(jsonString: String) {
        val json = JSONObject(jsonString)
        // optInt and optString return 0 and empty strings for missing keys, so this constructor
        // always initialises the lateinit fields.
        status = json.optInt("Status")
        sessionId = json.optString("SessionID")


        json.optJSONArray("DataIDsToCollect")?.let {
            dataIDsToCollect = Array(it.length()) { n -> it.getString(n) }
        }

      try {
        // getJSONArray throws when the key is missing or not an array; the catch keeps authMethods
        // empty.
        json.getJSONArray("AuthMethods")?.let {
            authMethods = Array(it.length()) { n -> it.getString(n) }
        }
        }catch (e: JSONException){ }

        selectedAuthenticationMethod = json.optString("SelectedAuthenticationMethod")

        // Each element must itself be an array, so [["A","B"],["C"]] becomes two suites, while a
        // non-array element throws out of the constructor.
        json.optJSONArray("AFSuiteConfigs")?.let { superJsonArray ->
            aFSuiteConfigs = Array(superJsonArray.length()) { i ->
                superJsonArray.getJSONArray(i).let { jsonArray ->
                    Array(jsonArray.length()) { s -> jsonArray.getString(s) }
                }
            }
        }
        try {
            json.getJSONArray("SelectedAFSuite")?.let {
                selectedAFSuite = Array(it.length()) { n -> it.getString(n) }
            }
        }catch (e: JSONException){ }
    }
}
