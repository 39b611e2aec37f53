/*
 * Holds the settings a curve suite needs as public fields that subclasses fill in their
 * constructors: its name, hex curve constants, digest, signature algorithm and OIDs.
 * buildParameterSpec turns those fields into a Java ECParameterSpec, so subclasses must set
 * curveName and curveParams before calling it.
 */
package app.piv.keys.ec;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidParameterSpecException;
import java.util.Map;

public abstract class AbstractEcCurve implements CurveDescriptor
{
	/**
	 * CurveParameter is an enumeration that holds the prime, coefficient 'a',
	 * coefficient 'b', generator x coordinate, generator y coordinate, and order.
	 *
	 */
	static public enum CurveParameter
	{
		PRIME, CURVE_PARAMETER_A, CURVE_PARAMETER_B, CURVE_PARAMETER_X, CURVE_PARAMETER_Y, ORDER,
	}

	static public enum CurveProfile
	{
		CS2, CS7, UND
	}

	public Map<CurveParameter, String> curveParams;

	public String curveName;

	public String digestName;
	public int digestLength;

	public String suiteName;
	public byte strength;
	public String signatureAlgorithm;
	public Oid signatureOid;
	public Oid curveOid;

	public int rsaKeyBits;
	public int securityBits;
	public byte[] padding;
	public ECParameterSpec curveSpec;

	public ECParameterSpec buildParameterSpec()
	{
		try
		{
			// First asks the installed providers for the named curve. If the EC algorithm or that
			// curve name is unsupported, the exception is swallowed and the spec is built from
			// curveParams instead.
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(this.curveName));
			return params.getParameterSpec(ECParameterSpec.class);
		}
		catch (NoSuchAlgorithmException | InvalidParameterSpecException e)
		{
			//Did not work, proceed manually
		}

		// Each curve constant is parsed as a base-16 string; a missing map entry makes the
		// BigInteger constructor throw NullPointerException.
		BigInteger p = new BigInteger(curveParams.get(CurveParameter.PRIME), 16);
		EllipticCurve curve = new EllipticCurve(new ECFieldFp(p),
												new BigInteger(curveParams.get(CurveParameter.CURVE_PARAMETER_A), 16),
												new BigInteger(curveParams.get(CurveParameter.CURVE_PARAMETER_B), 16));
		ECPoint g = new ECPoint(new BigInteger(curveParams.get(CurveParameter.CURVE_PARAMETER_X), 16),
								new BigInteger(curveParams.get(CurveParameter.CURVE_PARAMETER_Y), 16));
		BigInteger n = new BigInteger(curveParams.get(CurveParameter.ORDER), 16);
		// The cofactor is fixed at 1, so this manual path only describes curves whose cofactor is
		// one.
		int h = 1;

		return new ECParameterSpec(curve, g, n, h);
	}
}
