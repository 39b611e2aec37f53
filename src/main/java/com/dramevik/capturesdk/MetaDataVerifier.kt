/*
 * Checks signatures against server certificates through MetaDataCryptoImpl, with every encoded
 * input decoded by the given BytesReader.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.ServerCertificates
import com.dramevik.smartsdk.error.VerificationException
import dramevik.bioserver.metadata.android.common.InvalidInputException
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException
import dramevik.bioserver.metadata.android.core.MetaDataCryptoImpl

class MetaDataVerifier(
    serverCertificates: ServerCertificates,
    private val decoder: BytesReader
) {
    private val tag = MetaDataVerifier::class.toString()
    /**
     * This is built at construction from the decoded server random and certificate list, so any
     * decoding or setup failure is thrown from the constructor.
     */
    internal val cryptoImpl =
        MetaDataCryptoImpl(
            decoder.loadBytes(serverCertificates.serverRandom),
            serverCertificates.certificates.map { contentB64 ->
                decoder.loadBytes(contentB64)
            }
        )

    val encryptedMasterSecret: ByteArray = cryptoImpl.encryptedMasterSecret

    /**
     * The input is verified as its UTF-8 bytes. Both crypto-library exceptions become a
     * VerificationException without the original cause, and a valid signature returns normally.
     */
    fun verifySignature(input: String, deviceIdSignature: String, label: String) {
        try {
            cryptoImpl.verifyMetaData(
                listOf(input.toByteArray()),
                decoder.loadBytes(deviceIdSignature),
                label
            )
        } catch (error: InvalidInputException) {
            throw VerificationException()
        } catch (error: MetaDataCryptoException) {
            throw VerificationException()
        }
    }
}
