/*
 * Fills in the suite settings for the secp384r1 curve, labelled CS7, with SHA384withECDSA as its
 * signature algorithm, and builds its parameter spec once at construction.
 */
package app.piv.keys.ec;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.EnumMap;

public class P384Curve extends AbstractEcCurve
{

	public P384Curve()
	{
		suiteName = "CS7";
		strength = 46;
		signatureAlgorithm = "SHA384withECDSA";
		signatureOid = new Oid("1.2.840.10045.4.3.3");
		curveOid = new Oid("1.3.132.0.34");
		curveName = "secp384r1";
		digestName = "SHA-384";
		digestLength = 24;
		rsaKeyBits = 1024;
		securityBits = 192;
		padding = new byte[]
		{ 0x0D, 0x0D, 0x0D, 0x0D };

		// Fallback constants for buildParameterSpec, parsed only when the provider does not
		// recognise curveName.
		curveParams = new EnumMap<CurveParameter, String>(CurveParameter.class);
		curveParams.put(CurveParameter.PRIME,
				"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF");
		curveParams.put(CurveParameter.CURVE_PARAMETER_A,
				"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC");
		// Long values are split across two string literals; the joined string must keep every hex
		// digit, since BigInteger parses it as one number.
		curveParams.put(CurveParameter.CURVE_PARAMETER_B, "B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE814112031408"
				+ "8F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF");
		curveParams.put(CurveParameter.CURVE_PARAMETER_X, "AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B98"
				+ "59F741E082542A385502F25DBF55296C3A545E3872760AB7");
		curveParams.put(CurveParameter.CURVE_PARAMETER_Y, "3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147C"
				+ "E9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F");
		curveParams.put(CurveParameter.ORDER,
				"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973");

		// Runs after every field above is set, because the spec is built from curveName or
		// curveParams.
		curveSpec = buildParameterSpec();
	}

}
