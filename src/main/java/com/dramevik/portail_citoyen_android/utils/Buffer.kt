/*
 * Pairs a mutable byte array with a mutable Int length.
 */
package com.dramevik.portail_citoyen_android.utils

data class Buffer(
    var buffer : ByteArray,
    var len : Int
)
