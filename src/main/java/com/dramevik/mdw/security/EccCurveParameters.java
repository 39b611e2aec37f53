/*
 * Collects the parts of an elliptic-curve key into the inherited components map, keyed by field:
 * the curve constants, the public and private points and the curve identifier. The key algorithm
 * is derived from the curve identifier.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.icc.asn1.type.Oid;

import java.util.concurrent.ConcurrentHashMap;

public final class EccCurveParameters extends KeyComponents {
    private KeyAlgorithm domainParameters;

    public EccCurveParameters(byte[] eccPrimeP, byte[] eccCoefA, byte[] eccCoefB, byte[] eccBasePoint,
            byte[] eccBasePointOrder, byte[] eccCofactor, byte[] eccPublicPoint, byte[] eccPrivatePoint,
            String curveOid) {
        // A ConcurrentHashMap rejects null values, so every byte-array argument must be non-null,
        // or the matching put throws NullPointerException.
        components = new ConcurrentHashMap<>();
        components.put(KeySpecField.eccPrimeP, eccPrimeP);
        components.put(KeySpecField.eccCoefA, eccCoefA);
        components.put(KeySpecField.eccCoefB, eccCoefB);
        components.put(KeySpecField.eccBasePoint, eccBasePoint);
        components.put(KeySpecField.eccBasePointOrder, eccBasePointOrder);
        components.put(KeySpecField.eccCofactor, eccCofactor);
        components.put(KeySpecField.eccPublicPoint, eccPublicPoint);
        components.put(KeySpecField.eccPrivatePoint, eccPrivatePoint);
        // The curve identifier is kept in two forms: as the dotted string's bytes in the platform
        // default charset, and parsed into an Oid for the algorithm lookup.
        components.put(KeySpecField.curveOid, curveOid.getBytes());
        domainParameters = KeyAlgorithm.fromOid(new Oid(curveOid));
    }

    @Override
    public final KeyAlgorithm getKeyAlgorithm() {
        return domainParameters;
    }
}
