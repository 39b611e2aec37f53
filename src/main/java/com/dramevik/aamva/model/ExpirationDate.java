/*
 * Adds no state; its own type lets Document's setter accept only an expiration date.
 */
package com.dramevik.aamva.model;

/**
 * The document's expiration date.
 */
public final class ExpirationDate extends DocumentDate {
    public ExpirationDate(Date date, String text) {
        super(date, text);
    }
}
