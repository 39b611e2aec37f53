/*
 * Adds no state to DocumentDate; its own type keeps it apart from issue and expiration dates.
 */
package com.dramevik.aamva.model;

/**
 * The holder's date of birth.
 */
public final class BirthDate extends DocumentDate {
    public BirthDate(Date date, String text) {
        super(date, text);
    }
}
