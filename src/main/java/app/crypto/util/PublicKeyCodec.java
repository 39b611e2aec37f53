/*
 * Converts key-agreement public keys between raw byte encodings and JCA PublicKey objects.
 * decodePublicKey reads a DH public value as an unsigned big-endian integer, or an EC point as one
 * prefix byte followed by equal-length X and Y halves, then asks the DH or ECDH KeyFactory for the
 * key. encodePublicKey goes the other way: it writes 0x04 || X || Y for EC keys and the bare Y
 * value for DH keys.
 */
package app.crypto.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.crypto.keyspec.DhParamsWithLength;

public class PublicKeyCodec {
    public static final Logger LOG = LoggerFactory.getLogger(PublicKeyCodec.class);

    public static PublicKey decodePublicKey(byte[] encodedPublicKey, AlgorithmParameterSpec params)
            throws NoSuchAlgorithmException {
        // Null or empty input, and a spec the factory rejects, give null instead of an exception;
        // a missing algorithm still throws NoSuchAlgorithmException.
        if (encodedPublicKey == null || encodedPublicKey.length == 0 ) {
            LOG.error("Input Data Null");
            return null;
        }

        PublicKey pubKey;
        // KeyParamUtil returns DhParamsWithLength as a DHParameterSpec, so the cast below holds
        // for both tested types.
        if (params instanceof DHParameterSpec || params instanceof DhParamsWithLength) {
            // Signum 1 reads the bytes as unsigned, so a leading 0x80 byte still gives a positive
            // y.
            BigInteger y = new BigInteger(1, encodedPublicKey);
            try
            {
                final KeyFactory kf = KeyFactory.getInstance("DH");
                pubKey = kf.generatePublic(new DHPublicKeySpec(y, ((DHParameterSpec)params).getP(), ((DHParameterSpec)params).getG()));
            } catch (InvalidKeySpecException e) {
                LOG.error("Exception: " + e.getMessage());
                return null;
            }
        }
        else {
            // The first byte is skipped without being read. For a 65-byte P-256 point, each
            // coordinate is (65 - 1) / 2 = 32 bytes.
            byte[] wx = new byte[(encodedPublicKey.length - 1) / 2];
            byte[] wy = new byte[(encodedPublicKey.length - 1) / 2];
            System.arraycopy(encodedPublicKey, 1, wx, 0, wx.length);
            System.arraycopy(encodedPublicKey, wx.length + 1, wy, 0, wy.length);

            ECPoint w = new ECPoint(new BigInteger(1, wx), new BigInteger(1, wy));

            try
            {
                final KeyFactory kf = KeyFactory.getInstance("ECDH");
                // Any params that are not DH reach this branch and are cast to ECParameterSpec;
                // any other type throws ClassCastException.
                pubKey = kf.generatePublic(new ECPublicKeySpec(w, (ECParameterSpec)params));
            } catch (InvalidKeySpecException e) {
                LOG.error("Exception: " + e.getMessage());
                return null;
            }
        }
        return pubKey;
    }

    public static byte[] encodePublicKey(PublicKey key)  {
        if (key instanceof ECPublicKey) {
            final ECPublicKey ecPublicKey = (ECPublicKey)key;
            // BigInteger.toByteArray is signed and minimal, so it may add a leading 0x00 sign byte
            // or produce fewer bytes than the field size.
            final byte[] wx = ecPublicKey.getW().getAffineX().toByteArray();
            final byte[] wy = ecPublicKey.getW().getAffineY().toByteArray();
            byte[] newWx;
            byte[] newWy;

            // An odd length is made even: a leading 0x00 is dropped, otherwise one is prepended. A
            // 33-byte X starting with 00 becomes 32 bytes, and a 31-byte X gains a zero to reach
            // 32. Even lengths pass unchanged.
            if (wx.length % 2 == 1) {
                if (wx[0] == 0) {
                    newWx = new byte[wx.length - 1];
                    System.arraycopy(wx, 1, newWx, 0, wx.length - 1);
                }
                else {
                    newWx = new byte[wx.length + 1];
                    newWx[0] = (byte) 0;
                    System.arraycopy(wx, 0, newWx, 1, wx.length);
                }
            }
            else {
                newWx = wx;
            }
            if (wy.length % 2 == 1) {
                if (wy[0] == 0) {
                    newWy = new byte[wy.length - 1];
                    System.arraycopy(wy, 1, newWy, 0, wy.length - 1);
                }
                else {
                    newWy = new byte[wy.length + 1];
                    newWy[0] = (byte) 0;
                    System.arraycopy(wy, 0, newWy, 1, wy.length);
                }
            }
            else {
                newWy = wy;
            }

            // The leading 0x04 marks the uncompressed point form that decodePublicKey skips over.
            return CardUtils.concatArrays(new byte[]{ 0x04 }, newWx, newWy);
        }
        else if (key instanceof DHPublicKey) {
            // Same odd-length rule as for the EC coordinates: a 257-byte array with a leading 00
            // sign byte becomes 256 bytes.
            byte[] Ya = ((DHPublicKey)key).getY().toByteArray();
            byte[] newYa;

            if ((Ya.length) % 2 == 1) {
                if (Ya[0] == 0) {
                    newYa = new byte[Ya.length - 1];
                    System.arraycopy(Ya, 1, newYa, 0, Ya.length - 1);
                }
                else {
                    newYa = new byte[Ya.length + 1];
                    newYa[0] = (byte) 0;
                    System.arraycopy(Ya, 0, newYa, 1, Ya.length);
                }
            }
            else {
                newYa = Ya;
            }
            return newYa;
        }
        // Any key that is neither EC nor DH gives an empty array.
        return new byte[0];
    }
}
