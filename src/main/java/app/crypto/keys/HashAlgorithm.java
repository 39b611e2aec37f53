/*
 * Hash algorithms, each holding a name string and an Oid; fromName finds a constant by its Java
 * constant name.
 */
package app.crypto.keys;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.Collections;

/**
 * Hash algorithm with OID references.
 */
public enum HashAlgorithm {
    /**
     * NONE gets an Oid built from an empty component list, for mechanisms that take no hash.
     */
    NONE("NONE", new Oid(Collections.emptyList())),
    MD2("MD2", new Oid("1.2.840.113549.2.2")),
    MD5("MD5", new Oid("1.2.840.113549.2.5")),
    SHA1("SHA-1", new Oid("1.3.14.3.2.26")),
    SHA224("SHA-224", new Oid("2.16.840.1.101.3.4.2.4")),
    SHA256("SHA-256", new Oid("2.16.840.1.101.3.4.2.1")),
    SHA384("SHA-384", new Oid("2.16.840.1.101.3.4.2.2")),
    SHA512("SHA-512", new Oid("2.16.840.1.101.3.4.2.3"));

    public final String algorithmName;
    public final Oid oid;

    HashAlgorithm(String jceAlgorithmName, Oid oid) {
        this.algorithmName = jceAlgorithmName;
        this.oid = oid;
    }

    /**
     * Matches name(), not algorithmName: "SHA256" returns SHA256 but "SHA-256" throws
     * IllegalArgumentException; matching is case-sensitive and a null argument throws
     * NullPointerException.
     */
    public static HashAlgorithm fromName(String enumName) {
        HashAlgorithm[] values = values();
        int count = values.length;

        for(int index = 0; index < count; ++index) {
            HashAlgorithm value = values[index];
            if (enumName.equals(value.name())) {
                return value;
            }
        }

        throw new IllegalArgumentException("Not a valid algorithm name : " + enumName);
    }
}
