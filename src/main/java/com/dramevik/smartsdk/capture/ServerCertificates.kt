/*
 * Pairs a server random string with a list of certificate strings.
 */
package com.dramevik.smartsdk.capture

public data class ServerCertificates(
    val serverRandom: String,
    val certificates: List<String>
)
