/*
 * Holds a date exactly as read from the MRZ, with no century and no range check, and writes it
 * back in six-digit or day/month/year form.
 */
package com.dramevik.mrz.types;

import java.io.Serializable;

/**
 * A YYMMDD date of an MRZ: the two-digit year, the month (1-12) and the day as written.
 */
public class MrzDate implements Serializable {
    public final int year;
    public final int month;
    public final int day;

    public MrzDate(int year, int month, int day) {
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

    /** The date as the six MRZ digits YYMMDD. */
    public String toMrz() {
        // Each part gets two digits, so 5, 3 and 9 give 050309.
        return String.format("%02d%02d%02d", year, month, day);
    }

    @Override
    public String toString() {
        return "{" + day + "/" + month + "/" + year + "}";
    }
}
