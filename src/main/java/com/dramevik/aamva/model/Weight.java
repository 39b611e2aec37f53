/*
 * Both whole-number units are set once by the caller and never converted here, so whether they
 * agree depends on the caller.
 */
package com.dramevik.aamva.model;

/**
 * The holder's weight in kilograms and in pounds.
 */
public final class Weight {
    private final int kilograms;
    private final int pounds;

    public Weight(int kilograms, int pounds) {
        this.kilograms = kilograms;
        this.pounds = pounds;
    }

    public int getKilograms() {
        return kilograms;
    }

    public int getPounds() {
        return pounds;
    }
}
