/*
 * Converts raw byte arrays to and from hex strings, character lists, text without zero bytes,
 * integer lists and bitmaps. Every helper is a companion function that keeps no state and returns
 * a new string or collection; the only shared value is the fixed hex digit table.
 */
package com.dramevik.portail_citoyen_android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class UtilsNFC {
    companion object {
        private val HEX_CHARS_ARRAY = "0123456789ABCDEF".toCharArray()
        fun ByteArray.toBitmap(): Bitmap =
            BitmapFactory.decodeByteArray(this, 0, size)
        /**
         * Keeps the last four characters, so a hex response ending in 9000 gives 9000; input
         * shorter than four characters comes back whole.
         */
        fun responseStatus (status: String) = status.takeLast(4)
        fun toIntArray(byteArray: ByteArray): ArrayList<Int> {
            val intArrayList = ArrayList<Int>()
            for (byte in byteArray) {
                intArrayList.add(byte.toInt())
            }
            return intArrayList
        }
        fun byteToCharArray(byteArray: ByteArray): ArrayList<Char> {
            val charArrayList = ArrayList<Char>()
            for (byte in byteArray) {
                if (byte.toInt() != 0)
                    charArrayList.add(byte.toChar())
            }
            return charArrayList
        }
        /**
         * Zero bytes are skipped, so zero padding never reaches the returned string.
         */
        fun byteToASCII(byteArray: ByteArray) : String {
            var finalString = ""
            for (byte in byteArray) {
                if (byte.toInt() != 0)
                    finalString += byte.toChar()
            }
            return finalString
        }
        fun toCharArray(intArray: ArrayList<Int>): ArrayList<Char> {
            val charArrayList = ArrayList<Char>()
            for (int in intArray) {
                charArrayList.add(int.toChar())
            }
            return charArrayList
        }
        fun decodeHex(hex: String) = hex.decodeHex()
        /**
         * Each pair of characters is parsed in base 16: FF gives 255, which is stored as byte -1.
         * An odd length fails the check, and a pair that is not hex throws from toInt.
         */
        @JvmName("decodeHexString")
        fun String.decodeHex(): ByteArray {
            check(length % 2 == 0) { "Must have an even length" }

            return chunked(2)
                .map { it.toInt(16).toByte() }
                .toByteArray()
        }
        fun toHex(byteArray: ByteArray): String {
            val result = StringBuffer()

            byteArray.forEach {
                // Masking removes the sign extension. For 0xAB (-85) the high nibble is 0xA0 ushr
                // 4 = 10 and the low nibble is 11, which gives AB.
                val octet = it.toInt()
                val firstIndex = (octet and 0xF0).ushr(4)
                val secondIndex = octet and 0x0F
                result.append(HEX_CHARS_ARRAY[firstIndex])
                result.append(HEX_CHARS_ARRAY[secondIndex])
            }

            return result.toString()
        }
    }
}
