/*
 * Defines a single error kind, ILLEGAL_USE.
 */
package com.dramevik.mw.icc.util;

public enum CryptoException {
    ILLEGAL_USE
}
