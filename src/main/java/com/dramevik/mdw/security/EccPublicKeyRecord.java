/*
 * Wraps an elliptic-curve public point as a public key record whose algorithm is derived from the
 * point, and DER-encodes that point for export.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.file.crt.ByteUtils;

public final class EccPublicKeyRecord extends PublicKeyRecord {

    public EccPublicKeyRecord(String keyAlias, byte usageQualifier, EccPublicPoint pubKey, CardApi cardApi) {
        super(keyAlias, pubKey.getKeyAlgorithm(), (byte) 0, pubKey, cardApi);
    }

    @Override
    public final byte[] encodePublic(boolean biometricKey) {
        byte[] point = components.getComponent(KeyComponents.KeySpecField.eccPublicPoint);
        // Builds a SEQUENCE (tag 0x30) of the EC algorithm block and a BIT STRING (tag 0x03). The
        // BIT STRING's first content byte is zero, meaning no bits are unused, and the raw point
        // follows it.
        return CrtTemplate.encodeTlvValue((byte) 0x30,
                ByteUtils.concat(encodeEcPublicKey(),
                        CrtTemplate.encodeTlvValue((byte) 0x03, ByteUtils.concat(new byte[] { 0x0 }, point))));
    }

}
