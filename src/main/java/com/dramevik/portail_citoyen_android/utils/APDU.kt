/*
 * Holds one smart-card command's header bytes, expected length and optional data.
 */
package com.dramevik.portail_citoyen_android.utils

class APDU(
    val CLA: Byte,
    val INS: Byte,
    val P1: Byte,
    val P2: Byte,
    val Le: Byte,
    Data: ByteArray? = null
){
    var Data : ByteArray? = null
    init {
        this.Data = Data
    }
}
