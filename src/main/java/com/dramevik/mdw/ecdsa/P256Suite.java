/*
 * Fixed parameters of the secp256r1 suite named CS2; every field is a constant, and the curve spec
 * is built last because buildCurveSpec reads curveName and curveParams set above.
 */
package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.icc.asn1.type.Oid;

import java.util.EnumMap;

public final class P256Suite extends CurveSuiteBase {

    public P256Suite() {
        // 128-bit strength (ECC)
        this.suiteName = "CS2";
        this.id = 0x27;
        this.signatureAlgorithm = "SHA256withECDSA";
        this.signatureOid = new Oid("1.2.840.10045.4.3.2");
        this.curveOid = new Oid("1.2.840.10045.3.1.7");
        this.curveName = "secp256r1";
        this.digestName = "SHA-256";
        this.byteLength = 16;
        this.strengthBits = 128;
        this.modulusBits = 512;
        // Four-byte suite identifier that buildFixedInfo in CertificateVerifier places right after
        // the leading 0x04.
        this.identifier = new byte[]{0x09, 0x09, 0x09, 0x09};

        // An EnumMap keyed by CurveParam, holding the explicit curve values used only if the
        // provider cannot resolve curveName.
        curveParams = new EnumMap<>(CurveParam.class);
        curveParams.put(CurveParam.PRIME, "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF");
        curveParams.put(CurveParam.CURVE_PARAMETER_A, "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC");
        curveParams.put(CurveParam.CURVE_PARAMETER_B, "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B");
        curveParams.put(CurveParam.CURVE_PARAMETER_X, "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296");
        curveParams.put(CurveParam.CURVE_PARAMETER_Y, "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5");
        curveParams.put(CurveParam.ORDER, "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551");

        curveSpec = buildCurveSpec();
    }
}
