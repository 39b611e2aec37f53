/*
 * Holds the constants of one EC cipher suite in protected fields that each concrete suite's
 * constructor fills, and serves them through final getters required by CurveInfo. A subclass must
 * set curveName and curveParams before calling buildCurveSpec, because that method reads both and
 * its result is what getCurveSpec later returns.
 */
package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.icc.asn1.type.Oid;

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

public abstract class CurveSuiteBase implements CurveInfo {

    /**
     * Hex strings keyed by CurveParam; read only by the fallback branch of buildCurveSpec, so a
     * suite whose named curve the provider knows never parses them.
     */
    protected Map<CurveParam, String> curveParams;
    protected byte id;
    protected Oid curveOid;
    protected Oid signatureOid;
    protected int strengthBits;
    protected int modulusBits;
    protected int byteLength;
    protected String suiteName;
    protected String curveName;
    protected String digestName;
    protected String signatureAlgorithm;
    protected byte[] identifier;
    protected ECParameterSpec curveSpec;

    /**
     * The values CS2 and CS7 match the suiteName strings that P256Suite and P384Suite assign.
     */
    public enum SuiteType {
        CS2,
        CS7,
        UND
    }

    /**
     * @return the Strength Bits
     */
    @Override
    public final int getStrengthBits() {
        return strengthBits;
    }

    /**
     * @return the suite name
     */
    @Override
    public final String getSuiteName() {
        return suiteName;
    }

    /**
     * @return the Curve ID
     */
    @Override
    public final byte getId() {
        return id;
    }

    /**
     * @return the Signature algorithm
     */
    @Override
    public final String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * @return the {@link ECParameterSpec}
     */
    @Override
    public final ECParameterSpec getCurveSpec() {
        return curveSpec;
    }

    /**
     * @return the digestName
     */
    @Override
    public final String getDigestName() {
        return digestName;
    }

    /**
     * @return the byteLength
     */
    @Override
    public final int getByteLength() {
        return byteLength;
    }

    /**
     * @return the modulusBits
     */
    @Override
    public final int getModulusBits() {
        return modulusBits;
    }

    /**
     * @return the curveOid
     */
    @Override
    public final Oid getCurveOid() {
        return curveOid;
    }

    /**
     * @return the signatureOid
     */
    @Override
    public final Oid getSignatureOid() {
        return signatureOid;
    }

    /**
     * @return the identifier
     */
    @Override
    public final byte[] getIdentifier() {
        // The stored array itself is returned, so a caller that writes into it changes the
        // identifier seen by every later call on this suite.
        return identifier;
    }

    /**
     * Prefers the provider's definition of curveName; only if the provider lacks EC parameters or
     * rejects that name is the curve assembled from curveParams.
     */
    protected final ECParameterSpec buildCurveSpec() {
        ECParameterSpec curveSpec;

        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(curveName));
            curveSpec = parameters.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException noSuppEx) {
            // Named curve not supported by the provider: build it from the explicit parameters
            ECFieldFp curveSuppField = new ECFieldFp(new BigInteger(curveParams.get(CurveParam.PRIME), 16));
            // Each parameter is parsed as a positive hexadecimal number; a missing map entry
            // passes null to BigInteger and throws NullPointerException out of this method.
            BigInteger a = new BigInteger(curveParams.get(CurveParam.CURVE_PARAMETER_A), 16);
            BigInteger b = new BigInteger(curveParams.get(CurveParam.CURVE_PARAMETER_B), 16);
            EllipticCurve curve = new EllipticCurve(curveSuppField, a, b);
            ECPoint g = new ECPoint(new BigInteger(curveParams.get(CurveParam.CURVE_PARAMETER_X), 16), new BigInteger(curveParams.get(CurveParam.CURVE_PARAMETER_Y), 16));
            BigInteger n = new BigInteger(curveParams.get(CurveParam.ORDER), 16);
            // The cofactor is fixed at 1 for every curve built this way.
            int h = 1;
            curveSpec = new ECParameterSpec(curve, g, n, h);
        }

        return curveSpec;
    }

    public enum CurveParam {
        PRIME,
        CURVE_PARAMETER_A,
        CURVE_PARAMETER_B,
        CURVE_PARAMETER_X,
        CURVE_PARAMETER_Y,
        ORDER
    }
}
