/*
 * Builds the data of a CRT template from two TLV entries. The key reference from KeyRecordInfo is
 * tagged with the first byte of the IndirectReference tag. The SignatureAlgorithm id byte is
 * tagged with the first byte of the CryptographicMechanismReference tag. The two-argument
 * constructor always puts the key reference first, while the three-argument one picks the order
 * from the CryptoMechanism.
 */
package com.dramevik.mdw.algorithm;

import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.security.KeyRecordInfo;

public class SecurityEnvironment extends CrtTemplate {

    public SecurityEnvironment(SignatureAlgorithm signatureAlgorithm, KeyRecordInfo keyRecordInfo)
    {
        super( ByteUtils.concat(
                encodeTlvValue(IndirectReference.tag.getEncoded()[0], keyRecordInfo.getKeyRef()),
                encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], signatureAlgorithm.id)

        ));
    }

    public SecurityEnvironment(CryptoMechanism cryptoMechanism, SignatureAlgorithm signatureAlgorithm, KeyRecordInfo keyRecordInfo)
    {
        // Starts from an empty array; for any mechanism that none of the three branches below
        // matches, data is not reassigned here.
        super(new byte[]{});

        // Chip authentication puts the mechanism reference before the key reference
        if(cryptoMechanism.equals(CryptoMechanism.CHIP_AUTHENTICATION))
        {
            data = ByteUtils.concat(
                    encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], signatureAlgorithm.id),
                    encodeTlvValue(IndirectReference.tag.getEncoded()[0], keyRecordInfo.getKeyRef())
            );
        }
        else  if(cryptoMechanism.equals(CryptoMechanism.TERMINAL_AUTHENTICATION))
        {
            // Terminal and internal authentication both put the key reference first, the same
            // order the two-argument constructor uses.
            data = ByteUtils.concat(
                    encodeTlvValue(IndirectReference.tag.getEncoded()[0], keyRecordInfo.getKeyRef()),
                    encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], signatureAlgorithm.id)
            );
        }
        else  if(cryptoMechanism.equals(CryptoMechanism.INTERNAL_AUTHENTICATION))
        {
            data = ByteUtils.concat(
                    encodeTlvValue(IndirectReference.tag.getEncoded()[0], keyRecordInfo.getKeyRef()),
                    encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], signatureAlgorithm.id)
            );
        }
    }
}
