/*
 * Stores feet and inches as given with no carry, so inches of 12 or more stay in inches.
 */
package com.dramevik.aamva.model;

/**
 * A height in feet and inches.
 */
public final class ImperialHeight {
    private final int feet;
    private final int inches;

    public ImperialHeight(int feet, int inches) {
        this.feet = feet;
        this.inches = inches;
    }

    public int getFeet() {
        return feet;
    }

    public int getInches() {
        return inches;
    }
}
