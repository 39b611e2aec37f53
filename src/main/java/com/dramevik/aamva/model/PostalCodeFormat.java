/*
 * Each format carries a fixed int from 0 to 2 that getValue returns; the three formats line up
 * with FullAddress's three stored renderings.
 */
package com.dramevik.aamva.model;

/**
 * Whether the full address ends with no postal code, the five-digit code, or the whole code.
 */
public enum PostalCodeFormat {
    NoPostalCode(0),
    PostalCodeShort(1),
    PostalCodeFull(2);

    private final int value;

    PostalCodeFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
