/*
 * Carries raw capture metadata and encrypts it for a list of certificates.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

import com.dramevik.capturesdk.BytesReader
import dramevik.bioserver.metadata.android.common.InvalidInputException
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException
import dramevik.bioserver.metadata.android.core.MetaDataCryptoImpl

class Metadata(
    val data: ByteArray,
    private val decoder: BytesReader
) {

    /**
     * Decodes each certificate string and the random value with the decoder. The decoded random
     * bytes become the master secret, and the decoded certificates keep their input order. It then
     * builds the crypto object from these and returns the encrypted metadata together with the
     * encrypted master secret.
     */
    @Throws(InvalidInputException::class, MetaDataCryptoException::class)
    fun encrypt(random: String, certificates: List<String>): EncryptedData {

        val bcpkisCertificates: ArrayList<ByteArray?> = ArrayList(certificates.size)
        for (cert in certificates) {
            bcpkisCertificates.add(decoder.loadBytes(cert))
        }
        val masterSecretValue = decoder.loadBytes(random)
        val metaDataCrypto = MetaDataCryptoImpl(masterSecretValue, bcpkisCertificates)
        val encryptedMasterSecret = metaDataCrypto.encryptedMasterSecret
        val encryptedMetaData = metaDataCrypto.getEncryptedMetaData(data)
        return EncryptedData(encryptedMetaData, encryptedMasterSecret)
    }
}
