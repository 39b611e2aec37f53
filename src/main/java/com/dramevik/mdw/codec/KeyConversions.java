/*
 * Converts keys and domain parameters between JCE types and Bouncy Castle types, mostly through
 * Bouncy Castle's EC5Util and ECUtil helpers. initProviders registers the Bouncy Castle provider,
 * and the other methods keep no state of their own.
 */
package com.dramevik.mdw.codec;

import com.dramevik.mdw.security.spec.DHParameterExtSpec;

import java.security.InvalidKeyException;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Enumeration;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

/** Conversions between the JCE's key types and Bouncy Castle's. */
public final class KeyConversions {

	private KeyConversions() {
	}

	/** Registers Bouncy Castle once, for the algorithms the JCE lacks. */
	public static void initProviders() {
		// Checking by provider name first means repeated calls add the provider only once.
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/** The name of the named curve with these domain parameters, or "" when none has them. */
	public static String findCurveName(ECParameterSpec params) {
		if (params == null) {
			return "";
		}
		// The JCE spec is converted once so its curve, generator and order can be compared with
		// each table entry.
		org.bouncycastle.jce.spec.ECParameterSpec bc = EC5Util.convertSpec(params);
		for (Enumeration<?> names = ECNamedCurveTable.getNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			ECNamedCurveParameterSpec named = ECNamedCurveTable.getParameterSpec(name);
			// Names are tried in table order and the first whose curve, generator and order all
			// match is returned. If several names share these parameters, only the first is ever
			// given; the cofactor is not compared.
			if (named != null && named.getCurve().equals(bc.getCurve()) && named.getG().equals(bc.getG())
					&& named.getN().equals(bc.getN())) {
				return name;
			}
		}
		return "";
	}

	/** DH parameters as a JCE spec; with the subgroup order when the parameters hold it. */
	public static DHParameterSpec toDhSpec(DHParameters params) {
		// With a subgroup order q, the extended spec carries p, g and q. Otherwise the plain spec
		// carries p, g and the private value length l from the parameters.
		if (params.getQ() != null) {
			return new DHParameterExtSpec(params.getP(), params.getG(), params.getQ());
		}
		return new DHParameterSpec(params.getP(), params.getG(), params.getL());
	}

	public static org.bouncycastle.math.ec.ECPoint toBcPoint(ECPoint point, ECParameterSpec spec) {
		return EC5Util.convertPoint(spec, point);
	}

	public static ECPoint toJceEcPoint(org.bouncycastle.math.ec.ECPoint point) {
		// Normalizing first yields affine coordinates; the raw coordinates of a projective point
		// are not the x and y that the JCE point needs.
		org.bouncycastle.math.ec.ECPoint p = point.normalize();
		return new ECPoint(p.getAffineXCoord().toBigInteger(), p.getAffineYCoord().toBigInteger());
	}

	public static ECPublicKeyParameters toPublicKeyParams(ECPublicKey key) {
		try {
			return (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key);
		} catch (InvalidKeyException e) {
			// The checked InvalidKeyException is rethrown unchecked, so callers need no throws
			// clause; the private key conversion below does the same.
			throw new IllegalArgumentException(e);
		}
	}

	public static ECPrivateKeyParameters toPrivateKeyParams(ECPrivateKey key) {
		try {
			return (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(key);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
