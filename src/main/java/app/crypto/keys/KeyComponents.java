/*
 * Abstract holder naming the parts a key may be made of: RSA modulus, exponent and CRT private
 * values, elliptic-curve domain parameters and points, and the curve Oid.
 */
package app.crypto.keys;

public abstract class KeyComponents {
    public static enum KeyComponent {
        publicModulus,
        publicExponent,
        privateP,
        privateQ,
        privateQInv,
        privateDP,
        privateDQ,
        eccPrimeP,
        eccCoefA,
        eccCoefB,
        eccBasePoint,
        eccBasePointOrder,
        eccCofactor,
        eccPublicPoint,
        eccPrivatePoint,
        curveOid;

        private KeyComponent() {
        }
    }
}
