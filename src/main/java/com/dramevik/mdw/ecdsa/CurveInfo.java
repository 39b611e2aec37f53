package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.icc.asn1.type.Oid;

import java.security.spec.ECParameterSpec;

/**
 * Interface to supply useful information for each ECC cipher suite.
 */
public interface CurveInfo {
    int getStrengthBits();

    String getSuiteName();

    byte getId();

    String getSignatureAlgorithm();

    /**
     * Parameters of the suite's curve, either taken from the provider or built from the explicit
     * constants.
     */
    ECParameterSpec getCurveSpec();

    /**
     * A MessageDigest algorithm name; CertificateVerifier uses it to select the KDF hash.
     */
    String getDigestName();

    /**
     * @return the byteLength
     */
    int getByteLength();

    /**
     * @return the modulusBits
     */
    int getModulusBits();

    /**
     * @return the curveOid
     */
    Oid getCurveOid();

    /**
     * @return the signatureOid
     */
    Oid getSignatureOid();

    /**
     * @return the identifier
     */
    byte[] getIdentifier();
}
