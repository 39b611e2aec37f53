/*
 * Declares the operations only. getEncryptedMetaData comes with and without a headers string.
 * verifyMetaData checks a MAC over a list of byte arrays plus additional data and returns nothing,
 * so a failure can only surface as one of its exceptions.
 */
package dramevik.bioserver.metadata.android.common;

import java.util.List;

/**
 * Protects capture metadata for the biometric server: a master secret encrypted to the server's
 * key, then the metadata encrypted and MACed with the session keys derived from it.
 */
public interface MetaDataCrypto {
    byte[] getEncryptedMasterSecret() throws MetaDataCryptoException;

    byte[] getEncryptedMetaData(byte[] metaData) throws InvalidInputException, MetaDataCryptoException;

    byte[] getEncryptedMetaData(byte[] metaData, String headers) throws InvalidInputException, MetaDataCryptoException;

    void verifyMetaData(List<byte[]> data, byte[] mac, String additionalData)
            throws InvalidInputException, MetaDataCryptoException;
}
