/*
 * Models a server response in which every field has a default except token, so the companion
 * factory is the one-call way to build an empty instance. It passes a Token built from null,
 * "bearer" and null.
 */
package com.dramevik.portail_citoyen_android.utils

/**
 * Data class of server's response
 */

data class RespFromServer (
    var command: String? = null,
    var session_id: String? = null,
    var cryptogram: String? = null,
    var data: String? = null,
    var config: Map<String, String>? = emptyMap(),
    var method_allowed: List<String> = emptyList(),
    var number_of_file: Int? = 1,
    var asid: String? = null,
    var state: String? = null,
    var token: Token,
    var result: String? = null,
    var status: Int? = null,
    var result_msg: String? = null,
    var cnie: String? = null,
    val operationCode: String? = null,
    val type: String? = null,
    val version: Version = Version(null, false),
) {
    companion object {
        /**
         * Returns a blank response to fill in later. Its config, method_allowed and number_of_file
         * start as an empty map, an empty list and 1 rather than null.
         */
        fun initRespFromServer(): RespFromServer {
            return RespFromServer(
                token = Token(null, "bearer", null)
            )
        }
    }
}
