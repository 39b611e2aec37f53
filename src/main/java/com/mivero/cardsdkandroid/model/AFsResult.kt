/*
 * Parses an authentication-factor JSON response into a list of IDStatus entries, plus the required
 * Result string and the optional UserStatus string.
 */
package com.mivero.cardsdkandroid.model

import com.mivero.cardsdkandroid.utils.OTPType
import java.io.Serializable
import org.json.JSONObject

class AFsResult(jsonString: String) : Serializable {

    var afs: ArrayList<IDStatus> = ArrayList()
    var result: String
    var userStatus: String

   init {
        val jsonObject = JSONObject(jsonString)

        val idsStatus = jsonObject.optJSONObject("IDsStatus")
        if(idsStatus != null){
            var idsEmail = idsStatus.optJSONObject("EMAIL")
            if(idsEmail != null) this.afs.add(IDStatus(idsEmail)!!)

            var idsPhone = idsStatus.optJSONObject("PHONENUMBER")
            if(idsPhone != null) this.afs.add(IDStatus(idsPhone)!!)

        }
        else
        {
            // With no IDsStatus object, afs gets one placeholder per OTP type, each with empty
            // status and value.
            this.afs.add(IDStatus(OTPType.EMAIL,"",""))
            this.afs.add(IDStatus(OTPType.PHONENUMBER,"",""))
        }


        // getString throws JSONException if Result is absent; optString gives an empty UserStatus
        // instead.
        result = jsonObject.getString("Result")
        userStatus = jsonObject.optString("UserStatus")
    }
}
