/*
 * Keeps three ready-made renderings of one address, one per PostalCodeFormat, rather than building
 * them on demand; a caller picks the getter for the form it wants, and nothing here derives one
 * rendering from another or checks that they match.
 */
package com.dramevik.aamva.model;

/**
 * The holder's address on one line, in each PostalCodeFormat.
 */
public final class FullAddress {
    private final String noPostalCode;
    private final String shortPostalCode;
    private final String fullPostalCode;

    public FullAddress(String noPostalCode, String shortPostalCode, String fullPostalCode) {
        this.noPostalCode = noPostalCode;
        this.shortPostalCode = shortPostalCode;
        this.fullPostalCode = fullPostalCode;
    }

    public String getNoPostalCode() {
        return noPostalCode;
    }

    public String getShortPostalCode() {
        return shortPostalCode;
    }

    public String getFullPostalCode() {
        return fullPostalCode;
    }
}
