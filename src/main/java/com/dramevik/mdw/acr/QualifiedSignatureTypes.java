package com.dramevik.mdw.acr;

/**
 * Constants used to recognise signature applications in EF.DIR.
 */
public final class QualifiedSignatureTypes {
    /*
     * Label parts marking a qualified or secure signature application
     */
    public static final String[] SIGNATURE_TYPES = {"QSCD", "SSCD"};

    /*
     * Two-byte tag value
     */
    public static final byte[] SIGNATURE_TAGS = {(byte) 0xFD, 0x02};
}
