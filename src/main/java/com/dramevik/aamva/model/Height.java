/*
 * Holds one height in forms that are all fixed at construction; none is computed here, so they
 * agree only as far as the caller made them agree.
 */
package com.dramevik.aamva.model;

/**
 * The holder's height in centimetres, millimetres and inches, and in feet and inches.
 */
public final class Height {
    private final int centimeters;
    private final int millimeters;
    private final int inches;
    /**
     * A separate object with its own feet and inches; nothing ties its inches to the inches field
     * above.
     */
    private final ImperialHeight imperial;

    public Height(int centimeters, int millimeters, int inches, ImperialHeight imperial) {
        this.centimeters = centimeters;
        this.millimeters = millimeters;
        this.inches = inches;
        this.imperial = imperial;
    }

    public int getCentimeters() {
        return centimeters;
    }

    public int getMillimeters() {
        return millimeters;
    }

    public int getInches() {
        return inches;
    }

    public ImperialHeight getImperial() {
        return imperial;
    }
}
