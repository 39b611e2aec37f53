/*
 * Builds the value of an authentication control reference template from a purpose, an algorithm
 * reference and a key record. For certificate verification the value is a mechanism-reference TLV
 * carrying algRef.id followed by a direct key-reference TLV carrying the record's key reference.
 * For data signature the second TLV is an indirect key reference instead. Any other purpose leaves
 * the value empty.
 */
package com.dramevik.mdw.file.crt;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.security.KeyRecordInfo;

public final class AuthTemplate extends Template {

    /**
     * Authentication Template
     * @param purpose purpose of the template
     * @param algRef algorithm reference
     * @param ki key record providing the key reference
     */
    public AuthTemplate(final CrtPurpose purpose, final AlgorithmReference algRef, final KeyRecordInfo ki) {
        // Only the two purposes below assign bytes, so for any other purpose the template keeps
        // what this empty array gives it.
        super(new byte[0]);

        // Certificate Verification
        if (purpose.equals(CrtPurpose.CERTIFICATE_VERIFICATION)) {
            // Algorithm Reference and direct key reference
            this.bytes = ByteUtils.concat(CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.toBytes()[0], algRef.id),
                    CrtTemplate.encodeTlvValue(DirectReference.tag.toBytes()[0], ki.getKeyRef()));

            // Data Signature
        } else if (purpose.equals(CrtPurpose.DATA_SIGNATURE)) {
            // Algorithm Reference and indirect key reference
            this.bytes = ByteUtils.concat(CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.toBytes()[0], algRef.id),
                    CrtTemplate.encodeTlvValue(IndirectReference.tag.toBytes()[0], ki.getKeyRef()));
        }
    }
}
