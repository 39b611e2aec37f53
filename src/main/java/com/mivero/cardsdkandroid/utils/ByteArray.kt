/*
 * Renders bytes as uppercase hexadecimal, two characters per byte.
 */
package com.mivero.cardsdkandroid.utils

private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHex(): String {
    val result = StringBuffer()

    forEach {
        val octet = it.toInt()
        // Masking keeps the high nibble in range for negative bytes: -1 gives 0xF0 masked, shifted
        // to 15, so the output is "FF".
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }

    return result.toString()
}
