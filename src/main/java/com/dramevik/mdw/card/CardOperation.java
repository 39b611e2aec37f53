package com.dramevik.mdw.card;

/**
 * All smartcard possible operations.
 */
public enum CardOperation {
    /**
     * Cipher operation.
     */
    CIPHER,
    /**
     * Decipher operation.
     */
    DECIPHER,
    /**
     * File create operation.
     */
    FILE_CREATE,
    /**
     * File delete operation.
     */
    FILE_DELETE,
    /**
     * File read operation.
     */
    FILE_READ,
    /**
     * File update operation.
     */
    FILE_UPDATE,
    /**
     * Key create operation.
     */
    KEY_CREATE,
    /**
     * Key delete operation.
     */
    KEY_DELETE,
    /**
     * Key Pair generate operation.
     */
    KEY_PAIR_GENERATE,
    /**
     * Sign operation.
     */
    SIGN
}
