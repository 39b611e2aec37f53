/*
 * Adds nothing to Color; its public constructor lets outside code create an eye colour.
 */
package com.dramevik.aamva.model;

/**
 * The holder's eye colour.
 */
public final class EyeColor extends Color {
    public EyeColor(String code, String aamvaCode, String text, String maxColors) {
        super(code, aamvaCode, text, maxColors);
    }
}
