/*
 * Each constant carries a fixed int that getValue returns, DL 0 and ID 1, so reordering the
 * constants leaves the numbers unchanged.
 */
package com.dramevik.aamva;

/**
 * The subfile that an encoded element goes into: driver licence or identification card.
 */
public enum SubfileType {
    DL(0),
    ID(1);

    private final int value;

    SubfileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
