/*
 * A serializable MRZ date. Day, month and year are copied into final ints when it is built, so
 * later changes to the MrzDate do not show, and a null MrzDate throws NullPointerException.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.dramevik.mrz.types.MrzDate;

import java.io.Serializable;

/** A date of a machine readable zone. */
public class Date implements Serializable {
    private final int day;
    private final int month;
    private final int year;

    public Date(MrzDate date) {
        this.day = date.getDay();
        this.month = date.getMonth();
        this.year = date.getYear();
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
