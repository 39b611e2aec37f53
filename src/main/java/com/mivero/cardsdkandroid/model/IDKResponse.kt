/*
 * Builds an authentication response either from explicit values or by parsing JSON. When parsing,
 * sessionId and authStatus come from top-level keys or, failing that, from
 * Content.AuthTransaction.
 */
package com.mivero.cardsdkandroid.model

import org.json.JSONObject

/**
 * This class represents the response returned
 * @param sessionId ID of the current session
 * @param authStatus Status of the current authentication
 * @param status Status code of the call
 */
class IDKResponse() {
    /**
     * Reading this throws UninitializedPropertyAccessException if no constructor set it, e.g. for
     * JSON with neither SessionID nor Content. toString reads it too.
     */
    lateinit var sessionId: String
    var authStatus: Int = 0
    var status: Int = 0
    var clufData: IDKClufData? = null
    var userAFs: AFsResult? = null
    var selectedAF: Array<String>? = null
    var pwdPolicy: IDKPasswordPolicy? = null

    constructor(sessionId: String, authStatus: Int, status: Int) : this() {
        this.sessionId = sessionId
        this.authStatus = authStatus
        this.status = status
    }

    constructor(jsonString: String) : this() {
        val jsonObj = JSONObject(jsonString)
        // Status is required: getInt throws JSONException if it is missing.
        status = jsonObj.getInt("Status")
        // A top-level SessionID wins over Content. If Content lacks AuthTransaction, getJSONObject
        // throws.
        when {
            jsonObj.has("SessionID") -> {
                sessionId = jsonObj.getString("SessionID")
            }
            jsonObj.has("Content") -> {
                sessionId = jsonObj.getJSONObject("Content")
                    .getJSONObject("AuthTransaction")
                    .optString("SessionID")
            }
        }

        when {
            // With neither AuthStatus nor Content present, authStatus stays 0.
            jsonObj.has("AuthStatus") -> {
                authStatus = jsonObj.getInt("AuthStatus")
            }
            jsonObj.has("Content") -> {
                authStatus = jsonObj.getJSONObject("Content")
                    .getJSONObject("AuthTransaction")
                    .optInt("AuthStatus")
            }
        }
    }

    override fun toString(): String {
        return "SessionID : $sessionId - AuthStatus : $authStatus - Status : $status"
    }
}
