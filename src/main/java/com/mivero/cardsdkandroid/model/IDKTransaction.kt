/*
 * Describes an incoming authentication request, built through a Builder from a QR code, an app
 * intent or a push data map. Each source sets the transaction type and copies the fields it
 * carries.
 */
package com.mivero.cardsdkandroid.model

import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class IDKTransaction private constructor(
    val notificationType: IDKTransactionType?,
    val title: String?,
    val body: String?,
    val asid: String?,
    val otp: String?
) {
    /**
     * Each from* call mutates this Builder and returns it, so calls can be chained before build.
     */
    data class Builder(
        var transactionType: IDKTransactionType? = null,
        var title: String? = null,
        var body: String? = null,
        var asid: String? = null,
        var otp: String? = null
    ) {
        fun build() = IDKTransaction(transactionType, title, body, asid, otp)

        fun fromQRCode(qrCodeData: String): Builder {
            transactionType = IDKTransactionType.QR_CODE_AUTHENT
            fromJSON(qrCodeData)
            return this
        }

        /**
         * Only asid is read. Malformed JSON is logged and leaves asid unchanged, which is null for
         * a fresh Builder.
         */
        private fun fromJSON(jsonContent: String) {
            try {
                val json = JSONObject(jsonContent)
                asid = json.optString("asid")
            } catch (e: JSONException) {
                Timber.e(e, "Error in JSON content")
            }
        }

        fun fromIntent(intentContent: String): Builder {
            transactionType = IDKTransactionType.INTENT_AUTHENT
            fromJSON(intentContent)
            return this
        }

        fun fromMap(mapData: Map<String, String>): Builder {
            // Keys missing from the map leave the matching fields null.
            otp = mapData["otp"]
            // Any notificationType other than exactly "otp", including a missing key, selects
            // NOTIFICATION_AUTHENT.
            transactionType = if (mapData["notificationType"] == "otp")
                IDKTransactionType.NOTIFICATION_OTP else IDKTransactionType.NOTIFICATION_AUTHENT
            title = mapData["title"]
            body = mapData["body"]
            asid = mapData["asid"]
            return this
        }
    }
}
