/*
 * Defines a single operation that maps an input byte array to an output byte array.
 */
package com.dramevik.mdw.icc.algorithm;

public abstract class ByteTransform {
    public abstract byte[] transform(byte[] input);
}
