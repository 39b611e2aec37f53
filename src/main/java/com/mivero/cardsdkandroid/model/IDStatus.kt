/*
 * Holds the type, status and optional value of one user identifier. When parsed from JSON, any
 * Type other than "EMAIL" maps to PHONENUMBER.
 */
package com.mivero.cardsdkandroid.model

import com.mivero.cardsdkandroid.utils.OTPType
import java.io.Serializable
import org.json.JSONObject

class IDStatus(var type: OTPType, var status:String, var value:String?) : Serializable {

    constructor(jsonString: String) : this(JSONObject(jsonString))
    constructor(jsonObject: JSONObject) : this(
        if (jsonObject.getString("Type") == "EMAIL") OTPType.EMAIL else OTPType.PHONENUMBER,
        jsonObject.getString("Status"),
        jsonObject.optString("Value")
    )
}
