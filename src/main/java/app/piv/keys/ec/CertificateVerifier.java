/*
 * Checks the signature on a parsed PivCertificate by rebuilding the signed certificate body from
 * its fields and verifying it with a given public key through java.security.Signature. The curve
 * passed to the constructor supplies the signature algorithm name whenever isSha256RsaSignature
 * reports false.
 */
package app.piv.keys.ec;

import app.card.file.CardUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateVerifier
{

	public CurveDescriptor curve;


	public static final Logger logger = LoggerFactory.getLogger(CertificateVerifier.class);

	public CertificateVerifier(CurveDescriptor curve)
	{
		this.curve = curve;
	}

	/**
	 * Verifies the signature of a parsed card verifiable certificate with the
	 * given public key.
	 *
	 * @param parsedCert
	 *            Certificate parsed from card containing signature to verify
	 * @param pubKeyBytes
	 *            public key of the signer
	 * @return true if signature is correct
	 * @throws SignatureException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean verify(PivCertificate parsedCert, PublicKey pubKeyBytes) throws SignatureException,
			InvalidKeyException, NoSuchAlgorithmException
	{
		boolean status = false;
		Signature signature;

		// A missing key returns false instead of throwing. parsedCert itself must be non-null,
		// since its fields are read right after.
		if (pubKeyBytes == null)
		{
			logger.error("Error with inputs - PIVCardVerifiableCertificate:" + (parsedCert == null) + " - PublicKey:"
					+ (pubKeyBytes == null));
			return status;
		}

		byte[] _profile = new byte[] { parsedCert.keyRef };
		byte[] _issuerId = CardUtils.encodeTlv((byte) 0x42, parsedCert.issuerId);
		byte[] _subjectId = parsedCert.subjectId;
		byte[] _keyType = new byte[] { parsedCert.keyType };
		byte[] _subPublicKey = CardUtils.concat(CardUtils.encodeTlv(PivCertificate.oidTagByte, parsedCert.algorithmOidBytes),
				CardUtils.encodeTlv((byte) 0x86, parsedCert.publicKeyBytes));

		// The signed bytes are rebuilt in the fixed order 5F29, 42, 5F20, 7F49, 5F4C, leaving out
		// the 5F37 signature itself. Because parse accepts elements in any order, verification
		// succeeds only when the signer used this order and these encodings.
		byte[] dataSignedData = CardUtils.concatArrays(new byte[][] {
				CardUtils.appendTlv(CardUtils.toBytes((short) 0x5F29), _profile),
				_issuerId,
				CardUtils.appendTlv(CardUtils.toBytes((short) 0x5F20), _subjectId),
				CardUtils.appendTlv(CardUtils.toBytes((short) 0x7F49), _subPublicKey),
				CardUtils.appendTlv(CardUtils.toBytes((short) 0x5F4C), _keyType) });

		// On the EC path the curve must be an AbstractEcCurve, because the algorithm name is read
		// through a cast; a P256Curve, for example, yields SHA256withECDSA.
		if (parsedCert.isSha256RsaSignature() == true)
			signature = Signature.getInstance("SHA256withRSA");
		else
			signature = Signature.getInstance(((AbstractEcCurve) curve).signatureAlgorithm);

		signature.initVerify(pubKeyBytes);
		signature.update(dataSignedData);
		status = signature.verify(parsedCert.signatureBytes);

		return status;
	}
}
