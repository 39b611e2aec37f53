/*
 * Pairs the parsed Date with the text it came from; the constructor is package-private, so outside
 * code builds dates only through the three public subclasses.
 */
package com.dramevik.aamva.model;

/**
 * A date of the document: the date read and its text as written in the barcode.
 */
public class DocumentDate {
    private final Date date;
    private final String text;

    DocumentDate(Date date, String text) {
        this.date = date;
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
