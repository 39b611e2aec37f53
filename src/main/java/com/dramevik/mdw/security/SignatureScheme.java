/*
 * Pairs an access-mode byte with one security-condition byte per mode bit. It serializes the pair
 * as the run [mode, conditions...] and answers whether an operation is allowed in a given security
 * state. It also holds the name-lookup enums that SESignature uses to parse algorithm strings and
 * choose what to send to the card.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureScheme {
    private AccessModeByte accessMode;
    private List<SecurityConditionByte> conditions;

    public SignatureScheme() {
        this.accessMode = AccessModeByte.none;
        this.conditions = new ArrayList<>();
    }

    public SignatureScheme(int accessMode, List<SecurityConditionByte> conditions) {
        this.accessMode = new AccessModeByte(accessMode);
        // Each constructor except the default requires the mode's bitCount() to equal the number
        // of conditions; a mismatch throws a bare RuntimeException.
        if (this.accessMode.bitCount() != conditions.size()) {
            throw new RuntimeException();
        }
        this.conditions = new ArrayList<>();
        this.conditions.addAll(conditions);
    }

    public SignatureScheme(int accessMode, int... conditions) {
        this.accessMode = new AccessModeByte(accessMode);
        if (this.accessMode.bitCount() != conditions.length) {
            throw new RuntimeException();
        }
        this.conditions = new ArrayList<>();
        for (int condition : conditions) {
            this.conditions.add(new SecurityConditionByte(condition));
        }
    }

    public SignatureScheme(int accessMode, SecurityConditionByte... conditions) {
        this.accessMode = new AccessModeByte(accessMode);
        if (this.accessMode.bitCount() != conditions.length) {
            throw new RuntimeException();
        }
        this.conditions = new ArrayList<>();
        this.conditions.addAll(Arrays.asList(conditions));
    }

    /**
     * Reads the byte run that writeTo produces: the first byte is the mode and the remaining
     * length - 1 bytes are conditions, so length must be bitCount() + 1. With a bitCount() of 3,
     * length is 4 and the conditions come from offset + 1 to offset + 3.
     */
    public SignatureScheme(byte[] buffer, int offset, int length) {
        this.accessMode = new AccessModeByte(buffer[offset]);
        if (length != this.accessMode.bitCount() + 1) {
            throw new RuntimeException("length");
        }
        this.conditions = new ArrayList<>();
        for (int i = offset + 1; i < offset + length; i++) {
            this.conditions.add(new SecurityConditionByte(buffer[i]));
        }
    }

    /**
     * Matches the number of bytes writeTo stores: one mode byte plus one per condition.
     */
    public int getLength() {
        return conditions.size() + 1;
    }

    /**
     * The caller must supply at least getLength() bytes from offset, or an
     * ArrayIndexOutOfBoundsException follows. The returned index is just past the last byte, so
     * several schemes can be written back to back.
     */
    public int writeTo(byte[] buffer, int offset) {
        int index = offset;

        buffer[index++] = (byte) accessMode.getValue();
        for (SecurityConditionByte condition : conditions) {
            buffer[index++] = (byte) condition.getValue();
        }

        return index;
    }

    /**
     * Access needs the operation's bit in the mode and then any one condition matching the state.
     * Conditions are not paired with particular bits, and an empty list always denies.
     */
    public boolean isAccessGranted(int state, int operation) {
        if (accessMode.hasOperationBit(operation)) {
            for (SecurityConditionByte item : conditions) {
                if (item.match(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matching is case-sensitive against the constant names "RSA" and "ECDSA". fromName throws
     * IllegalArgumentException where isValidName returns false, so SESignature checks with
     * isValidName first.
     */
    public enum KeyType {
        RSA, ECDSA;

        public static KeyType fromName(String algoName) {
            KeyType[] algos = KeyType.values();
            for (KeyType algo : algos) {
                if (algoName.equals(algo.name())) {
                    return algo;
                }
            }
            throw new IllegalArgumentException("Not a valid algorithm name : " + algoName);
        }

        public static boolean isValidName(String algoName) {
            KeyType[] paddings = KeyType.values();
            for (KeyType padding : paddings) {
                if (algoName.equals(padding.name())) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Lookups compare the name field, such as "PKCS1Padding", not the constant name, and the
     * purpose flag must match too. PSS is the only non-encryption entry, so a signature lookup
     * with false accepts only "PSS".
     */
    public enum PaddingScheme {
        NONE("NoPadding", true), PSS("PSS", false), RSA_PKCS1("PKCS1Padding", true),
        RSA_OAEP("OAEPPadding", true);

        public final String name;
        public final boolean isEncryptionPurpose;

        PaddingScheme(String aName, boolean isForEncryption) {
            name = aName;
            isEncryptionPurpose = isForEncryption;
        }

        public static PaddingScheme fromName(String paddingName, boolean isForEncryption) {
            PaddingScheme[] paddings = PaddingScheme.values();
            for (PaddingScheme padding : paddings) {
                if (paddingName.equals(padding.name) && padding.isEncryptionPurpose == isForEncryption) {
                    return padding;
                }
            }
            throw new IllegalArgumentException("Not a valid padding name : " + paddingName);
        }

        public static boolean isValidName(String paddingName, boolean isForEncryption) {
            PaddingScheme[] paddings = PaddingScheme.values();
            for (PaddingScheme padding : paddings) {
                if (paddingName.equals(padding.name) && padding.isEncryptionPurpose == isForEncryption) {
                    return true;
                }
            }
            return false;
        }

    };

    /**
     * isValidName accepts only the exact string "RSA".
     */
    public enum SignatureAlgorithmKind {
        RSA(0);

        public static boolean isValidName(String algoName) {
            SignatureAlgorithmKind[] paddings = SignatureAlgorithmKind.values();
            for (SignatureAlgorithmKind padding : paddings) {
                if (algoName.equals(padding.name())) {
                    return true;
                }
            }
            return false;
        }

        SignatureAlgorithmKind(int aCode) {
        }
    };

    /**
     * Lookups match the constant name, such as "SHA256", not algorithmName, such as "SHA-256";
     * this is why SESignature expects names like "SHA256withRSA". NONE carries an empty Oid.
     */
    public enum HashAlgorithm {
        NONE("NONE", new Oid(Collections.emptyList())),
        MD2("MD2", new Oid("1.2.840.113549.2.2")), MD5("MD5", new Oid("1.2.840.113549.2.5")),
        SHA1("SHA-1", new Oid("1.3.14.3.2.26")), SHA224("SHA-224", new Oid("2.16.840.1.101.3.4.2.4")),
        SHA256("SHA-256", new Oid("2.16.840.1.101.3.4.2.1")),
        SHA384("SHA-384", new Oid("2.16.840.1.101.3.4.2.2")),
        SHA512("SHA-512", new Oid("2.16.840.1.101.3.4.2.3"));

        public static HashAlgorithm fromName(String algoName) {
            HashAlgorithm[] algos = HashAlgorithm.values();
            for (HashAlgorithm algo : algos) {
                if (algoName.equals(algo.name())) {
                    return algo;
                }
            }
            throw new IllegalArgumentException("Not a valid algorithm name : " + algoName);
        }

        public static boolean isValidName(String algoName) {
            HashAlgorithm[] paddings = HashAlgorithm.values();
            for (HashAlgorithm padding : paddings) {
                if (algoName.equals(padding.name())) {
                    return true;
                }
            }
            return false;
        }

        public final String algorithmName;
        public final Oid oid;

        HashAlgorithm(String name, Oid oid) {
            this.algorithmName = name;
            this.oid = oid;
        }

    };

    /**
     * Unlike the other enums, isValidName compares the name field "None" rather than the constant
     * name, so "NONE" is rejected.
     */
    public enum SchemeType {
        NONE(0, "None");

        public static boolean isValidName(String headerName) {
            SchemeType[] algos = SchemeType.values();
            for (SchemeType algo : algos) {
                if (headerName.equals(algo.name)) {
                    return true;
                }
            }
            return false;
        }

        public final String name;

        SchemeType(int code, String name) {
            this.name = name;
        }
    };
}
