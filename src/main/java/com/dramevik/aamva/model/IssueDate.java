/*
 * Adds no state; its own type lets Document's setter accept only an issue date.
 */
package com.dramevik.aamva.model;

/**
 * The document's issue date.
 */
public final class IssueDate extends DocumentDate {
    public IssueDate(Date date, String text) {
        super(date, text);
    }
}
