package com.dramevik.mdw.security;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/** The parts of an EC key pair that a card import takes: the curve, the points and its OID. */
public final class EccKeyComponents extends KeyComponents {

	public EccKeyComponents(byte[] primeP, byte[] coefA, byte[] coefB, byte[] basePoint, byte[] basePointOrder,
			byte[] cofactor, byte[] publicPoint, byte[] privatePoint, String curveOid) {
		components = new ConcurrentHashMap<>();
		components.put(KeySpecField.eccPrimeP, primeP);
		components.put(KeySpecField.eccCoefA, coefA);
		components.put(KeySpecField.eccCoefB, coefB);
		components.put(KeySpecField.eccBasePoint, basePoint);
		components.put(KeySpecField.eccBasePointOrder, basePointOrder);
		components.put(KeySpecField.eccCofactor, cofactor);
		components.put(KeySpecField.eccPublicPoint, publicPoint);
		components.put(KeySpecField.eccPrivatePoint, privatePoint);
		components.put(KeySpecField.curveOid, curveOid.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public KeyAlgorithm getKeyAlgorithm() {
		// Size is the public point length in bits, as for EccPublicPoint.
		return KeyAlgorithm.fromPublicBits(KeyAlgorithm.AlgorithmFamily.ECC, false,
				components.get(KeySpecField.eccPublicPoint).length * 8);
	}
}
