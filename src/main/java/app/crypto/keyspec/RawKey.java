/*
 * Wraps raw key bytes with an algorithm name and format string so one object serves as both a Key
 * and a KeySpec. The constructor rejects null or empty bytes and stores a copy of the array.
 */
package app.crypto.keyspec;

import java.io.Serializable;
import java.security.Key;
import java.security.spec.KeySpec;

public class RawKey implements Serializable, Key, KeySpec {

    public byte[] data;
    public String algorithm;
    public String format;

    public RawKey(byte[] data, String algorithm, String format) {
        if(data == null) {
            throw new IllegalArgumentException("Missing argument");
        }
        if (data.length == 0) {
            throw new IllegalArgumentException("Empty key");
        }
        this.data = data.clone();
        this.algorithm = algorithm;
        this.format = format;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte[] getEncoded() {
        // A fresh copy is returned on each call, so changing the result leaves the held bytes
        // unchanged.
        return data.clone();
    }

    @Override
    public String getFormat() {
        return format;
    }
}
