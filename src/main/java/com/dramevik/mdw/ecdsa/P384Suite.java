/*
 * Fixed parameters of the secp384r1 suite named CS7, set the same way as in P256Suite; curveSpec
 * is computed last since buildCurveSpec depends on curveName and curveParams.
 */
package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.icc.asn1.type.Oid;

import java.util.EnumMap;

public final class P384Suite extends CurveSuiteBase {

    public P384Suite() {
        // 192-bit strength (ECC)
        this.suiteName = "CS7";
        this.id = 0x2E;
        // Signature and digest names are standard JCA algorithm names, passed by
        // CertificateVerifier to Signature.getInstance and MessageDigest.getInstance respectively.
        this.signatureAlgorithm = "SHA384withECDSA";
        this.signatureOid = new Oid("1.2.840.10045.4.3.3");
        this.curveOid = new Oid("1.3.132.0.34");
        this.curveName = "secp384r1";
        this.digestName = "SHA-384";
        this.byteLength = 24;
        this.modulusBits = 1024;
        this.strengthBits = 192;
        // Four-byte suite identifier written into the fixed info right after its leading 0x04.
        this.identifier = new byte[]{0x0D, 0x0D, 0x0D, 0x0D};

        // Fallback values in hex, consumed by buildCurveSpec only when the provider rejects
        // secp384r1.
        curveParams = new EnumMap<>(CurveParam.class);
        curveParams.put(CurveParam.PRIME, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF");
        curveParams.put(CurveParam.CURVE_PARAMETER_A, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC");
        curveParams.put(CurveParam.CURVE_PARAMETER_B, "B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF");
        curveParams.put(CurveParam.CURVE_PARAMETER_X, "AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7");
        curveParams.put(CurveParam.CURVE_PARAMETER_Y, "3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F");
        curveParams.put(CurveParam.ORDER, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973");

        curveSpec = buildCurveSpec();
    }
}
