/*
 * Fills in the suite settings for the secp256r1 curve, labelled CS2, and builds its parameter spec
 * once at construction.
 */
package app.piv.keys.ec;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.EnumMap;

public class P256Curve extends AbstractEcCurve
{

	public P256Curve()
	{
		suiteName = "CS2";
		strength = 39;
		signatureAlgorithm = "SHA256withECDSA";
		signatureOid = new Oid("1.2.840.10045.4.3.2");
		curveOid = new Oid("1.2.840.10045.3.1.7");
		curveName = "secp256r1";

		digestName = "SHA-256";

		digestLength = 16;
		securityBits = 128;
		rsaKeyBits = 512;
		padding = new byte[]
		{ 0x09, 0x09, 0x09, 0x09 };

		// The hex constants below are used only when the provider cannot resolve curveName, since
		// buildParameterSpec falls back to them.
		curveParams = new EnumMap<CurveParameter, String>(CurveParameter.class);
		curveParams.put(CurveParameter.PRIME, "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF");
		curveParams.put(CurveParameter.CURVE_PARAMETER_A, "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC");
		curveParams.put(CurveParameter.CURVE_PARAMETER_B, "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B");
		curveParams.put(CurveParameter.CURVE_PARAMETER_X, "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296");
		curveParams.put(CurveParameter.CURVE_PARAMETER_Y, "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5");
		curveParams.put(CurveParameter.ORDER, "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551");

		// Must stay last, because buildParameterSpec reads the curveName and curveParams set
		// above.
		curveSpec = buildParameterSpec();
	}

}
