/*
 * Builds the content bytes of a control reference template from an algorithm reference and a key
 * record. Which references are included depends on the template's purpose. Each reference is made
 * by CrtTemplate.encodeTlvValue from the first byte of its tag's encoding and a value, and the
 * pieces are joined in the order written.
 */
package com.dramevik.mdw.file.crt;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.security.KeyRecordInfo;

public class ControlReferenceTemplate extends Template {
    public ControlReferenceTemplate(CrtPurpose crtPurpose, AlgorithmReference algoRef, KeyRecordInfo kRec) {
        // Starts empty, so a purpose matching no branch below keeps zero content bytes.
        super(new byte[0]);
        if (crtPurpose.equals(CrtPurpose.EXTERNAL_ASYMMETRIC_AUTH_PK_DH)) {
            // Includes only the direct key reference, with no mechanism reference.
            bytes = CrtTemplate.encodeTlvValue(DirectReference.tag.getEncoded()[0], kRec.getKeyRef());
        } else if (crtPurpose.equals(CrtPurpose.EXTERNAL_ASYMMETRIC_AUTH_SELECT_KEY_CURRENT_SE) ||
            crtPurpose.equals(CrtPurpose.IDF_ICC_MUTUAL_AUTH_SK_SCHEME) ||
            crtPurpose.equals(CrtPurpose.SYMMETRIC_ROLE_AUTH)) {
            bytes = ByteUtils.concat(
                CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], algoRef.id),
                CrtTemplate.encodeTlvValue(DirectReference.tag.getEncoded()[0], kRec.getKeyRef())
            );
        } else if (crtPurpose.equals(CrtPurpose.INTERNAL_ASYMMETRIC_AUTH_PK_DH) || crtPurpose.equals(CrtPurpose.CLIENT_SERVER_AUTH)){
            bytes = ByteUtils.concat(
                CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], algoRef.id),
                CrtTemplate.encodeTlvValue(IndirectReference.tag.getEncoded()[0], kRec.getKeyRef())
            );
        }
    }

    /**
     * Unlike the purpose-based constructor, this puts the indirect key reference before the
     * mechanism reference.
     */
    public ControlReferenceTemplate(AlgorithmReference algoRef, KeyRecordInfo kRec) {
        super(ByteUtils.concat(
            CrtTemplate.encodeTlvValue(IndirectReference.tag.getEncoded()[0], kRec.getKeyRef()),
            CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.getEncoded()[0], algoRef.id))
            );
    }

}
