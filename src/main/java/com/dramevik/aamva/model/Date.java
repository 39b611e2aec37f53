/*
 * Stores the three parts as given with no checks, so a month outside 1 to 12 is kept as is; inside
 * this package the name hides java.util.Date, which then needs its full name.
 */
package com.dramevik.aamva.model;

/**
 * A date of the document as the native decoder reads it: year, month (1-12) and day.
 */
public final class Date {
    private final int year;
    private final int month;
    private final int day;

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
