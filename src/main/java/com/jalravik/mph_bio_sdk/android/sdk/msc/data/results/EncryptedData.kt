/*
 * Pairs encrypted metadata with its encrypted master secret, as returned by Metadata.encrypt.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

data class EncryptedData (
    val data: ByteArray,
    val encryptedMaster: ByteArray
){
    /**
     * Compares array contents, because the generated data-class equality would compare the arrays
     * by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncryptedData

        if (!data.contentEquals(other.data)) return false
        if (!encryptedMaster.contentEquals(other.encryptedMaster)) return false

        return true
    }

    /**
     * Combines the content hashes with the factor 31 so that the result agrees with equals.
     */
    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + encryptedMaster.contentHashCode()
        return result
    }
}
