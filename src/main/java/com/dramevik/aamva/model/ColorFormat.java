/*
 * Each format carries a fixed int that getValue returns, 0 to 3 in declaration order; with three
 * formats before it, MaxColors's 3 equals their count.
 */
package com.dramevik.aamva.model;

/**
 * How the decoder gives an eye or hair colour: the code as written, the AAMVA code, its name in words; MaxColors counts the formats and gives an empty text.
 */
public enum ColorFormat {
    NoConversion(0),
    AAMVAColor(1),
    ColorText(2),
    MaxColors(3);

    private final int value;

    ColorFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
