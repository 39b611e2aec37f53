/*
 * Adds nothing to Color; its public constructor lets outside code create a hair colour.
 */
package com.dramevik.aamva.model;

/**
 * The holder's hair colour.
 */
public final class HairColor extends Color {
    public HairColor(String code, String aamvaCode, String text, String maxColors) {
        super(code, aamvaCode, text, maxColors);
    }
}
