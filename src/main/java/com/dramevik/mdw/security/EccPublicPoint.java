/*
 * Holds only an elliptic-curve public point and infers the key algorithm from its size.
 */
package com.dramevik.mdw.security;

import java.util.concurrent.ConcurrentHashMap;

public final class EccPublicPoint extends KeyComponents {

    public EccPublicPoint(byte[] eccPublicPoint) {
        components = new ConcurrentHashMap<>();
        components.put(KeySpecField.eccPublicPoint, eccPublicPoint);
    }

    @Override
    public final KeyAlgorithm getKeyAlgorithm() {
        // The size in bits is the point's byte length times 8; for example, a 65-byte point is
        // looked up as 520 bits.
        return KeyAlgorithm.fromPublicBits(KeyAlgorithm.AlgorithmFamily.ECC, false,
                components.get(KeySpecField.eccPublicPoint).length * 8);
    }
}
