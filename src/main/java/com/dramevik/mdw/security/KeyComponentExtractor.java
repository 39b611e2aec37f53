/*
 * Converts a Java private key into the KeyComponents form used to reach keys on the card, choosing
 * the path by the key's runtime type. A CRT RSA key yields RsaPrivateKeyComponents built from its
 * public and CRT fields. An EC private key also needs the first certificate in the chain. That
 * certificate supplies the public point and, through a DER decode of its SubjectPublicKeyInfo, the
 * named-curve OID. The curve parameters are read from the private key and returned as
 * EccCurveParameters. Each result's public values are logged at debug level; private values are
 * never logged.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.asn1.AlgorithmIdentifier;
import com.dramevik.mdw.asn1.ObjectIdentifiers;
import com.dramevik.mdw.asn1.PublicKeyInfo;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.PublicKeyCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECParameterSpec;

import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyComponentExtractor {
	private static final Logger logger = LoggerFactory.getLogger(KeyComponentExtractor.class);

	// Utility class, no instances.
	private KeyComponentExtractor() {}

	/**
	 * Convert a private java key into key components to be used for accessing directly to Card
	 * private keys within the card.
	 * @param key : private key which may be mapped into a RSA or ECC key.
	 * @param chain : at least a certificate with the associated public key to be able to retrieve the
	 * 	public point and the curve OID from parameters inside the public key.
	 * @return the RSA or ECC key components
	 */
	public static KeyComponents fromKey(Key key, Certificate chain[]) {
		PublicKey javaPublicKey;
		// Only the CRT form is accepted; a plain RSAPrivateKey without CRT fields falls through to
		// the unsupported-type exception.
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
			// Each BigInteger becomes unsigned big-endian bytes, the form the component maps
			// store.
			byte[] modulus = EncodingUtils.toUnsignedBytes(rsaKey.getModulus());
			byte[] pubExponent = EncodingUtils.toUnsignedBytes(rsaKey.getPublicExponent());
			byte[] privateP = EncodingUtils.toUnsignedBytes(rsaKey.getPrimeP());
			byte[] privateQ = EncodingUtils.toUnsignedBytes(rsaKey.getPrimeQ());
			byte[] privateQInv = EncodingUtils.toUnsignedBytes(rsaKey.getCrtCoefficient());
			byte[] privateDP = EncodingUtils.toUnsignedBytes(rsaKey.getPrimeExponentP());
			byte[] privateDQ = EncodingUtils.toUnsignedBytes(rsaKey.getPrimeExponentQ());
			logger.debug("RSA Components");
			logger.debug("publicModulus: {}", HexUtils.bytesToHex(modulus));
			logger.debug("publicExponent: {}", HexUtils.bytesToHex(pubExponent));
			return new RsaPrivateKeyComponents(modulus, pubExponent, privateP, privateQ, privateQInv,
					privateDP, privateDQ);
		} else if (key instanceof ECPrivateKey) {
			// Only chain[0] is read; a null or empty chain fails here with a NullPointerException
			// or ArrayIndexOutOfBoundsException before any check below.
			javaPublicKey = chain[0].getPublicKey();
			if (javaPublicKey == null)
				throw new InvalidParameterException(
						"No public key found from the cert chain parameter");
			if (!(javaPublicKey instanceof ECPublicKey))
				throw new InvalidParameterException(
						"Public key is not an instance of java.security.interfaces.ECPublicKey");
			ECPublicKey publicKey = (ECPublicKey) javaPublicKey;
			byte[] publicPoint = PublicKeyCodec.encodePublicKey(publicKey);
			String oidAsStr;
			try {
				PublicKeyInfo publicKeyJ = new PublicKeyInfo();
				publicKeyJ.decode(new ByteArrayInputStream(publicKey.getEncoded()));
				AlgorithmIdentifier algId = publicKeyJ.getAlgorithm();
				// The curve OID is read only when the algorithm is id-ecPublicKey; for any other
				// algorithm the OID is stored as an empty string.
				if (algId.getAlgorithm().toString().equals(ObjectIdentifiers.ansiEcPublicKeyOid.toString())) {
					BerObjectIdentifier eccOid = new BerObjectIdentifier();
					// The AlgorithmIdentifier parameters are decoded as an object identifier, so
					// this path expects a named curve rather than explicit curve parameters.
					eccOid.decode(new ByteArrayInputStream(algId.getParameters().value));
					oidAsStr = eccOid.toString();
				} else {
					oidAsStr = "";
				}
			} catch (IOException e) {
				// Decode failures reach the caller as InvalidParameterException, the same type the
				// other argument errors use.
				throw new InvalidParameterException("Fail to parse ECC Public Key: " + e.getMessage());
			}

			ECPrivateKey ecKey = (ECPrivateKey) key;
			// getS is the private scalar; here it is stored as eccPrivatePoint.
			byte[] privatePoint = EncodingUtils.toUnsignedBytes(ecKey.getS());
			ECParameterSpec paramSpec = ecKey.getParams();
			byte[] generatorPoint = EncodingUtils.encodePoint(paramSpec.getGenerator(),
					paramSpec.getCurve());
			byte[] generatorOrder = EncodingUtils.toUnsignedBytes(paramSpec.getOrder());
			byte[] generatorCofactor = EncodingUtils
					.toUnsignedBytes(BigInteger.valueOf(paramSpec.getCofactor()));
			byte[] curveCoefA = EncodingUtils.toUnsignedBytes(paramSpec.getCurve().getA());
			byte[] curveCoefB = EncodingUtils.toUnsignedBytes(paramSpec.getCurve().getB());
			// BigInteger.toByteArray is signed and carries an extra leading 0x00 when the prime's
			// top bit is set, so the bytes pass through stripLeadingZeros before storage.
			byte[] primeField = EncodingUtils.stripLeadingZeros(EncodingUtils.getPrimeField(paramSpec).toByteArray());
			logger.debug("ECC Components");
			logger.debug("Prime P: {}", HexUtils.bytesToHex(primeField));
			logger.debug("Coefficent A: {}", HexUtils.bytesToHex(curveCoefA));
			logger.debug("Coefficient B: {}", HexUtils.bytesToHex(curveCoefB));
			logger.debug("Base Point G: {}", HexUtils.bytesToHex(generatorPoint));
			logger.debug("Base Point Order N: {}", HexUtils.bytesToHex(generatorOrder));
			logger.debug("Cofactor H: {}", HexUtils.bytesToHex(generatorCofactor));
			logger.debug("Public Point W: {}", HexUtils.bytesToHex(publicPoint));
			logger.debug("Curve OID: {}", oidAsStr);
			return new EccCurveParameters(primeField, curveCoefA, curveCoefB, generatorPoint,
					generatorOrder, generatorCofactor, publicPoint, privatePoint, oidAsStr);
		} else {
			// Any other key type, including null, ends here; a null key fails earlier with a
			// NullPointerException from getClass.
			throw new InvalidParameterException(
					"This type of key is not supported: " + key.getClass().getCanonicalName());
		}
	}
}
