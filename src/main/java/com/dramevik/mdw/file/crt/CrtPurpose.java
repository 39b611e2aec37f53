package com.dramevik.mdw.file.crt;

/**
 * CRT template reference purpose
 */
public enum CrtPurpose {
    /**
     * CRT_AT
     * Control Reference Template for Authentication
     */
    EXTERNAL_ASYMMETRIC_AUTH_SELECT_KEY_CURRENT_SE(CrtType.CRT_AT, (byte) 0x81, (byte) 0xA4),
    INTERNAL_ASYMMETRIC_AUTH_PK_DH(CrtType.CRT_AT, (byte) 0x41, (byte) 0xA4),
    EXTERNAL_ASYMMETRIC_AUTH_PK_DH(CrtType.CRT_AT, (byte) 0x81, (byte) 0xA4),
    IDF_ICC_MUTUAL_AUTH_SK_SCHEME(CrtType.CRT_AT, (byte) 0xC1, (byte) 0xA4),
    SYMMETRIC_ROLE_AUTH(CrtType.CRT_AT, (byte) 0x81, (byte) 0xA4),
    CLIENT_SERVER_AUTH(CrtType.CRT_AT, (byte) 0x41, (byte) 0xA4),
    /**
     * CRT_CT
     * Control Reference Template for confidentiality
     */
    ENCRYPTION_KEY_DECIPHERMENT(CrtType.CRT_CT, (byte) 0x41, (byte) 0xB8),
    MESSAGE_ENCRYPTION(CrtType.CRT_CT, (byte) 0x81, (byte) 0xB8),
    MESSAGE_DECRYPTION(CrtType.CRT_CT, (byte) 0x41, (byte) 0xB8),
    /**
     * CRT_DST
     * Control Reference Template for Digital Signature
     */
    DATA_SIGNATURE(CrtType.CRT_DST, (byte) 0x41, (byte) 0xB6),
    CERTIFICATE_VERIFICATION(CrtType.CRT_DST, (byte) 0x81, (byte) 0xB6),
    /**
     * CRT_HT
     * Control Reference Template for Hash-Code
     */
    HASH(CrtType.CRT_HT, (byte) 0x41, (byte) 0xAA),
    /**
     * CRT_KAT
     * Control Reference Template for Key Agreement
     */
    KEY_AGREEMENT(CrtType.CRT_KAT, (byte) 0x41, (byte) 0xA6);

    /**
     * P1 parameter value
     */
    public final byte p1;

    /**
     * CRT Type template tag
     */
    public final byte p2;

    /**
     * CRT Type
     */
    public final CrtType type;

    /**
     * Symbolic CRT types var name
     */
    enum CrtType {
        CRT_AT,
        CRT_CT,
        CRT_DST,
        CRT_HT,
        CRT_KAT;
    }

    CrtPurpose(CrtType type, byte p1, byte p2) {
        this.p1 = p1;
        this.p2 = p2;
        this.type = type;
    }
}
