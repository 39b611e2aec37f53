/*
 * Extends the standard Diffie-Hellman parameter spec holding p and g with a separately stored
 * BigInteger private-value length.
 */
package app.crypto.keyspec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

public class DhParamsWithLength extends DHParameterSpec {

    public BigInteger privateValueLength;

    public DhParamsWithLength(BigInteger p, BigInteger g, BigInteger privateValueLength) {
        super(p,g);
        this.privateValueLength = privateValueLength;
    }

}
