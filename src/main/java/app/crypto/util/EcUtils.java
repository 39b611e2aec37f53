/*
 * Static helpers for elliptic-curve points and short strings. encodeECPoint writes a 4, then X and
 * Y, each zero-padded to the field's byte size. decodeECPoint splits the bytes after the first
 * into two unsigned halves. stripLeadingZeros removes the sign bytes that BigInteger.toByteArray
 * can add before padding.
 */
package app.crypto.util;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcUtils {

    public static final Logger LOGGER = LoggerFactory.getLogger(EcUtils.class);

    public static ECPoint decodeECPoint(byte[] keyData) {
        // The leading byte is skipped and the rest is split in half: for a 65-byte array, (64 >>
        // 1) = 32, so X comes from bytes 1 to 32 and Y from bytes 33 to 64; with an even length
        // the last byte is left out.
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(keyData, 1, ((keyData.length - 1) >> 1) + 1));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(keyData, ((keyData.length - 1) >> 1) + 1, ((keyData.length - 1) >> 1) + ((keyData.length - 1) >> 1) + 1));
        return new ECPoint(x, y);
    }

    public static String firstSegment(String sendAs) {
        return sendAs.split("/")[0];
    }

    public static String generateUniqueName(Set<String> usedNames, String desiredName) {
        if (desiredName == null) {
            LOGGER.warn("Null String. Name Generator will return Null.");
            return null;
        }

        List<String> list = new ArrayList<>(usedNames);
        int i = 1;
        String desiredNameTmp = desiredName;
        // Each try builds on the original name, not on the last try: with Key and Key (1) already
        // used, the loop yields Key (2).
        while (list.contains(desiredNameTmp)) {
            desiredNameTmp = desiredName + " (" + i + ")";
            i++;
        }
        return desiredNameTmp;
    }

    public static BigInteger getFieldPrime(ECParameterSpec parameters) {
        ECField field = parameters.getCurve().getField();
        if (!(field instanceof ECFieldFp)) {
            throw new IllegalStateException("Was expecting prime field of type ECFieldFp, found " +
                    field.getClass().getCanonicalName());
        }
        return ((ECFieldFp) field).getP();
    }

    public static BigInteger toPositiveBigInteger(byte[] bytes) {
        // The extra leading zero byte makes BigInteger read the value as positive, so {0xFF} gives
        // 255 rather than -1.
        byte[] tmp = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, tmp, 1, bytes.length);
        return new BigInteger(tmp);
    }

    public static byte[] encodeECPoint(ECPoint pubKey, EllipticCurve curve) {
        // Rounds the field size in bits up to whole bytes: 256 bits give 32, 521 bits give 66.
        int keySizeBytes = (curve.getField().getFieldSize() + 7) >> 3;
        byte[] pubX = pubKey.getAffineX().toByteArray();
        byte[] pubY = pubKey.getAffineY().toByteArray();

        // Strip leading zeros.
        pubX = stripLeadingZeros(pubX);
        pubY = stripLeadingZeros(pubY);
        // After stripping, a coordinate longer than the field size cannot fit in its half, so the
        // method stops here.
        if (keySizeBytes < pubX.length || keySizeBytes < pubY.length) {
            throw new RuntimeException("Point coordinates do not match field size");
        }
        byte[] uncompressed = new byte[2 * keySizeBytes + 1];
        uncompressed[0] = 4;
        // Each coordinate is right-aligned within its half, so a shorter value gets zero bytes in
        // front.
        System.arraycopy(pubX, 0, uncompressed, 1 + keySizeBytes - pubX.length, pubX.length);
        System.arraycopy(pubY, 0, uncompressed, uncompressed.length - pubY.length, pubY.length);
        return uncompressed;
    }

    public static byte[] stripLeadingZeros(byte[] in) {
        int firstNonZero = 0;
        // The loop stops one short of the end, so at least one byte is kept: {0, 0} becomes {0},
        // and an empty array comes back as is.
        for (int i = 0; i < in.length - 1; i++) {
            if (in[i] != 0) {
                break;
            }
            firstNonZero++;
        }
        if (firstNonZero == 0) {
            return in;
        }
        return Arrays.copyOfRange(in, firstNonZero, in.length);
    }
}
