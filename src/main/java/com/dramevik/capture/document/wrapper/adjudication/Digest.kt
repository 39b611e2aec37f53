/*
 * Computes SHA-256 digests and prints bytes as lowercase two-digit hex strings.
 */
package com.dramevik.capture.document.wrapper.adjudication

import java.security.MessageDigest

internal fun ByteArray.sha256(): ByteArray {
    val md = MessageDigest.getInstance("SHA-256")
    md.update(this)
    return md.digest()
}

/**
 * %02x on a Byte formats it as an unsigned value, so a negative byte still gives exactly two
 * characters, for example ff.
 */
internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
