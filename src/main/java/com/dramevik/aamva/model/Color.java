/*
 * Four strings fixed at construction and returned unchanged; the constructor is package-private,
 * so code outside this package gets a colour only through EyeColor or HairColor, whose
 * constructors are public.
 */
package com.dramevik.aamva.model;

/**
 * A colour of the holder in each ColorFormat: the code as written, the AAMVA code, its name, and
 * the MaxColors form (empty).
 */
public class Color {
    private final String code;
    private final String aamvaCode;
    private final String text;
    private final String maxColors;

    Color(String code, String aamvaCode, String text, String maxColors) {
        this.code = code;
        this.aamvaCode = aamvaCode;
        this.text = text;
        this.maxColors = maxColors;
    }

    public String getCode() {
        return code;
    }

    public String getAamvaCode() {
        return aamvaCode;
    }

    public String getText() {
        return text;
    }

    public String getMaxColors() {
        return maxColors;
    }
}
