/*
 * Reads the password rules from the authpasswordpolicypfcp object of a JSON response into plain
 * fields.
 */
package com.mivero.cardsdkandroid.model

import org.json.JSONObject

class IDKPasswordPolicy(jsonString: String) {

    var maxRepeatChar: Int = 0
    var maxLength: Int = 0
    var minLowerCase: Int = 0
    var minNumber: Int = 0
    var minLength: Int = 0
    var minCharSpecial: Int = 0
    var minUpperCase: Int = 0
    var specChars:String = ""


    init {
        // getJSONObject throws JSONException if that object is missing. Each optInt below falls
        // back to 0 and optString to an empty string when its key is absent.
        val pwdPolicies = JSONObject(jsonString).getJSONObject("authpasswordpolicypfcp")
        maxRepeatChar = pwdPolicies.optInt("maxconsecutivelyrepeating")
        maxLength = pwdPolicies.optInt("maxpwdlength")
        minLowerCase = pwdPolicies.optInt("minlowercase")
        minNumber = pwdPolicies.optInt("minnumerical")
        minLength = pwdPolicies.optInt("minpwdlength")
        minCharSpecial = pwdPolicies.optInt("minspecial")
        minUpperCase = pwdPolicies.optInt("minuppercase")
        specChars = pwdPolicies.optString("specchars")
    }
}
