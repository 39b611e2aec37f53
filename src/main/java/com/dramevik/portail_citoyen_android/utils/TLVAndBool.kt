/*
 * Pairs a TLV with a flag telling whether findTag matched it.
 */
package com.dramevik.portail_citoyen_android.utils

data class TLVAndBool(
    var tlv: TLV = TLV(
        tagLen = 0,
        tag = ArrayList(),
        valueLen = 0,
        value = ArrayList()
    ),
    var found: Boolean = false
)
