package com.dramevik.smartsdk.capture.results

/**
 * A wrapper class for encrypted metadata.
 */
class EncryptedMetadata(data: ByteArray) {

    /**
     * Copied on construction so later changes to the caller's array cannot alter the stored
     * metadata.
     */
    private val metadata = data.copyOf()

    /**
     * Acquire a byte[] with encrypted data
     * @return a copy of the encrypted metadata
     */
    fun getEncryptedData(): ByteArray {
        // Returns a fresh copy each call, so callers cannot modify the stored bytes.
        return metadata.copyOf()
    }
}
